/*
 * Immutable holder for four side-button entries, two TV and two music, each a uri and a long key;
 * EntertainMeWidgetData builds one per load and indexes it by the first TV button's uri.
 */
package com.evdaro.zone.lib.data;

public class EntertainMeSideInfo {
	
	private String tvSb1Uri;
	private String tvSb2Uri;
	private String muSb1Uri;
	private String muSb2Uri;
	private long tvsb1Key;
	private long tvsb2Key;
	private long musb1Key;
	private long musb2Key;
	
	/**
	 * Arguments alternate uri then key, in the order TV button 1, TV button 2, music button 1,
	 * music button 2.
	 */
	public EntertainMeSideInfo(String tv1uri, long t1Key, String tv2uri , long t2Key, String m1uri, long m1Key, String m2uri, long m2Key) {
		this.tvSb1Uri = tv1uri ;
		this.tvsb1Key = t1Key;
		this.tvSb2Uri = tv2uri;
		this.tvsb2Key = t2Key;
		this.muSb1Uri = m1uri;
		this.musb1Key = m1Key;
		this.muSb2Uri = m2uri;
		this.musb2Key = m2Key;
		
	}
	
	public String getTVSb1Uri() {
		return this.tvSb1Uri;
	}
	
	public String getTVSb2Uri() {
		return this.tvSb2Uri;
	}

	public String getMUSb1Uri() {
		return this.muSb1Uri;
	}
	
	public String getMUSb2Uri() {
		return this.muSb2Uri;
	}
	
	public long getTVS1Key() {
		return this.tvsb1Key;
	}
	
	public long getTVS2Key() {
		return this.tvsb2Key;
	}
	
	public long getMUS1Key() {
		return this.musb1Key;
	}
	
	public long getMUS2Key() {
		return this.musb2Key;
	}

	

}
