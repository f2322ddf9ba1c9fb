/*
 * Implemented by the host activity; SearchAppsFragment reads the query settings from it.
 */
package com.evdaro.zone.lib.entertainment.search;

public interface ISearchData {
	String getKeyword();
	String getFixSpelling();
	boolean isGameSearch();
}
