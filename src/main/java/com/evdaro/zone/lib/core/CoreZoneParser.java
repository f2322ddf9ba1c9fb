/*
 * Turns the server's core zone response into stored app content, and builds the core zone request
 * that reports usage back to the server. createXmlRequest writes the content version, pending
 * report items, a changed notification setting and saved feedback, and also loads visit times for
 * pages. During parsing, the nested tag handlers fill mContent with pages, items, stylesheets,
 * styles, notifications and images. commit then downloads images for preloaded or recently visited
 * pages, saves the content in one transaction, and publishes it through CoreZone. The visit times
 * read in createXmlRequest decide which images commit downloads, so on one instance the request
 * must be built before commit runs.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evdaro.psdg.android.commons.CrashReport;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.psdg.android.commons.xml.TagHandler;
import com.evdaro.psdg.android.http.HttpClient;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.ContentTags;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.core.data.ReportingDBContentProvider;
import com.evdaro.zone.lib.core.data.Style;
import com.evdaro.zone.lib.core.data.Stylesheet;
import com.evdaro.zone.lib.core.ui.image.ImageManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Parser for "core" zone requests and responses.
 */
public class CoreZoneParser extends ZoneParser {
    private final Logger log = Logger.getLogger(CoreZoneParser.class);

    public static final String XML_NAMESPACE = "";

    /**
     * Content database, created once in the constructor and closed at the end of both commit and
     * rollback.
     */
    private final ContentDB mDb;
    private final Context mContext;
    /**
     * Content being built from the current response; it stays null when no new content version was
     * parsed, which makes commit take its image-reload branch.
     */
    private Content mContent = null;
    /**
     * Last report item written into the request, passed to clearReportItems once the server
     * accepts the request.
     */
    private ReportItem mLastReportItem = null;
    /**
     * Page whose child items are being parsed; ItemTagHandler, configExtraParserAttributes and the
     * image page sets all depend on it.
     */
    private Page mCurrentPage = null;
    /**
     * Stylesheet opened by StylesheetTagHandler, so that nested style tags can be added to it.
     */
    private Stylesheet mCurrentStylesheet = null;
    /**
     * Notification ids stored before this update, read in begin, so commit can report only the ids
     * that this update added.
     */
    private HashSet<String> mExistingNotificationIds = new HashSet<String>();
    /**
     * Loader jobs queued by data_loader items while parsing, run one by one in commit after the
     * content arrives.
     */
    private final LinkedList<JsonLoader.Data> mJsonLoaders =
            new LinkedList<JsonLoader.Data>();
    /**
     * Latest version value stored to preferences by commit when it is non-null; the reload branch
     * of commit refills it from preferences.
     */
    private Integer mLatestVersion = null;
    private String mVersionUrl = null;
    private Boolean mReportedNotificationSetting = null;
    /**
     * Page id to last visit time in milliseconds, loaded in createXmlRequest and used by commit to
     * pick which images to download.
     */
    private HashMap<String, Long> mVisitedPages = null;
    /**
     * Set once a crashreporting_item template is parsed, so commit does not store crash reporting
     * as off for that content.
     */
    private boolean isZmsCrashReportProcessed = false;


    /**
     * Shared by all parser instances; it maps a template id to the loader used for data_loader
     * items with that template.
     */
    private static HashMap<String, JsonLoader> sJsonLoaders =
            new HashMap<String, JsonLoader>();

    /**
     * Add a JSON Loader associated with the specified template id.
     * 
     * @param templateId
     * @param loader
     */
    public static void addJsonLoader(String templateId, JsonLoader loader) {
        // A second registration for the same template id replaces the first loader.
        sJsonLoaders.put(templateId, loader);
    }

    /**
     * Sets up the handler tree: a versioned "content" tag whose version change creates mContent,
     * with page, stylesheet and notification handlers nested under it.
     */
    public CoreZoneParser(Context context, String zoneType) {
        super(context, zoneType);
        mContext = context;

        mDb = new ContentDB(mContext);
        VersionedTagHandler contentHandler = new VersionedTagHandler(mDb, "content",
                new ContentVersionChanged());
        
        // These child handlers all dereference mContent, so they depend on ContentVersionChanged
        // having created it after begin cleared it.
        contentHandler.addTagHandler("page", new PageTagHandler(mContext));
        contentHandler.addTagHandler("stylesheet", new StylesheetTagHandler(mContext));
        contentHandler.addTagHandler("notification", new NotificationTagHandler(mContext));

        // Registers the versioned handler under the tag name it reports, so it receives the
        // top-level content element.
        addTagHandler(contentHandler.getVersionedTag(), contentHandler);
    }
    

    /**
     * Clears content left from an earlier cycle and snapshots the notification ids stored now, for
     * comparison in commit.
     */
    @Override
    public void begin() {
        mContent = null;
        mExistingNotificationIds = mDb.loadExistingNotificationIds();
    }

