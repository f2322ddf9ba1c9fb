/*
 * Immutable value pair holding one TV item and one music item, each as a uri, a src and a long
 * key, filled in by EntertainMeWidgetData.
 */
package com.evdaro.zone.lib.data;

public class EntertainMeInfo {
	
	private String tvSrc;
	private String tvUri;
	private String musicSrc;
	private String musicUri;
	private long tvKey;
	private long mKey;
	
	/**
	 * Parameters come uri before src, the reverse of the field order, first for TV and then for
	 * music.
	 */
	public EntertainMeInfo(String tUri, String tSrc, long tKey, String mUri, String mSrc, long mKey) {
		this.tvSrc = tSrc;
		this.tvUri = tUri;
		this.musicSrc = mSrc;
		this.musicUri = mUri;
		this.tvKey = tKey;
		this.mKey = mKey;
	}
	
	public String getEntTVUri() {
		return this.tvUri;
	}
	
	public String getEntTVSrc() {
		return this.tvSrc;
	}

	public String getEntMusicUri() {
		return this.musicUri;
	}
	
	public String getEntMusicSrc() {
		return this.musicSrc;
	}
	
	public long getTVKey() {
		return this.tvKey; 
	}
	
	public long getMusicKey() {
		return this.mKey;
	}	
	

}
