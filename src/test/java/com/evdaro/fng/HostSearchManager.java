package com.evdaro.fng;

import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

/**
 * SearchManager as the platform's (Robolectric's answers none): an activity's searchable config is
 * the one its manifest entry names, else that of the app's default searchable activity.
 */
@Implements(SearchManager.class)
public class HostSearchManager {

  @Implementation
  protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PackageManager pm = app.getPackageManager();
    ActivityInfo activity = pm.getActivityInfo(name, PackageManager.GET_META_DATA);
    // An activity without its own searchable meta-data uses the activity the app names as
    // default_searchable; with neither, this throws.
    if (activity.metaData == null || !activity.metaData.containsKey("android.app.searchable")) {
      String searchable = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
          .metaData.getString("android.app.default_searchable");
      name = new ComponentName(app, searchable);
      activity = pm.getActivityInfo(name, PackageManager.GET_META_DATA);
    }
    XmlResourceParser xml = app.getResources().getXml(activity.metaData.getInt("android.app.searchable"));
    // Move to the root element so the attribute set reads the searchable tag's own attributes.
    while (xml.next() != XmlPullParser.START_TAG) {
    }
    // The constructor is not public, hence reflection; name is the activity whose config was read,
    // possibly the default one.
    return ReflectionHelpers.callConstructor(SearchableInfo.class, ClassParameter.from(Context.class, app),
        ClassParameter.from(AttributeSet.class, Xml.asAttributeSet(xml)),
        ClassParameter.from(ComponentName.class, name));
  }
}