    /**
     * Publishes the parsed content, or retries missing images when no new content arrived; the
     * finally block always marks the update finished and closes the database, even if a step
     * throws.
     */
    @Override
    public void commit() {
        try {
            log.info("mContent: " + mContent);
            Prefs prefs = new Prefs(getContext());
            if (mContent != null) {
                int currentVersion = Util.getVersionCode(getContext());
                // Records which app build received this content; addVersionTag uses it to force a
                // full refresh after an app update.
                prefs.setLastAppVersionForContent(currentVersion);

                log.info("mLatestVersion: " + mLatestVersion + " currentVersion: " + currentVersion);
                // A stored latest version is kept together with its path; otherwise both are
                // cleared, but the path stays when isMVNOVerified is true.
                if (mLatestVersion != null) {
                	log.info("CoreZoneParser commit():   mLatestVersion != null, setLatestVersion(" +
                			 mLatestVersion + 
                			 ") in commit() and checkForUpdate...");

                	prefs.setLatestVersion(mLatestVersion);
                    prefs.setLatestVersionPath(mVersionUrl); 
                } else {
                	log.debug("mLatestVersion == null, clear latestVersion "
                			+ "clear latestVersionPath in commit()...");
					prefs.clearLatestVersion();
                	if(!prefs.isMVNOVerified()) prefs.clearLatestVersionPath();
                }

                // Each loader runs on its own, so a failing loader is logged and the rest still
                // run.
                for (JsonLoader.Data data : mJsonLoaders) {
                    try {
                        data.execute(getContext());
                    } catch (Throwable t) {
                        log.error("Error loading version " + data.getVersion() +
                                " from '" + data.getUrl() + "' for '" + data.getType() + "'", t);
                    }
                }
            	// Content holding a page with id builtin_apk_content comes with the app, so its
            	// images come from resources and it is not written to the database.
            	boolean isBuiltinContent = (mContent.getPage("builtin_apk_content") != null);
                Content content;
            	if (!isBuiltinContent) {
	            	mDb.beginTransaction();
	                try {
	                	String imgBaseUrl = mContent.getImageBaseUrl();
	                	// An empty image base URL in the content falls back to the one last saved
	                	// to preferences.
	                	if (Util.isEmptyString(imgBaseUrl)) {
	                		imgBaseUrl = prefs.getImageBaseUrl();
	                		log.debug("Using APK imgBaseUrl of " + imgBaseUrl);
	                	} else {
	                		log.debug("Using content imgBaseUrl of " + imgBaseUrl);
	                	}
	                    HttpClient client = new HttpClient();
	                    boolean changed;
	                    for (Image img : mContent.getCachedImages()) {
	                        changed = false;
	                        Bitmap bm = null;
	                        // Only images without a bitmap and without a res: reference are looked
	                        // for on disk or downloaded.
	                        if ((img.getBitmap() == null) && 
	                                 !img.getImageUrl().contains("res:") ){
	                               try {
	                                   // A file already in the image directory skips the download,
	                                   // and changed stays false, so the image is not rewritten
	                                   // unless its key is -1.
	                                   if (!hasImageOnFile(img.getImageUrl())) {
	                           	        bm = downloadImageFromUrl(client, imgBaseUrl, img, prefs);
	             		                log.debug("No bitmap for image=" + img.getImageUrl());
	                                   }
	                               if (bm != null) {
	                               		changed = true;
	                               }
	                               } catch (Exception e) {
	                                log.error("Unable to download image: baseUrl='" + imgBaseUrl +
	                                          "', imgUrl='" + img.getImageUrl() + "'", e);
	                          }
	                        }
	                        // Images with key -1 are written even without a new bitmap, so every
	                        // cached image gets stored along with the content.
	                        if (changed || (img.getKey() == -1)) {
	                            mDb.updateImage(img);
	                            mContent.updateCachedImage(img);
	                        }
	                    }
	                    // Saving content and images in one transaction means an exception before
	                    // setTransactionSuccessful leaves none of them committed.
	                    mDb.saveContent(mContent);
	                    mDb.setTransactionSuccessful();
	                    
	                } finally {
	                    mDb.endTransaction();
	                }
	                // reload the new data to get correct image keys
	                content = mDb.loadContent();
            	} else {
            		content = mContent;
            		// load image files for builtin content
            		long tKey = -1;
            		for (Image img : content.getCachedImages()) {
            			if (img.getBitmap() == null) {
            				try {
                				if (ImageManager.loadResourceImage(getContext(), img.getImageUrl()) != null) {
                					tKey--;
                					img.setKey(tKey);
                					content.updateCachedImage(img);
                				}
            				} catch (Exception e) {
                                log.error("Unable to download image: imgUrl='" +
                                          img.getImageUrl() + "'", e);
            				}
            			}
	                        
            		}	
                }
                // Runs after the new pages are in mContent, so visits to pages dropped from the
                // new content are purged.
                purgeVisitsTable();
                CoreZone.setContent(content);
                Notifier.displayNotification(getContext(), content, mDb, R.drawable.ic_stat_notify_app, R.drawable.ic_launcher_app);

                long currentTime = System.currentTimeMillis();

                // Ids present after saving but absent in the begin snapshot are new; each gets a
                // received report with the same timestamp.
                HashSet<String> currentNotificationIds = mDb.loadExistingNotificationIds();
                
                // Record notification that have been added
                for (String nid : currentNotificationIds) {
                    if (!mExistingNotificationIds.contains(nid)) {
                        ReportingDB.insert(getContext(), ReportItem.createNotificationReceived(nid, currentTime));
                    }
                }
            } else {
                // Reload content in case images need to be downloaded
                log.debug("CoreZoneParser else mContent == null, get mLatestVersion from prefs...");
                // No new content: images of the content already published are retried, and the
                // result is published again only if one of them downloads.
                mLatestVersion = prefs.getLatestVersion();
                Content content = CoreZone.getContent();
                if (content != null){
                    LinkedList<Image> imagesToReload = new LinkedList<Image>();
                    // Images with a missing bitmap are gathered first; the lists ends up empty
                    // when every image is loaded, and no HTTP client is created then.
                    for (Image img : content.getCachedImages()) {
                        if (img.getBitmap() == null) {
                            imagesToReload.add(img);
                        }
                    }
                    log.debug("IMAGES to reload: " + imagesToReload.size());
                    if (!imagesToReload.isEmpty()) {
                        boolean changed = false;
                        HttpClient client = new HttpClient();
                        String imgBaseUrl = content.getImageBaseUrl();
                        if (Util.isEmptyString(imgBaseUrl)) {
                            imgBaseUrl = prefs.getImageBaseUrl();
                            log.debug("Using APK imgBaseUrl of " + imgBaseUrl);
                        } else {
                            log.debug("Using content imgBaseUrl of " + imgBaseUrl);
                        }

                        for (Image img : imagesToReload) {
                            log.debug("Attempting to re-download image " + img.getImageUrl());
                            if ((img.getBitmap() == null) && 
                                     !img.getImageUrl().contains("res:") ){
                                   try {
                                       Bitmap bm = null;
                                       // mContent is null on this path: the loaded content decides.
                                       if (!hasImageOnFile(img.getImageUrl())) {
                                        // Passing the published content here matters because the
                                        // four-argument overload reads mContent, which is null on
                                        // this branch.
                                        bm = downloadImageFromUrl(client, imgBaseUrl, img, prefs, content);
                                        log.debug("No bitmap for image=" + img.getImageUrl());
                                       }
                                    if (bm != null) {
                                              changed = true;
                                              // Only images that were actually downloaded are
                                              // written back; images found on disk or not eligible
                                              // stay unchanged.
                                              mDb.updateImage(img);
                                    }
                                } catch (Exception e) {
                                    log.error("Unable to download image: baseUrl='" + imgBaseUrl +
                                              "', imgUrl='" + img.getImageUrl() + "'", e);
                                 }
                            }
                        }
                        // Reloading from the database publishes the updated images and their keys.
                        if (changed) {
                            CoreZone.setContent(mDb.loadContent());
                        }
                    }
                }
            }
            
            // If new content arrived without a crash reporting item, crash reporting is stored as
            // off. Otherwise the flag is reset for the next cycle.
            if(!isZmsCrashReportProcessed && mContent != null){
                // New content that had no crash reporting item turns crash reporting off in shared
                // preferences.
                CrashReport.storeValueInSharedPrefs(getContext(), false, false);
            }else {
                // Reset here so that an item seen in this cycle does not carry over into the next
                // one.
                isZmsCrashReportProcessed = false;
            }
            
        } finally {
            // Runs even when commit throws, so CoreZone never stays in its updating state.
            CoreZone.noteUpdateFinished();
            if (mDb != null) {
                mDb.close();
            }
        }
    }
    /**
     * Check if image present in app data.
     * 
     * @return
     */
    private boolean hasImageOnFile(String filename){
        boolean imagePresent = false;
        // The directory is created when missing, so the existence check below never fails because
        // the directory is absent.
        File imgFilesDir = getContext().getDir("imageFiles", Context.MODE_PRIVATE);
        imgFilesDir.mkdirs();
        if(filename != null ) {
        	String imgFilePathName;
        	if (filename.contains("http:")) {
        		 imgFilePathName = imgFilesDir.getAbsolutePath() + filename.substring(filename.lastIndexOf("/"));
        	} else {
                imgFilePathName = imgFilesDir.getAbsolutePath() + "/" + filename;
        	}
            File imgFile = new File(imgFilePathName);
            // A null filename skips the check and reports no file.
            if(imgFile.exists()) {
                imagePresent = true;
            }
        }
        return imagePresent;
    }
    /**
     * Purge the visits table of visit items associated to pages that are not in the new content zone
     * mapping. note: the assumption here is that all the data is up and inserted already.
     */
    private void purgeVisitsTable(){
        boolean isContainPage = false;
        if(mContent!= null){
            ArrayList<Page> pgs = mContent.getPages();
            ArrayList<String> purgePages = new ArrayList<String>();
            // With no visit data or no pages in the new content, the purge list stays empty.
            if(pgs != null && mVisitedPages != null){
                // Each visited page id is compared with every page id in the new content; ids with
                // no match are purged.
                for(String page: mVisitedPages.keySet()){
                    isContainPage = false;
                    for(Page pg: pgs){
                        if(pg.getId().equals(page)) {
                            isContainPage = true;
                            break;
                        }
                    }
                    if(!isContainPage)
                        purgePages.add(page);
                }
            }
            // purge old visits associated to pages that is not in new content zone mapping
            ReportingDBContentProvider.purgeVisitItems(getContext(), purgePages.toArray(new String[purgePages.size()]));
        }
        else
            log.error("mContent is null, unexpected error");
    }

