package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Xml;

import com.evdaro.productsolutions.common.device.NetworkInterfaceUtil;
import com.evdaro.psdg.android.commons.CrashReport;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.psdg.android.commons.xml.TagHandler;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.util.Utils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Top-level {@link TagHandler} implementation for the feed.  Responsible
 * for dispatching each Zone element to the appropriate {@link ZoneParser}
 * implementation.
 */
public class FeedParser extends TagHandler
{
    /**
     * With an empty namespace, attributes are read and written without a prefix.
     */
    public static final String XML_NAMESPACE = "";
    
    private final Logger log = Logger.getLogger(FeedParser.class);
    private final ArrayList<ZoneParser> mZones;
    private final HashMap<String, ZoneParser> mZonesByType;
    
    public FeedParser(final Context context)
    {
        super(context);
        
        // Add handler for top-level tag, which coordinates begin/commit/rollback
        // of the zone parsers
        addTagHandler("feed", this);
        
        // add zone tag handler
        addTagHandler("zone", new ZoneTagHandler(context));
        
        mZonesByType = new HashMap<String, ZoneParser>();
        // The order of this list sets both the order of request sections and the order of
        // begin/commit calls.
        mZones = ZoneParser.createZoneParsers(context);
        for(final ZoneParser zone: mZones)
        {
            mZonesByType.put(zone.getType(), zone);
        }
    }
    
    public String createXmlRequest() throws Exception
    {
        try
        {
        	Context context = getContext();
        	Prefs prefs = new Prefs(context);
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", null);
    
            // Set default namespace
            serializer.setPrefix("", XML_NAMESPACE);
            serializer.startTag(XML_NAMESPACE, "request");
            serializer.attribute(XML_NAMESPACE, "zoneId", BrandData.instance().getZoneId());
            
            String netType = Util.getActiveNetworkString(context);
            if(Util.isNonEmptyString(netType))
            {
            	serializer.attribute(XML_NAMESPACE, "network_type", netType);
            }
            
            String roamingString = String.valueOf(Util.isRoaming(context));
            serializer.attribute(XML_NAMESPACE, "roaming", roamingString);
            
            String ipAddr = NetworkInterfaceUtil.getLocalIpAddress();
            if(Util.isNonEmptyString(ipAddr))
            {
            	serializer.attribute(XML_NAMESPACE, "ip", ipAddr);
            }
            
            PackageManager pm = context.getPackageManager();
            // A missing own-package entry only drops the version attribute; the request is still
            // built.
            try
            {
            	PackageInfo myInfo = pm.getPackageInfo(context.getPackageName(), 0);
            	serializer.attribute(XML_NAMESPACE, "version", Integer.toString(myInfo.versionCode));
            }
            catch(PackageManager.NameNotFoundException e) 
            {
            	log.error("Exception - Failed to find my own package", e);
            }
            String model = Build.MODEL;
            String make = Build.MANUFACTURER;
            serializer.attribute(XML_NAMESPACE, "make", make);
            serializer.attribute(XML_NAMESPACE, "model", model);
            serializer.attribute(XML_NAMESPACE, "platform", "android");
            serializer.attribute(XML_NAMESPACE, "osVer", Integer.toString(android.os.Build.VERSION.SDK_INT));
            
            // Add advertisement id and tracking state
            String advId=Utils.getAndroidAdvertisementId(getContext()); 
            // The tracking flag is sent only when there is an advertising id to go with it.
            if (!Util.isEmptyString(advId)) 
            {
            	serializer.attribute(XML_NAMESPACE, "android-ad-id", advId);
            	serializer.attribute(XML_NAMESPACE, "android-ad-tracking-enabled", String.valueOf(prefs.isAdTrackingEnabeld()));
            }
            
            if (!Util.isEmptyString(Utils.getAndroidId(getContext())))
            {
            	serializer.attribute(XML_NAMESPACE, "android-id", Utils.getAndroidId(getContext()));
            }
            
            serializer.attribute(XML_NAMESPACE, "crash_report_enabled", CrashReport.getCRValueFromSharedPrefs(getContext()).toString());
            
            // Each zone appends its own child elements inside the request tag.
            for(final ZoneParser zone: mZones)
            {
                zone.createXmlRequest(serializer);
            }
            
            serializer.endTag(XML_NAMESPACE, "request");
            serializer.endDocument();
            
            return writer.toString();
        }
        catch(IOException e)
        {
            log.error("Error creating POST message", e);
            throw e;
        }
        catch(Exception e)
        {
            log.error("Error creating POST message", e);
            throw e;
        }
    }

    public void xmlRequestAccepted()
    {
        for(final ZoneParser zone: mZones)
        {
            zone.xmlRequestAccepted();
        }
    }
    
