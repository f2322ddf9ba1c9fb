/*
 * Callback told when a versioned XML tag carries a different version.
 */
package com.evdaro.zone.lib.core;

import org.xmlpull.v1.XmlPullParser;

public interface VersionChangeListener
{
    void onVersionChanged(XmlPullParser parser, String tagTitle, String oldValue, String newValue);
}
