package com.evdaro.zone.lib.entertainment;

import com.evdaro.zone.sprint.dev.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/*******************************************************************************
 * This class manages third party apps (music,video).
 * => Music: Sprint Music Plus, Slacker, Rhapsody, Rumpus, Spotify, Pandora
 * => Video/TV: YouTube
 ******************************************************************************/

public class ContentAppManager
{
	/**
	 * Created lazily on first call to getInstance(); the app list itself is static and shared by
	 * every instance.
	 */
	private static ContentAppManager mInstance = null;	// The singleton instance
	private static List<AppInfo> mApps = new ArrayList<AppInfo>(); 	// The list of applications which user can choose

	/**
	 * Runs once when the class loads, so the list is filled before any getInstance() call; the
	 * order added here is the order getAppInfoNames() returns.
	 */
	static
	{
		// The third party applications
		AppInfo appInfo;
		
		appInfo = new AppInfo ("Sprint Music Plus", "Sprint Music Plus", "", R.drawable.ic_musicplus, "sprint-music");
		mApps.add(appInfo);
		
		appInfo = new AppInfo ("Slacker", "Slacker", "", R.drawable.slacker, "slacker");
		mApps.add(appInfo);

		appInfo = new AppInfo ("Rhapsody", "Rhapsody", "", R.drawable.rhapsody, "rhapsody");
		mApps.add(appInfo);

		appInfo = new AppInfo ("Rumpus", "Rumpus", "", R.drawable.rumpus, "rumpus");
		mApps.add(appInfo);
		
		appInfo = new AppInfo ("Spotify", "Spotify", "", R.drawable.spotify, "spotify");
		mApps.add(appInfo);

		appInfo =  new AppInfo ("YouTube", "YouTube", "", R.drawable.youtube, "vnd.youtube");
		mApps.add(appInfo);

		appInfo = new AppInfo ("Pandora", "Pandora", "", R.drawable.pandora, "pandora");
		mApps.add(appInfo);
	}

	/**
	 * Not synchronized, so two threads racing the first call can each create an instance; all
	 * instances read the same static list.
	 */
	public static ContentAppManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ContentAppManager();
		}
		return mInstance;
	}

	/**
	 * Returns a filtered elements of mApps which be filtered by given scheme names.
	 * @param schemeNames the schemes to be filtered
	 * @return the filtered elements of mApps
	 */
	public List<AppInfo> getAppInfosFilterBySchemaNames(Set<String> schemeNames)
	{
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		// Keeps the order of mApps; an empty or non-matching set gives an empty list, and a null
		// set throws on the first element.
		for (AppInfo current : mApps) 
		{
			if (schemeNames.contains(current.getSchemeName()))
				appInfos.add(current);
		}
		
		return appInfos;
	}
	
	/**
	 * 
	 * @return the element is displayedTextLine1 in each element in mApps
	 */
	public CharSequence[] getAppInfoNames()
	{
		// Sized to mApps so result[i] lines up with the same index in mApps, which lets a chosen
		// index map back to its AppInfo.
		CharSequence[] result = new CharSequence[mApps.size()];
		int i = 0;
		for (AppInfo current : mApps) 
		{
			result[i++] = current.getDisplayedTextLine1();
		}
		return result;
	}
	
	/**
	 * 
	 * @param schemeName the scheme of the AppInfo to be queried
	 * @return the queried AppInfo with the given scheme name, null if nothing is found
	 */
	public AppInfo getAppInfo(String schemeName)
	{
		Iterator<AppInfo> iterator = mApps.iterator();
		while (iterator.hasNext())
		{
			AppInfo current = iterator.next();
			// Called on the stored scheme, so a null schemeName argument simply matches nothing
			// and the method returns null; the first match wins if schemes repeat.
			if (current.getSchemeName().equals(schemeName))
				return current;
		}
		return null;
	}
	
	/**
	 * This class defines the data structure which shall be displayed on an user app list
	 */
	public static class AppInfo
	{
		private final String mName; 			// application name
		private final String mDisplayedTextLine1; // text display on line 1
		private final String mDisplayedTextLine2; // text display on line 2
		private final int mImageId;				// application image resource id
		private final String mSchemeName;		// scheme name of the application
		
		public AppInfo(String name, String displayedTextLine1, String displayedTextLine2, int imageId, String schemeName)
		{
			mName = name;
			mDisplayedTextLine1 = displayedTextLine1;
			mDisplayedTextLine2 = displayedTextLine2;
			mImageId = imageId;
			mSchemeName = schemeName;
		}

		public String getName() 
		{
			return mName;
		}

		public String getDisplayedTextLine1() 
		{
			return mDisplayedTextLine1;
		}

		public String getDisplayedTextLine2() 
		{
			return mDisplayedTextLine2;
		}

		public int getImageId() 
		{
			return mImageId;
		}

		public String getSchemeName() 
		{
			return mSchemeName;
		}
		
	}
}