    @Override
    public void handleTag(XmlPullParser parser, String startOrEnd)
            throws XmlPullParserException, IOException
    {
        // At this level the only tag handled is the top-level feed, which is used
        // to coordinate parsing.

        int currentVersion = Util.getVersionCode(getContext());
        Prefs prefs = new Prefs(getContext());
        
        // Get & set the minimum app version if present in the xml
        int minVersion = currentVersion;
        String minVersionStr = parser.getAttributeValue(XML_NAMESPACE, "minVersion");
        
        if (minVersionStr != null)
        {
       	 	// If minVersion cannot be parsed, it falls back to the current version, so no upgrade
       	 	// is triggered, and that value is still stored.
       	 	try
       		{
    		 minVersion = Integer.parseInt(minVersionStr);
       		}
       		catch(Throwable t)
       		{
       			log.error("Error parsing minVersion '" + minVersionStr + "'", t);
       		}

       		prefs.setMinimumVersion(minVersion);
        }
        
        // See if the version code has been changed from what we currently have.
        if(currentVersion < minVersion)
        {
       	    // Yes, we need to upgrade
       	    String upgradeUrl = parser.getAttributeValue(XML_NAMESPACE, "versionUrl");
       	    // Save upgrade path
       	    prefs.setLatestVersionPath(upgradeUrl);
        	
       	    // See if we've already acknowledged this or if it's been a week since we acknowledged it.
       	    int acknowledgedVer = prefs.getLatestVersionAcknowledged();
       	    // One week in milliseconds, 604,800,000. The int product is small enough not to
       	    // overflow.
       	    long oneWeek = 7 * 24 * 60 * 60 * 1000;
       	    long acknowledgedTime = prefs.getLatestVersionAcknowledgedTimestamp();
       	    // The stored acknowledgement is refreshed when the required version changes or a week
       	    // has passed since the last one.
       	    if(acknowledgedVer != minVersion || System.currentTimeMillis() >= (acknowledgedTime + oneWeek))
       	    {
            	// We need to notify the user or re-notify the user
        	    // If the versions were different, we want to prompt even if they dismissed the dialog
        	    // If the same, then they've never dismissed
            	prefs.setLatestVersionAcknowledged(minVersion, System.currentTimeMillis());
       	    }
        }
        else
        {
        	// When an upgrade is required, zone data is not parsed at all. Otherwise every zone is
        	// begun, the whole feed is parsed, and then the zones are committed in order.
        	final ArrayList<ZoneParser> pending = new ArrayList<ZoneParser>(mZones);
        	try
        	{
        		for(final ZoneParser zone: mZones)
        		{
        			try
        			{
                        zone.begin();
        			}
        			catch(Exception e)
        			{
        				log.error("Exception beginning zone '" + zone.getType() + "'", e);
        				throw e;
        			}
        		}
    
		        parse(parser);
    
		        while(!pending.isEmpty())
		        {
		            // Each zone is taken off the pending list before it commits, so if a commit
		            // fails, only the zones that have not committed yet are rolled back. mZones
		            // itself is left intact for later calls.
		            ZoneParser zone = pending.get(0);
		            pending.remove(0);
		            try
		            {
		                zone.commit();
		            }
		            catch(Exception e)
		            {
		                log.error("Exception committing zone '" + zone.getType() + "'", e);
		                throw e;
		            }
		        }
        	}
        	catch(Throwable t)
        	{
        		log.error("Error parsing data", t);
                
        		for(final ZoneParser zone: pending)
        		{
		            try
		            {
                        // A failed rollback is only logged, so that the remaining zones still get
                        // rolled back.
                        zone.rollback();
		            }
		            catch(Exception e)
		            {
		                log.error("Exception rolling back zone '" + zone.getType() + "'", e);
		            }
        		}
        		
        		// Wraps the failure so that callers see it as unchecked.
        		throw new RuntimeException(t);
        	}
        }
    }

    /**
     * Notifies each contained {@link ZoneParser} that the overall update
     * process has completed.
     */
    public void updateFinished()
    {
        for(final ZoneParser zone: mZones)
        {
            zone.updateFinished();
        }
    }
    
    /**
     * Handler for Zone elements.  Uses the type attribute to determine which
     * {@link ZoneParser} implementation handles whose elements.
     */
    private class ZoneTagHandler extends TagHandler
    {
        protected ZoneTagHandler(Context context)
        {
            super(context);
        }

        @Override
        public void handleTag(XmlPullParser parser, String startOrEnd)
                throws XmlPullParserException, IOException
        {
            // Unknown or missing types are logged and their elements skipped, so one unrecognised
            // zone does not fail the feed.
            final String type = parser.getAttributeValue(null, "type");
            ZoneParser zoneParser = mZonesByType.get(type);
            if(zoneParser != null)
            {
                zoneParser.handleTag(parser, startOrEnd);
            }
            else
            {
                log.warn("Unhandled Zone type: " + type);
            }
        }
    }
}
