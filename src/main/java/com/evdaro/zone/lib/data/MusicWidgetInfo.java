/*
 * Immutable record for one featured song: title, artist, uri, src and a long key, created by
 * MusicWidgetData from the last element of its window array.
 */
package com.evdaro.zone.lib.data;

public class MusicWidgetInfo {

	private String mTitle;
	private String mArtist;
	private String mUri;
	private String mSrc;
	private long mKey;

	public MusicWidgetInfo(String title, String artist, String uri, String src, long key) {
		this.mTitle = title;
		this.mArtist = artist;
		this.mUri = uri;
		this.mSrc = src;
		this.mKey = key;
	}
    
	public String getTitle() {
		return this.mTitle;
	}
	
	public String getArtist() {
		return this.mArtist;
	}
	
	public String getUri() {
		return this.mUri;
	}
	
	public String getSrc() {
		return this.mSrc;
	}
	
	public long getKey() {
		return this.mKey;
	}
	
}