    /**
     * Helper method that downloads an image associated with a particular page.
     * @param client Use this {@code HttpClient} object to communicate with the server.
     * @param imgBaseUrl Use this as the base URL for the server.
     * @param image The {@code Image} object.
     * @param prefs {@code Prefs} object.
     * @return the correspondant {@code Bitmap} object.
     */
    private Bitmap downloadImageFromUrl(HttpClient client, String imgBaseUrl, Image image, Prefs prefs){
        return downloadImageFromUrl(client, imgBaseUrl, image, prefs, mContent);
    }

    /**
     * Helper method that downloads an image if one of its pages is preloaded or was recently visited.
     * @param client Use this {@code HttpClient} object to communicate with the server.
     * @param imgBaseUrl Use this as the base URL for the server.
     * @param image The {@code Image} object.
     * @param prefs {@code Prefs} object.
     * @param content Use this content to extract information about images and pages.
     * @return the correspondant {@code Bitmap} object, or null if the image was not downloaded.
     */
    private Bitmap downloadImageFromUrl(HttpClient client, String imgBaseUrl, Image image, Prefs prefs, Content content){
        Bitmap bm = null;
        // An image is downloaded only if one of its pages is preloaded or was visited recently;
        // any other image returns null and keeps no bitmap.
        if (image != null && (isPreloadedPage(image, content) || isImageAssociatedPageVisited(image, content))) {
            bm = client.getPhotoBitmap(imgBaseUrl, image.getImageUrl(), getContext());
        }

        return bm;
    }

