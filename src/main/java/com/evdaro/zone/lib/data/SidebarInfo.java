/*
 * Immutable uri, src and long key for one side button, built by MusicWidgetData and TVWidgetData
 * and indexed in their maps by uri.
 */
package com.evdaro.zone.lib.data;

public class SidebarInfo {
	
	private String sidebarUri;
	private String sidebarSrc;
	private long sidebarKey;
	
	public SidebarInfo(String uri, String src, long key) {
	 this.sidebarUri = uri;
	 this.sidebarSrc = src;
	 this.sidebarKey = key;
	}
	
	
	
	public String getSidebarUri() {
		return this.sidebarUri;
	}
	public String getSidebarSrc() {
		return this.sidebarSrc;
	}
	public long getSidebarKey() {
		return this.sidebarKey;
	}
	
	

}
