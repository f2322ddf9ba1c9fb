/*
 * Turns JSON responses from the app-search service into lists of QuixeyResultData, one entry per
 * app result or per suggestion. Both parse methods first read the top-level search and session
 * ids. They pass the session id to DiscUtil.saveQuixeySessionId, so the stored session is
 * refreshed before any item is parsed, and then copy the search id onto every item they build. A
 * missing required key makes the org.json getters throw JSONException, which passes out through
 * the throws clause, so the caller gets either the full list or an exception, never part of a
 * list.
 */
package com.evdaro.zone.lib.entertainment.util;

import android.content.Context;

import com.evdaro.zone.lib.data.QuixeyResultData;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscParser
{
    // QUIXEY
    private static final String QUIXEY_TAG_RESULTS 	= "results";
    private static final String QUIXEY_TAG_SEARCH_ID 	= "search_id";
    private static final String QUIXEY_TAG_SESSION_ID 	= "session_id";
    private static final String QUIXEY_TAG_SPELL_CORRECTION = "spell_correction";
    private static final String QUIXEY_TAG_SPONSORED 	= "sponsored";
    private static final String QUIXEY_TAG_SHORT_DESC 	= "short_desc";
    private static final String QUIXEY_TAG_SUGGESTIONS 	= "suggestions";
    private static final String QUIXEY_TAG_SUGGESTIONS_APP = "app";
    
    private static final String QUIXEY_TAG_DEVELOPER 	= "developer";
    private static final String QUIXEY_TAG_DEVELOPER_NAME 	= "name";
    
    /**
     * Keys read inside the first element of an app's editions array; the nested custom object
     * holds the url, and its features object holds the package name.
     */
    private static final String QUIXEY_TAG_EDITIONS 	= "editions";
    private static final String QUIXEY_TAG_EDITIONS_CENTS = "cents";
    private static final String QUIXEY_TAG_EDITIONS_ID 	= "id";
    private static final String QUIXEY_TAG_EDITIONS_NAME 	= "name";
    private static final String QUIXEY_TAG_EDITIONS_CUSTOM = "custom";
    private static final String QUIXEY_TAG_EDITIONS_CUSTOM_URL = "url";
    private static final String QUIXEY_TAG_EDITIONS_CUSTOM_FEATURES = "features";
    private static final String QUIXEY_TAG_EDITIONS_CUSTOM_FEATURES_PACKAGE_NAME = "package_name";
    private static final String QUIXEY_TAG_EDITIONS_RATING = "rating";
    private static final String QUIXEY_TAG_EDITIONS_ICON_URL = "icon_url";
    
    private static final String QUIXEY_TAG_AD_ATTRIBUTES = "ad_attributes";
    private static final String QUIXEY_TAG_AD_ATTRIBUTES_DEST_URL = "dest_url";
    
    /**
     * Fills one entry per element of results. An empty results array gives an empty list, but the
     * top-level search_id, session_id and spell_correction keys must still be present or parsing
     * throws.
     */
    public static LinkedList<QuixeyResultData> quixeyResult(String originalStr, Context context) throws Exception
    {
        LinkedList<QuixeyResultData> resultList = new LinkedList<QuixeyResultData>();
        
        JSONObject jObject = new JSONObject(originalStr);
        JSONArray resultArray = jObject.getJSONArray(QUIXEY_TAG_RESULTS);
        
        String searchId = jObject.getString(QUIXEY_TAG_SEARCH_ID);
        String sessionId = jObject.getString(QUIXEY_TAG_SESSION_ID);
        DiscUtil.saveQuixeySessionId(context, sessionId);
        String spellCorrection = jObject.getString(QUIXEY_TAG_SPELL_CORRECTION);
        
        for (int i = 0; i < resultArray.length(); i++)
        {
            QuixeyResultData qData = new QuixeyResultData();
            
            JSONObject appJObject = resultArray.getJSONObject(i);
            
            qData.developer_name = appJObject.getJSONObject(QUIXEY_TAG_DEVELOPER).getString(QUIXEY_TAG_DEVELOPER_NAME);
            
            qData.short_desc = appJObject.getString(QUIXEY_TAG_SHORT_DESC);
            
            // Every edition field comes from index 0, so later editions are ignored, and an app
            // whose editions array is empty throws here and aborts the whole parse.
            qData.editions_cents = appJObject.getJSONArray(QUIXEY_TAG_EDITIONS).getJSONObject(0)
                    .getString(QUIXEY_TAG_EDITIONS_CENTS);
            qData.editions_name = appJObject.getJSONArray(QUIXEY_TAG_EDITIONS).getJSONObject(0)
                    .getString(QUIXEY_TAG_EDITIONS_NAME);
            
            qData.editions_rating = appJObject.getJSONArray(QUIXEY_TAG_EDITIONS).getJSONObject(0)
                    .getString(QUIXEY_TAG_EDITIONS_RATING);
            
            qData.editions_icon_url = appJObject.getJSONArray(QUIXEY_TAG_EDITIONS).getJSONObject(0)
                    .getString(QUIXEY_TAG_EDITIONS_ICON_URL);
            
            qData.editions_id = appJObject.getJSONArray(QUIXEY_TAG_EDITIONS).getJSONObject(0)
                    .getString(QUIXEY_TAG_EDITIONS_ID);
            
            qData.editions_url = appJObject.getJSONArray(QUIXEY_TAG_EDITIONS).getJSONObject(0)
                    .getJSONObject(QUIXEY_TAG_EDITIONS_CUSTOM).getString(QUIXEY_TAG_EDITIONS_CUSTOM_URL);
            
            qData.editions_package_name = appJObject.getJSONArray(QUIXEY_TAG_EDITIONS).getJSONObject(0)
            .getJSONObject(QUIXEY_TAG_EDITIONS_CUSTOM).getJSONObject(QUIXEY_TAG_EDITIONS_CUSTOM_FEATURES).
            getString(QUIXEY_TAG_EDITIONS_CUSTOM_FEATURES_PACKAGE_NAME);
            
            // Sponsorship data is optional. When the sponsored key exists, its boolean and
            // ad_attributes.dest_url are both required. When it is absent, isSponsored is false
            // and ad_dest_url is not set.
            if(appJObject.has(QUIXEY_TAG_SPONSORED))
            {
                qData.isSponsored = appJObject.getBoolean(QUIXEY_TAG_SPONSORED);
                qData.ad_dest_url = appJObject.getJSONObject(QUIXEY_TAG_AD_ATTRIBUTES)
                        .getString(QUIXEY_TAG_AD_ATTRIBUTES_DEST_URL);
            }
            else
                qData.isSponsored = false;
            
            // The response-level search id and spelling correction are repeated on every item, so
            // each result carries them on its own.
            qData.search_id = searchId;
            qData.spellCorrection = spellCorrection;
            
            resultList.add(qData);
        }
        
        return resultList;
    }
    
    /**
     * Reads the suggestions array instead of results, and needs no spell_correction key. Each
     * suggestion contributes only app.name, stored in editions_name, plus the shared search id.
     * The session id is still saved, so suggestion requests also keep the session alive.
     */
    public static LinkedList<QuixeyResultData> quixeySuggestion(String originalStr, Context context) throws Exception
    {
        LinkedList<QuixeyResultData> resultList = new LinkedList<QuixeyResultData>();
        
        JSONObject jObject = new JSONObject(originalStr);
        JSONArray resultArray = jObject.getJSONArray(QUIXEY_TAG_SUGGESTIONS);
        
        String searchId = jObject.getString(QUIXEY_TAG_SEARCH_ID);
        String sessionId = jObject.getString(QUIXEY_TAG_SESSION_ID);
        DiscUtil.saveQuixeySessionId(context, sessionId);
        
        for (int i = 0; i < resultArray.length(); i++)
        {
            QuixeyResultData qData = new QuixeyResultData();
            
            JSONObject appJObject = resultArray.getJSONObject(i);
            
            qData.editions_name= appJObject.getJSONObject(QUIXEY_TAG_SUGGESTIONS_APP).getString("name");
            
            qData.search_id = searchId;
            
            resultList.add(qData);
        }
        
        return resultList;
    }
}
