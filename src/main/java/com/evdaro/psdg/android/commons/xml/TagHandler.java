package com.evdaro.psdg.android.commons.xml;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A generic XML tag handler.
 */
public class TagHandler {

    public Logger log = Logger.getLogger(TagHandler.class); 
    
    private final HashMap<String, TagHandler> mTagHandlers
        = new HashMap<String, TagHandler>();

    private final Context mContext;

    public TagHandler(Context context) {
        mContext = context;
    }

    public TagHandler(Context context, String tag, TagHandler innerHandler) {
        mContext = context;
        addTagHandler(tag, innerHandler);
    }

    public void handleTag(XmlPullParser parser, String tagName)
            throws XmlPullParserException, IOException {
        parse(parser);
    }

    public Context getContext() {
        return mContext;
    }

    public void parse(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Depth starts at 1 because the parser is already inside the start tag of the element
        // being handled; the loop ends at its matching end tag.
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            switch (event) {
                case XmlPullParser.END_DOCUMENT:
                    return;

                case XmlPullParser.START_TAG:
                    // Unhandled children are skipped by counting depth, so their nested tags are
                    // read and ignored here.
                    ++depth;

                    String tagName = parser.getName();

                    TagHandler handler = mTagHandlers.get(tagName);
                    if (handler != null) {
                        // An inner handler that consumes everything up to and including the
                        // child's end tag leaves the parser on it, so that end tag is never seen
                        // here and depth is lowered directly; any END_TAG seen here closes a child
                        // whose handler left it unread, an unhandled child or this element.
                        int childDepth = parser.getDepth();
                        handler.handleTag(parser, tagName);
                        if (parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == childDepth) {
                            --depth;
                        }
                    } else {
                        log.warn("Unhandled tag: " + tagName);
                    }

                    break;

                case XmlPullParser.END_TAG:
                    --depth;

                    String endTag = parser.getName();
                    break;
            }
        }
    }

    /**
     * A later handler for the same tag name replaces the earlier one; returns this so
     * registrations can be chained.
     */
    public TagHandler addTagHandler(String tag, TagHandler innerHandler) {
        mTagHandlers.put(tag, innerHandler);
        return this;
    }
    
}
