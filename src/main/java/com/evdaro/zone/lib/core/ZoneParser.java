package com.evdaro.zone.lib.core;

import android.content.Context;

import com.evdaro.psdg.android.commons.xml.TagHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * This is a base class for parsing the different sections of the xml file.
 * It is not thread safe.
 */
public abstract class ZoneParser extends TagHandler {
    /**
     * Registrations are static and shared by every parser.
     */
    private static HashMap<String,ZoneParserFactory> sContentParsers = new HashMap<>();

    /**
     * Keeps registration order, which createZoneParsers follows; a repeated registration adds
     * another entry here.
     */
    private static ArrayList<Entry> sContentParserOrder = new ArrayList<>();

    private static class Entry {
        String mType;
        ZoneParserFactory mFactory;

        public Entry(String type, ZoneParserFactory factory) {
            mType = type;
            mFactory = factory;
        }
    }

    private String mImgBaseUrl = null;
    private final Context mContext;
    private final String  mType;

    protected ZoneParser(Context context, String type) {
        super(context);
        mContext = context;
        mType = type;
    }
    /**
     * Registering a type again is allowed only with a factory of the same class; the new instance
     * replaces the old in the map.
     */
    public static void registerZoneParser(String type, ZoneParserFactory factory) {
        ZoneParserFactory curFactory = sContentParsers.get(type);

        if (curFactory != null) {
            if (!curFactory.getClass().equals(factory.getClass())) {
                throw new IllegalStateException("Cannot register ZoneParser (" + factory.getClass().toString() + ") for type '" + type + ": already exists (" + curFactory.getClass().toString() + ")");
            }
        }

        sContentParsers.put(type,factory);
        sContentParserOrder.add(new Entry(type,factory));
    }

    /**
     * Returns null when no factory is registered for the type.
     */
    public static ZoneParser createZoneParser(Context context, String type) {
        ZoneParser result = null;
        ZoneParserFactory factory = sContentParsers.get(type);

        if (factory != null) {
            result = factory.createZoneParser(context,type);
        }

        return result;
    }

    /**
     * Builds one new parser per registration entry, in registration order, so duplicate
     * registrations give duplicate parsers.
     */
    public static ArrayList<ZoneParser> createZoneParsers(Context context) {
        ArrayList<ZoneParser> result = new ArrayList<>();

        for(Entry entry : sContentParserOrder) {
            result.add(entry.mFactory.createZoneParser(context, entry.mType));
        }

        return result;
    }

    /**
     * Services that are impacted by Zone can override this method
     * in order to signal a start of content parsing.
     */
    public abstract void begin();

    /**
     * Services that are impacted by Zone can override this method
     * in order to signal a commit of content parsing.
     */
    public abstract void commit();

    /**
     * Services that are impacted by Zone can override this method
     * in order to signal a rollback of content parsing.
     */
    public abstract void rollback();

    /**
     * Services that are impacted by Zone can override this method
     * in order to signal that the xml request was accepted.
     */
    public abstract void xmlRequestAccepted();

    /**
     * Services that are impacted by Zone can override this method
     * in order to signal an update of content parsing.
     */
    public void updateFinished(){}

    /**
     * Services that are impacted by Zone can override this method
     * in order to add data to the xml request.
     * @param serializer
     *  The serializer that is generating the xml request
     *
     */
    public abstract void createXmlRequest(XmlSerializer serializer) throws IOException;

    @Override
    public Context getContext() {
        return mContext;
    }

    public String getType() { return mType; } ;

    @Override
    public void handleTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        // The image base URL is captured from the top level zone tag before the base class handles
        // the tag.
        if ( ZoneTags.TAG_ZONE.equals(tag) ) {
            mImgBaseUrl = parser.getAttributeValue(null, "imgBaseUrl");
        }

        super.handleTag(parser, tag);
    }

    public String getImgBaseUrl() {
        return mImgBaseUrl;
    }

    public void setImgBaseUrl(String imgBaseUrl) {
        mImgBaseUrl = imgBaseUrl;
    }

}
