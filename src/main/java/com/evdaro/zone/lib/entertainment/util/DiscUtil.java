/*
 * Finds the launchable activity of a package, and keeps the search-service session id in a private
 * SharedPreferences file together with the time of the last save. getQuixeySessionId returns the
 * stored id only while that time is no more than 300000 ms old, and otherwise clears both keys.
 * saveQuixeySessionId reads the id through that getter first, then restamps the time, and stores
 * the new id only when no live one exists.
 */
package com.evdaro.zone.lib.entertainment.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Date;
import java.util.List;

public class DiscUtil 
{
    public static String PREFERENCE_FILE_NAME_SEARCH = "quxiey_search";
    public static String PREFERENCE_SESSION_TIME = "quxiey_session_time";
    public static String PREFERENCE_SESSION_ID = "quxiey_session_id";
    
    /**
     * Scans all launcher activities and returns the class name of the first one whose package
     * matches, or null when none does.
     */
    public static String getActivityName(String queryPackageName, Context context)
    {
        String activityName = null;
        
        Intent mainIntent = new Intent();
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager(); 
        List<ResolveInfo> resolvList = pm.queryIntentActivities(mainIntent, 0);
        
        if(resolvList != null)
            for(int i = 0; i<resolvList.size(); i++)
            {
                ResolveInfo info = 
                        resolvList.get(i);
                info.loadLabel(pm);
                
                String packageName = info.activityInfo.packageName;
                
                if(packageName.equals(queryPackageName))
                    return info.activityInfo.name;
            }
        
        
        return activityName;
    }
    
    public static void saveQuixeySessionId(Context context, String newSessionId)
    {
        SharedPreferences mPrefs = context.getSharedPreferences(DiscUtil.PREFERENCE_FILE_NAME_SEARCH, Context.MODE_PRIVATE);
        // Reading before restamping matters: it lets an expired session be cleared first. If the
        // time were written first, the old id would look fresh and the new id would never be
        // stored. Each save also extends the current session by another 300000 ms.
        String sessionId = DiscUtil.getQuixeySessionId(context);
        mPrefs.edit().putLong(PREFERENCE_SESSION_TIME, new Date().getTime()).commit();
        
        if(sessionId == null)
            mPrefs.edit().putString(PREFERENCE_SESSION_ID, newSessionId).commit();
    }
    
    public static String getQuixeySessionId(Context context)
    {
        SharedPreferences mPrefs = context.getSharedPreferences(DiscUtil.PREFERENCE_FILE_NAME_SEARCH, Context.MODE_PRIVATE);
        Long sessionTime = mPrefs.getLong(PREFERENCE_SESSION_TIME, 0);
        String sessionId = null;
        
        // A missing timestamp reads as 0, so with no saved session the result is null. Example: an
        // id saved at time t is returned up to t+300000 ms; at t+300001 both keys are removed and
        // null is returned.
        if (sessionTime != 0)
        {
            final Long currentTime = new Date().getTime();
            
            // session is valid for 5 minutes
            if ((currentTime - sessionTime) > 300000)
            {
                // Expired, invalidate it
                mPrefs.edit().remove(PREFERENCE_SESSION_ID).commit();
                mPrefs.edit().remove(PREFERENCE_SESSION_TIME).commit();
            }
            else
            {
                sessionId = mPrefs.getString(PREFERENCE_SESSION_ID, "");
                
                // An id of one character or fewer counts as no session.
                if (sessionId.length() <= 1)
                    sessionId = null;
            }
        }
        
        return sessionId;
    }
}
