/*
 * Immutable record for one featured episode: its title, uri, src and long key, created by
 * TVWidgetData and keyed there by the title that getEpisode returns.
 */
package com.evdaro.zone.lib.data;

public class TVWidgetInfo {

	private String _episode;
	private String _uri;
	private String _src;
	private long _key;


	public TVWidgetInfo(String episode, String uri, String src, long key) {
		this._episode = episode;
		this._uri = uri;
		this._src = src;
		this._key = key;
	}

	public String getEpisode() {
		return this._episode;
	}

	public String getTVUri() {
		return this._uri;
	}

	public String getTVSrc() {
		return this._src;
	}

	public long getTVKey() {
		return this._key;
	}


}
