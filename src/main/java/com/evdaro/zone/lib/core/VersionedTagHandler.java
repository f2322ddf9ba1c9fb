/*
 * Compares a tag's version attribute with the version stored in the content database under the
 * tag's name. It parses the tag's contents only when they differ. If a listener was given, it is
 * told of the change first, while the parser is still on the tag.
 */
package com.evdaro.zone.lib.core;

import com.evdaro.psdg.android.commons.xml.TagHandler;
import com.evdaro.zone.lib.core.data.ContentDB;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionedTagHandler extends TagHandler
{
    private final String mVersionedTag;
    private final VersionChangeListener mListener;
    private final ContentDB mContentDB;

    public VersionedTagHandler(ContentDB contentDB, String versionedTag, VersionChangeListener listener)
    {
        super(contentDB.getContext());
        mContentDB = contentDB;
        mVersionedTag = versionedTag;
        mListener = listener;
    }

    @Override
    public void handleTag(XmlPullParser parser, String unused) throws XmlPullParserException, IOException
    {
        String version = parser.getAttributeValue(null, "version");
        String currentVersion = mContentDB.loadFragment(mVersionedTag);

        // Parses when no version is stored, when the stored one is empty, or when it differs from
        // the attribute (stored 3, attribute 4). Stored 4 with attribute 4 skips the tag.
        if(currentVersion == null || !currentVersion.equals(version) || currentVersion.equals(""))
        {
            if(mListener != null)
            {
                mListener.onVersionChanged(parser, mVersionedTag, currentVersion, version);
            }
            parse(parser);
        }
        else
        {
            // no version change, do not parse.
        }
    }

    public String getVersionedTag()
    {
        return mVersionedTag;
    }
}