    /**
     * Helper method that returns {@code true} if one of the pages associated with the specified
     * {@code Image} object has a negative lastModifiedDaysAllowed value and so counts as a preloaded page.
     *
     * @param image Check the associated pages of this image when doing this action.
     * @param content Use this content to extract information about pages.
     * @return whether the specified image is associated with a preloaded page.
     */
    private boolean isPreloadedPage(Image image, Content content){
        if (image != null && image.getPages() != null && content != null){
            Page p;
            for(String ps: image.getPages()){
                p = content.getPage(ps);
                // A negative lastModifiedDaysAllowed on any listed page is enough; the first match
                // returns at once.
                if(p.getLastModifiedDaysAllowed() < 0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Helper method that returns {@code true} if one of the pages associated with the {@code Image} object
     * has been visited within that page's lastModifiedDaysAllowed days.
     *
     * @param image Check the associated pages of this image when doing this action.
     * @param content Use this content to extract information about pages.
     * @return whether the specified {@code Image} object references images from one of the
     * visited pages.
     */
    private boolean isImageAssociatedPageVisited(Image image, Content content){
        // Without visit data from createXmlRequest, this check always fails and only preloaded
        // pages get their images.
        if( mVisitedPages != null && image.getPages() != null && image.getPages().size() > 0 &&
                content != null ){
            for( String ps: image.getPages()){
                // A page counts only if it has a visit time and that time falls inside the page's
                // own day window.
                if(mVisitedPages.keySet().contains(ps)){
                    if( isLastVisitWithinRule(ps, content)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Helper method that return true if a page has been visited within the last number of page's
     * lastModifiedDaysAllowed.
     *
     * @param ps Page id.
     * @param content Use this content to extract information about pages.
     * @return true if a page has been visited within the last number of page's
     * lastModifiedDaysAllowed.
     */
    private boolean isLastVisitWithinRule(String ps, Content content) {
        if(mVisitedPages != null && mVisitedPages.get(ps) != null){
            // The stored value is epoch milliseconds from the visit table.
            Date lastVisit = new Date((long)mVisitedPages.get(ps));
            // check if lastVisitTS within the boundaries
            Date cDate = new Date();
            Page p = content.getPage(ps);
            if(p != null){
                // Date.setDate is lenient, so subtracting days rolls back across months: with 7
                // days allowed, on the 3rd the cutoff falls 7 days earlier in the previous month
                // at the same time of day.
                cDate.setDate( cDate.getDate() - p.getLastModifiedDaysAllowed());
                // A negative day count moves the cutoff into the future, so a past visit never
                // passes this test.
                if( lastVisit.after(cDate))
                    return true;
            }
        }
        return false;
    }

    @Override
    public void rollback() {
        // Drops any partly built content so that nothing from a failed response reaches commit.
        mContent = null;
        if (mDb != null) {
            mDb.close();
        }
    }

    @Override
    public void updateFinished() {
        // Marks the update as finished without publishing content.
        CoreZone.noteUpdateFinished();
    }

    @Override
    public void createXmlRequest(XmlSerializer s) throws IOException {
        // Builds one core zone element holding the content version and a report section.
        s.startTag(XML_NAMESPACE, "zone");
        s.attribute(XML_NAMESPACE, "type", "core");

        // <version> tag
        addVersionTag(s, "content");

        // <report> tag
        s.startTag(XML_NAMESPACE, "report");

        // data of report
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz", Locale.US);

        // Report display notification settings.
        Prefs prefs = new Prefs(getContext());
        // The setting is reported only when it differs from the last value the server accepted;
        // xmlRequestAccepted then stores it as reported.
        if (prefs.mayDisplayNotifications() != prefs.getMayDisplayNotificationsReported()) {
            mReportedNotificationSetting = prefs.mayDisplayNotifications();
            s.startTag(XML_NAMESPACE, "setting");
            s.attribute(XML_NAMESPACE, "id", "displayNotifications_fun");
            s.attribute(XML_NAMESPACE, "action", mReportedNotificationSetting.toString());
            String time = sdf.format(new Date());
            s.attribute(XML_NAMESPACE, "time", time);
            s.endTag(XML_NAMESPACE, "setting");
        }

        // Report items are read under the reporting database lock; if the lock cannot be taken,
        // the request goes out without report items.
        ReportingDB reportingDb = new ReportingDB(getContext());
        try {
            // it's ok if we fail to get the lock, we'll just report what we got
            boolean got_lock = reportingDb.acquireLock();
            // Retries up to five times, 100 ms apart, so the wait stays near half a second.
            if (!got_lock){
                // we'll try a few better in case it's 
                // locked by an insert
                for (int i = 0; i < 5; i++){
                    // An interrupt here jumps to the catch before any report item is written, so
                    // the request just has no report items.
                    Thread.sleep(100);
                    if (reportingDb.acquireLock()) {
                        got_lock = true;
                        break;
                    }
                }
            }
            if (got_lock) {
                ArrayList<ReportItem> reportItems = reportingDb.getReportItems();
                for (ReportItem item : reportItems) {
                    // Kept on each pass so that the field ends up holding the last item written.
                    mLastReportItem = item;
                    String tag = null;
                    // The item type picks the element name; a type with no case leaves tag null
                    // and the item is skipped.
                    switch (mLastReportItem.getType()) {
                        case 1:
                            tag = "app";
                            break;
                        case 4:
                            tag = "poll";
                            break;
                        case 5:
                            tag = "webview";
                            break;
                        case 6:
                            tag = "widget";
                            break;
                        case 10:
                            tag = "wds";
                            break;
                        case 3:
                            tag = "notification";
                            break;
                        case 2:
                            tag = "promo";
                            break;
                        case 0:
                            tag = "Airplane_Mode";
                            break;
                        case 11:
                            tag = "setting";
                            break;
                    }

                    // Empty id, action and text are omitted, but time is always written in US
                    // locale, for example 05 Mar 2021 14:07:09 UTC.
                    if (tag != null) {
                        s.startTag(XML_NAMESPACE, tag);

                        // report items attributes/values pairs
                        String strId = item.getId();
                        if (Util.isNonEmptyString(strId)) {
                            s.attribute(XML_NAMESPACE, "id", strId);
                        }
                        String strAction = item.getAction();
                        if (Util.isNonEmptyString(strAction)) {
                            s.attribute(XML_NAMESPACE, "action", strAction);
                        }
                        String time = sdf.format(new Date(item.getTimestamp()));
                        s.attribute(XML_NAMESPACE, "time", time);

                        // extra for wds
                        Integer slot = item.getSlot();
                        // Slot is written only when the item has one.
                        if (slot != null) {
                            s.attribute(XML_NAMESPACE, "slot", slot.toString());
                        }

                        // Add text
                        String strText = item.getData();
                        if (Util.isNonEmptyString(strText)) {
                            s.text(strText);
                        }

                        s.endTag(XML_NAMESPACE, tag);
                    }
                }
            }
        } catch (InterruptedException e) {
            //ignore
        } finally {
            if (reportingDb != null) {
                reportingDb.close();
            }
        }
        // Loaded here so that commit can choose images from recent page visits.
        mVisitedPages = ReportingDBContentProvider.getClickPages(getContext()); 
        // Ratings saved by FeedbackDialog, one "rating¡summary¡comment¡" record each.
        for (String record : FeedbackDialog.readFeedbackFromLocalFile(getContext()).toString().split("]")) {
            // The -1 limit keeps trailing empty fields, so a record like 5, Good, Nice splits into
            // four parts and passes the length check.
            String[] fields = record.split("\u00A1", -1);
            // Pieces with fewer than three fields, such as the empty piece after the last closing
            // bracket, are skipped.
            if (fields.length > 2) {
                s.startTag(XML_NAMESPACE, ContentTags.TAG_FEEDBACK);
                s.attribute(XML_NAMESPACE, ContentTags.ATTR_FEEDBACK_RATING, fields[0]);
                s.attribute(XML_NAMESPACE, ContentTags.ATTR_FEEDBACK_SUMMARY, fields[1]);
                s.attribute(XML_NAMESPACE, ContentTags.ATTR_FEEDBACK_COMMENT, fields[2]);
                s.endTag(XML_NAMESPACE, ContentTags.TAG_FEEDBACK);
            }
        }
        s.endTag(XML_NAMESPACE, "report");
        s.endTag(XML_NAMESPACE, "zone");
    }

    private void addVersionTag(XmlSerializer s, String versionType) throws IOException {
        String value = null;
        Prefs prefs = new Prefs(getContext());

        // Content stored under another app build is ignored: the version sent becomes "0" and is
        // saved, so the server sends the full content again.
        int lastAppVersionForContent = prefs.getLastAppVersionForContent();
        int currentAppVersion = Util.getVersionCode(getContext());

        if (lastAppVersionForContent == currentAppVersion) {
            value = mDb.loadFragment(versionType);
        } else {
            log.info("lastAppVersionForContent=" + lastAppVersionForContent +
                     ", currentAppVersion=" + currentAppVersion);

            value = "0";
            mDb.setFragment(versionType, value);
        }

        // A missing stored fragment is also sent as "0".
        if(value == null) {
            value = "0";
        }

        s.startTag(XML_NAMESPACE, "version");
        s.attribute(XML_NAMESPACE, "tag", versionType);
        s.attribute(XML_NAMESPACE, "value", value);
        s.endTag(XML_NAMESPACE, "version");
    }

    @Override
    public void xmlRequestAccepted() {
        // Save display notification setting report status.
        Prefs prefs = new Prefs(getContext());
        // Marks the current setting as reported only now, after the server accepted the request
        // that carried it.
        if (prefs.mayDisplayNotifications() != prefs.getMayDisplayNotificationsReported()) {
            prefs.setDisplayNotificationsReported(prefs.mayDisplayNotifications());
        }

        // Remove report items from DB
        ReportingDB reportingDb = new ReportingDB(getContext());
        try {
            // Without the lock nothing is cleared, so the same items go out again in the next
            // request.
            boolean got_lock = reportingDb.acquireLock();
            if(got_lock){
                reportingDb.clearReportItems(mLastReportItem);
            }
            // if not, we will just let this report get resent.
        } finally {
            reportingDb.close();
        }
        // Feedback was sent in the accepted request, so the local file is deleted.
        FeedbackDialog.deleteFeedbackFile(getContext());
    }

    /**
     * Runs when the content version in the response differs from the stored one, giving a fresh
     * Content for the nested handlers to fill.
     */
    private class ContentVersionChanged implements VersionChangeListener {
        @Override
        public void onVersionChanged(XmlPullParser parser, String tag, String oldVersion,
                String newVersion) {
            // the <content> tag has changed
            String mainPage = parser.getAttributeValue(null, "mainPage");
            mContent = new Content(newVersion, mainPage);

            String imgBaseUrl = parser.getAttributeValue(null, "imgBaseUrl");
            // A non-empty imgBaseUrl is saved to preferences as well, which is where commit's
            // fallback reads it from later.
            if (Util.isNonEmptyString(imgBaseUrl)) {
                mContent.setImageBaseUrl(imgBaseUrl);
                Prefs prefs = new Prefs(getContext());
                prefs.setImageBaseUrl(imgBaseUrl);
            } else {
                mContent.setImageBaseUrl(getImgBaseUrl());
            }
        }
    }

    /**
     * Each notification element becomes one Notification added to mContent.
     */
    private class NotificationTagHandler extends TagHandler {
        protected NotificationTagHandler(Context context) {
            super(context);
        }

        @Override
        public void handleTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
            String id = parser.getAttributeValue(null, "id");
            String title = parser.getAttributeValue(null, "title");
            String header = parser.getAttributeValue(null, "header");
            String text = parser.getAttributeValue(null, "text");
            String imgUrl = parser.getAttributeValue(null, "img");
            // The image is looked up through mContent by its img URL, with true as the second
            // argument.
            Image img = mContent.getImage(imgUrl, true);
            String action = parser.getAttributeValue(null, "action");
            String uri = parser.getAttributeValue(null, "uri");
            String extra = parser.getAttributeValue(null, "extra");
            String expires = parser.getAttributeValue(null, "expires");
            // The expires text is turned into a long time by Util.parseExpirationDate.
            long time = Util.parseExpirationDate(expires);
            String stylesheetId = parser.getAttributeValue(null, "stylesheet");
            Stylesheet stylesheet = null;
            if (Util.isNonEmptyString(stylesheetId)) {
                stylesheet = mContent.getStylesheet(stylesheetId, true);
            }
            mContent.addNotification(new Notification(id, title, header, text, img, action, uri,
                                                      extra, time, stylesheet));
        }
    }

    /**
     * Sets the current stylesheet, then parses its nested style elements.
     */
    private class StylesheetTagHandler extends TagHandler {
        protected StylesheetTagHandler(Context context) {
            super(context);
            addTagHandler("style", new StyleTagHandler(context));
        }

        @Override
        public void handleTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
            String id = parser.getAttributeValue(null, "id");
            // Must be set before parse, because StyleTagHandler adds to whatever stylesheet this
            // field holds.
            mCurrentStylesheet = mContent.getStylesheet(id, true);
            parse(parser);
        }
    }

    /**
     * Each style element becomes a Style keyed by its tag attribute and holding every other
     * attribute.
     */
    private class StyleTagHandler extends TagHandler {
        protected StyleTagHandler(Context context) {
            super(context);
        }

        @Override
        public void handleTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
            String tagStyle = parser.getAttributeValue(null, "tag");
            Style style = new Style(tagStyle);
            int count = parser.getAttributeCount();
            for (int idx = 0; idx < count; ++idx) {
                String name = parser.getAttributeName(idx);
                // The tag attribute names the style, so it is not stored again as a style
                // property.
                if (!name.equals("tag")) {
                    style.setAttribute(name, parser.getAttributeValue(idx));
                }
            }
            mCurrentStylesheet.addStyle(style);
            parse(parser);
        }
    }

    /**
     * Creates a page, adds it to mContent and parses its items while it is the current page.
     */
    private class PageTagHandler extends TagHandler {
        protected PageTagHandler(Context context) {
            super(context);
            addTagHandler("item", new ItemTagHandler(context));
        }

        @Override
        public void handleTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
            String id = parser.getAttributeValue(null, "id");

            String type = parser.getAttributeValue(null, "type");
            // Missing type and title become "missing" so that the Page always has both values.
            if (type == null) {
                type = "missing";
            }

            String template = parser.getAttributeValue(null, "template");
            String title = parser.getAttributeValue(null, "title");
            if (title == null) {
                title = "missing";
            }
        
            String stylesheetId = parser.getAttributeValue(null, "stylesheet");
            Stylesheet stylesheet = null;
            if (Util.isNonEmptyString(stylesheetId)) {
                stylesheet = mContent.getStylesheet(stylesheetId, true);
            }
          
            String imgUrl = parser.getAttributeValue(null, "img");
            Image img = mContent.getImage(imgUrl, true);

            // Set before parse so that nested items attach to this page.
            mCurrentPage = new Page(id, type, template, title, img, stylesheet);
            mContent.addPage(mCurrentPage);

            parse(parser);
        }
    }

    /**
     * Sorts each item element into a loader job, a stored setting, a preference, a day window or a
     * page item, by its type.
     */
    private class ItemTagHandler extends TagHandler {
        protected ItemTagHandler(Context context) {
            super(context);
        }

        @Override
        public void handleTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
            // Items that come before any page are logged and skipped.
            if (mCurrentPage == null) {
                log.warn("Item with no current page.");
                return;
            }

            String id = parser.getAttributeValue(null, "id");
            String type = parser.getAttributeValue(null, "type");
            // A missing type stops parsing of this response with an XmlPullParserException.
            if (type == null) {
                throw new XmlPullParserException("Missing attribute 'type' for item id '" +
                                                 id + "'");
            }

            String template = parser.getAttributeValue(null, "template");
            String title = parser.getAttributeValue(null, "title");
            String header = parser.getAttributeValue(null, "header");
            String text = parser.getAttributeValue(null, "text");

            String imgUrl = parser.getAttributeValue(null, "img");
            Image img = mContent.getImage(imgUrl, true);
            // Records the page on the image, so commit can later judge the image by that page's
            // preload and visit rules.
            if (img != null) {
            	if (img.getPages() == null) img.setPages(new HashSet<String>());
            	img.getPages().add(mCurrentPage.getId());
            }
            

            String action = parser.getAttributeValue(null, "action");
            String uri = parser.getAttributeValue(null, "uri");
            String extra = parser.getAttributeValue(null, "extra");
            
            // Runs for every item; with the type and template passed in, a lastVisitTimespan item
            // sets its page's day window from its template value.
            configExtraParserAttributes(type, template);
            configCrashReporting(template, extra);
            String cost = parser.getAttributeValue(null, "cost");

            String strRating = parser.getAttributeValue(null, "rating");
            Integer rating = null;
            // A rating that is not a whole number throws NumberFormatException out of this
            // handler.
            if (Util.isNonEmptyString(strRating)) {
                rating = Integer.parseInt(strRating);
            }

            String stylesheetId = parser.getAttributeValue(null, "stylesheet");
            Stylesheet stylesheet = null;
            if (Util.isNonEmptyString(stylesheetId)) {
                stylesheet = mContent.getStylesheet(stylesheetId, true);
            }

            // data_loader items become loader jobs only when a loader is registered for their
            // template.
            if ("data_loader".equals(type)) {
                JsonLoader loader = sJsonLoaders.get(template);
                if (loader != null) {
                    try {
                        // The extra attribute holds the version as a long; a value that does not
                        // parse is only logged and no job is queued.
                        long version = Long.parseLong(extra);
                        JsonLoader.Data data = new JsonLoader.Data(template, uri, version,
                                                                   loader,
                                                                   mContent.getImageBaseUrl());
                        mJsonLoaders.add(data);
                    } catch (NumberFormatException e) {
                        log.info("Version not found for type '" + type +
                                "', '" + template + "', '" + extra + "'");
                    } catch (Throwable t) {
                        log.error("Error parsing json_data_loader '" + type +
                                  "', '" + template + "', '" + extra + "'", t);
                    }
                }
            } else if ("setting".equals(type)){
                // Setting items with a non-empty extra are stored as JSON in preferences, not
                // added to the page.
                if(!TextUtils.isEmpty(extra))
                    processZmsParameters(title, text, action, uri, extra, type, template);
            }else if("ignore".equals(type) && "agoop".equals(id)){
				// parseBoolean gives true only for "true" in any case; any other extra, null
				// included, stores false.
				boolean ks_agoop_preferences_key = Boolean.parseBoolean(extra);
				SharedPreferences agoop_prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()); 
				agoop_prefs.edit().putBoolean(mContext.getResources().getString(R.string.analytics_preferences_key), 
																ks_agoop_preferences_key).commit();
            } else if(!"ignore".equals(type) && !"lastVisitTimespan".equals(type)){ //Do Not save the lastVisitTimespan items as page items.
                // Items of any type not handled above are added to the current page with its id.
                mCurrentPage.addItem(new Item(id, type, template, title, header, text, img, action, uri, extra, cost,
                                              rating, stylesheet, mCurrentPage.getId()));
            }
        }

        /**
         * Handles Zms Item type and parameters from the XML
         *
         * @param title
         * @param text
         * @param action
         * @param uri
         * @param extra
         * @param type
         * @param template
         */
        private void processZmsParameters(String title, String text, String action,
                                          String uri, String extra, String type, String template) {
            Prefs prefs = new Prefs(getContext());
            // Keyed by type and template joined with an underscore, for example setting_theme, so
            // a later item with the same pair replaces the stored JSON.
            Item item = new Item((type + "_" + template), type, template, title,
                                 null, text, null, action, uri, extra, null, null, null);
            Gson gson = new Gson();
            prefs.setZmsParameters((type + "_" + template), gson.toJson(item));
        }
    }


    /**
     * Set the number of days that the current page should be included for the update of its images.
     * @param template
     *            the item type, which must be "lastVisitTimespan"
     * @param days
     *            the string representation of days
     */
    private void configExtraParserAttributes(String template, String days){
        // Only the "lastVisitTimespan" template with a day count applies; the count is trimmed, so
        // " 7 " gives 7.
        if (template != null && template.equals("lastVisitTimespan") && days != null) {
            try {
                int daysi = Integer.parseInt(days.trim());
                // Zero leaves the page's current day window unchanged; text that is not a number
                // is logged and ignored.
                if(daysi != 0) {
                    mCurrentPage.setLastModifiedDaysAllowed(daysi);
                }
            } catch (Exception e) {
                log.error("set last modified days time span error:" + days.trim());
            }
        }
    }
    /**
     * Store value in SharedPreferences from the parsed xml and indicate
     * that CoreZone has processed the zms crash reporting item type
     * @param template
     *            the template string
     * @param extra
     *            the enabled/disabled extra item
     */
    private void configCrashReporting(String template, String extra){
        // Any non-blank extra turns crash reporting on; blank or missing extra turns it off.
        if (template != null && template.equals("crashreporting_item")) {
            if (template != null) {
                try {
                    log.info("RECEIVED THE CONSTANTS FOR THE CRASH REPORTING::" + template);
                    if(extra !=null && (extra.trim().length()>0)){
                        CrashReport.storeValueInSharedPrefs(ZoneApplication.getContext(), true);
                    } else {
                        CrashReport.storeValueInSharedPrefs(ZoneApplication.getContext(), false);
                    }
                } catch (Exception e) {
                    log.error("Error occured while setting crash reporting item :" + e);
                }
                // Set even if storing the value threw, so commit does not overwrite it with off.
                isZmsCrashReportProcessed = true;
            }
        }
    }


    /**
     * Factory object that creates <code>CoreZoneParser</code> objects.
     */
    public static class Factory implements ZoneParserFactory {
        /**
         * Each call returns a new parser with its own database and parse state.
         */
        @Override
        public ZoneParser createZoneParser(Context context, String zoneType) {
            return new CoreZoneParser(context, zoneType);
        }
    }
}
