/*
 * Keeps a process-wide map from lowercase search keyword to the page and item IDs that declared
 * it, filled from comma-separated keyword strings and read or emptied through static methods.
 * Entries build up across calls until clearSearchData runs.
 */
package com.evdaro.zone.lib.core.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Static index of search keywords to the items that carry them.
 */
public class ItemSearchData {

    private static Map<String, ArrayList<SearchData>> mSearchMap = new HashMap<>();

    private static final String SEARCH_METADATA_SPLIT_STRING = ",";

    public static void setSearchRawData(String searchRawData, String pageId, String itemId) {

        String[] searchDatas = searchRawData.split(SEARCH_METADATA_SPLIT_STRING);

        if (searchDatas.length > 0) {
            for (String searchData : searchDatas) {

                // Keys are trimmed and lowercased, so " Red, blue" stores red and blue.
                searchData = searchData.trim().toLowerCase();

                ArrayList<SearchData> list = null;

                if (mSearchMap.containsKey(searchData)) {
                    list = mSearchMap.get(searchData);
                } else {
                    list = new ArrayList<SearchData>();
                }
                // Duplicates are not checked, so the same keyword from the same item twice adds
                // two entries.
                list.add(new SearchData(searchData, pageId, itemId));

                mSearchMap.put(searchData, list);
            }
        }
    }

    public static Map<String, ArrayList<SearchData>> getSearchMap() {

        // Returns the live map, so callers see later additions and clears.
        return mSearchMap;
    }

    public static void clearSearchData() {
        mSearchMap.clear();
    }

    public static class SearchData {
        String mKeyword;
        String mPageId;
        String mItemId;

        SearchData(String keyword, String pageId, String itemId) {
            mKeyword = keyword;
            mPageId = pageId;
            mItemId = itemId;
        }

        public String getPageId() {
            return mPageId;
        }

        public String getItemId() {
            return mItemId;
        }
    }


}
