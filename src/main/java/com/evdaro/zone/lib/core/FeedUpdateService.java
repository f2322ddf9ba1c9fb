package com.evdaro.zone.lib.core;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.evdaro.productsolutions.common.developer.DeveloperUtils;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.psdg.android.http.HTTPRequestHelper;
import com.evdaro.psdg.android.http.HttpClient;
import com.evdaro.zone.lib.core.action.RefreshAction;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.ImageFileProvider;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.ReportingDBContentProvider;
import com.evdaro.zone.lib.core.ui.image.ImageManager;
import com.evdaro.zone.lib.util.Messaging;
import com.evdaro.zone.lib.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This service downloads the feed from the server and parses the contents.
 * The downloaded XML content is stored in a file in the local file system.
 * Registered update listeners are notified when the update is complete so that UI components can update themselves.
 */
public class FeedUpdateService extends IntentService {

    private static Logger log = Logger.getLogger(FeedUpdateService.class);

    public static final String CONTENT_FILENAME = "FeedUpdateService_content.xml";
    public static final String REQUEST_FILENAME = "FeedUpdateService_request.xml";
    public static final String RECENT_FILENAME = "FeedUpdateService_recent.xml";

    public static final int UNKNOWN_SOURCE = -1;
    public static final int REMOTE_SERVER = 0;
    public static final int LOCAL_RESOURCE = 1;

    public static final long DEFAULT_UPDATE_INTERVAL = (24L*60L*60L*1000L);
    public static final long DEFAULT_RETRY_INTERVAL = (60L*60L*1000L);

    private static boolean sInitialLocalContent = false;
    private static boolean sShowUpdateToast = false;

    private Handler mHandler = null;


    public FeedUpdateService() {
        super("FeedUpdateService");
    }

    public static void setHasInitialLocalContent(boolean initialLocalContent) {
        sInitialLocalContent = initialLocalContent;
    }

    public static void startUpdateService(Context context, boolean manual) {
        Intent serviceIntent = new Intent(context, FeedUpdateService.class);
        serviceIntent.putExtra("com.evdaro.extra.MANUAL_UPDATE", manual);
        context.startService(serviceIntent);
    }

    public static void clearFeedServiceContent(Context aContext) {
        Intent serviceIntent = new Intent(aContext, FeedUpdateService.class);
        serviceIntent.putExtra("com.evdaro.extra.CLEAR_DB", true);
        aContext.startService(serviceIntent);
    }

    /**
     * Schedule a feed update
     * @param context
     * @param runNow When true the update should run immediately,
     *               when false the update will only run after interval has elapsed.
     */
    public static void scheduleUpdate(Context context, boolean runNow) {

        Prefs prefs = new Prefs(context);
        long interval = BrandData.instance().getPollInterval(DEFAULT_UPDATE_INTERVAL);
        // we want update interval to be 7 days at the maximum
        if (interval > (7 * 24 * 60 * 60 * 1000L)) {
            interval = (7 * 24 * 60 * 60 * 1000L);
        }

        long last_update_ms = prefs.getLastUpdate();
        // If no update has ever happened and getLastUpdate returns 0, next_run is in the past, so
        // the first run is scheduled 2 minutes from now.
        long next_run = last_update_ms + interval;
        long now = System.currentTimeMillis();

        if (next_run < now) {
            // past time for update
            // update immediately (well, in 2 minutes)
            log.info(context.getPackageName() + " scheduling update immediately since next_run (" + next_run + ") < now (" + now + ")");
            // An overdue update is delayed 2 minutes rather than run at once. When overdue, this
            // branch wins even if runNow is true.
            next_run = now + (2 * 60 * 1000);
        }
        else if (runNow) {
            // manual update
            // update as soon as possible (but not immediately)
            next_run = now + (2 * 1000);
        }
        else {
            // automatic scheduling
            next_run = Util.findOffHoursTime(next_run);
        }

        scheduleUpdate(context, next_run);

        log.info(context.getPackageName() + " schedule feed update: interval=" + interval + ", now=" + now + ", last_update_ms=" + last_update_ms + ", next_run=" + next_run);
    }

    public static void scheduleUpdate(Context aContext, long aNextRunTimeMs) {
        AlarmManager alarm = (AlarmManager)aContext.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(aContext, FeedUpdateService.class);
        // Request code 0 and an intent with no extras always give the same PendingIntent.
        // Cancelling it first means only one feed alarm is ever pending, and alarm-started runs
        // count as non-manual.
        PendingIntent pi = PendingIntent.getService(aContext, 0, serviceIntent, 0);
        alarm.cancel(pi);

        // When the app is disabled, the old alarm is still cancelled but nothing replaces it, and
        // the stored next-update time stays as it was.
        if (ZoneApplication.isEnabled(true)) {
            log.info(aContext.getPackageName() + " schedule next_run=" + aNextRunTimeMs + " " + pi.toString());
            // RTC does not wake the device, so a due alarm fires when the device next wakes.
            alarm.set(AlarmManager.RTC, aNextRunTimeMs, pi);

            Prefs prefs = new Prefs(aContext);
            prefs.setNextScheduledUpdate(aNextRunTimeMs);
        }
        else {
            log.info(aContext.getPackageName() + " is disabled.  Update not scheduled.");
        }
    }

    //
    // Manage update listeners
    //

    /**
     * Reference to the set of registered update listeners
     */
    private static HashSet<FeedUpdateListener> sUpdateRegistrations = new HashSet<FeedUpdateListener>();

    public static void addUpdateListener(FeedUpdateListener aListener) {
        synchronized (sUpdateRegistrations) {
            sUpdateRegistrations.add(aListener);
        }
    }

    public static void removeUpdateListener(FeedUpdateListener aListener) {
        synchronized (sUpdateRegistrations) {
            sUpdateRegistrations.remove(aListener);
        }
    }

    private static Charset sCharset;
    /**
     * Lazily resolved and cached. If UTF-8 cannot be loaded it falls back to the platform default.
     * The check is not synchronized, so two threads may both resolve it, which is harmless since
     * they get the same value.
     */
    private static Charset getCharset() {
        // Locate character set
        if (sCharset == null) {
            try {
                sCharset = Charset.forName("UTF-8");
            }
            catch (Throwable any) {
                log.error("Cannot load UTF-8 charset", any);
                sCharset = Charset.defaultCharset();
            }
        }
        return sCharset;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The Handler is created here and not in onHandleIntent because onHandleIntent runs on a
        // worker thread. The Handler must bind to the thread that calls onStartCommand so posted
        // callbacks run there.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Test an update result for errors.
     * @param xml The error message returned by an update.
     * @return True when an error should be reported. False otherwise.
     */
    private boolean isContentError(String xml) {
        return Util.isNonEmptyString(xml);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (!ZoneApplication.isEnabled(true)) {
            log.info(getPackageName() + " is disabled.  Update will not run.");
            return;
        }

        // Extract parameters from intent
        boolean manual = intent.getBooleanExtra("com.evdaro.extra.MANUAL_UPDATE", false);

        final Prefs prefs = new Prefs(this);

        boolean cleanDB = intent.getBooleanExtra("com.evdaro.extra.CLEAR_DB", false);
        // Clearing resets DbInit first, so this same run reloads built-in content if that is
        // enabled. The database file path is read before close because getReadableDatabase needs
        // an open helper.
        if ( cleanDB ) {
            prefs.setDbInit(false);
            ContentDB db = null;
            // Failures are only logged. The remote update below still runs after a failed clean.
            try {
                db = new ContentDB(this);
                db.cleanContent();
                File dbFile = new File(db.getReadableDatabase().getPath());
                if (db != null) {
                    db.close();
                }
                dbFile.delete();
            } catch (Throwable any) {
                // Assume db has not been initialized
                log.error("Cleaning content", any);
            }
        }

        int source = UNKNOWN_SOURCE;
        try {
            // load built in data if it hasn't already been loaded
            boolean showBuiltinContent = false;
            // Built-in content is parsed only before the first successful update has set DbInit,
            // and only when the app has opted in with setHasInitialLocalContent. The remote update
            // still runs right after it in the same pass.
            if (!prefs.isDbInitialized() && sInitialLocalContent) {
                // use local content for initial content
                showBuiltinContent = true;
            }
            if (showBuiltinContent) {
                source = LOCAL_RESOURCE;
                // A built-in parse error is only logged and does not stop the remote update. The
                // source is overwritten with REMOTE_SERVER just below, so listeners only ever see
                // the remote source for a normal run.
                String error = performUpdate(LOCAL_RESOURCE);
                if (isContentError(error)) {
                    log.error("Content update error from built-in: " + error);
                }
            }

            // get update from server
            final String error;
            // No retry is scheduled when the update is skipped due to low battery
            boolean mNotify = true;
            source = REMOTE_SERVER;
            if (manual) {
                error = performUpdate(REMOTE_SERVER);
            } else {
                //Only update when the battery level is above 10% or the device is in charge,
                if ((PhoneUtil.getBatteryLevelPct(getApplicationContext()) > 0.1f) || PhoneUtil.isPhoneCharging(getApplicationContext())) {
                    error = performUpdate(REMOTE_SERVER);
                } else {
                    error = getApplicationContext().getString(R.string.content_not_updated_due_to_battery_low);
                    mNotify = false;
                    log.error("Content Not auto updated due to low battery level, will retry next time ");
                }
            }

            // A failure schedules a retry after the retry interval but leaves last-update
            // untouched. Only success, or a battery skip, resets the clock for the regular
            // interval.
            if (isContentError(error) && mNotify) {
                // schedule retry
                long retry_interval = prefs.getRetryInterval(DEFAULT_RETRY_INTERVAL);
                long next_run = System.currentTimeMillis() + retry_interval;
                log.error("Content update error, retrying in " + retry_interval + " ms at " + next_run + ": " + error);
                scheduleUpdate(getApplicationContext(), next_run);
            } else {
                // schedule the next update
                prefs.setDbInit(true);
                prefs.setLastUpdate(System.currentTimeMillis());
                scheduleUpdate(getApplicationContext(), false);
                // A Thread can only be started once, so each run gets a new one; the isAlive check
                // stops a second download while one is running.
                if (Utils.isZone5Sprint() && (mDownloadthread == null || !mDownloadthread.isAlive())) {
                    mDownloadthread = new Thread(mDownloadTask);
                    mDownloadthread.start();
                }

            }

            final String errMsgToReport = error;
            final int sourceToReport = source;

            // Notify observers of the update result

            if (mHandler != null) {
                // Listener callbacks and the toast run on the Handler created in onStartCommand,
                // which is bound to the thread that called onStartCommand rather than the
                // IntentService worker. That way callbacks reach listeners on that thread instead
                // of on the background thread running onHandleIntent.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = FeedUpdateService.this;
                        // Report details of failed update
                        if (Util.isNonEmptyString(errMsgToReport)) {
                            String errMsg = context.getString(R.string.content_update_error);
                            if (manual) {
                                Messaging.showToast(context, errMsg);
                            }
                            if (prefs.showErrorDetails()) {
                                errMsg += errMsgToReport;
                            }
                            notifyUpdateFailed(manual, sourceToReport, errMsg);
                        } else {
                            // flag the need to display a update done toast
                            sShowUpdateToast = true;

                            // Notify observers of successful update
                            // Copy the listener list so that we do not hold
                            // lock on it while making callbacks
                            LinkedList<FeedUpdateListener> listeners = new LinkedList<FeedUpdateListener>();
                            synchronized (sUpdateRegistrations) {
                                for (FeedUpdateListener listener: sUpdateRegistrations) {
                                    listeners.add(listener);
                                }
                            }
                            for (FeedUpdateListener l: listeners) {
                                try {
                                    l.onFeedUpdate(manual, sourceToReport);
                                }
                                catch (Exception ex) {
                                    log.error("Error notifying of feed update", ex);
                                }
                            }
                            sShowUpdateToast = false;
                        }
                    }
                });
                // Purging runs on the worker thread right after posting, so it may finish before
                // listeners are notified.
                postProcessFeedUpdateService();
            } else {
                notifyUpdateFailed(manual, source, "Update Service Handler is null");
                log.error("Update Service Handler is null");
            }
        } catch (Exception ex) {
            notifyUpdateFailed(manual, source, "Caught exception in FeedUpdateService");
            log.error("Caught exception in FeedUpdateService", ex);
            return;
        }
    } // end onHandleIntent


    /**
     * Does nothing when no content is loaded. Otherwise it removes expired images first, then any
     * image file no content image refers to.
     */
    private void postProcessFeedUpdateService() {

        if (CoreZone.getContent() != null) {
            // Purge from the local storage of images that are no longer in use
            purgeExpiredImages(CoreZone.getContent());
            purgeUnusedImages(getApplicationContext());
        }
    }


    private void purgeUnusedImages(Context context) {
        // Only names containing .png or .jpg are candidates, so other files in the folder are
        // never deleted.
        final File sourceFolder = context.getDir("imageFiles", Context.MODE_PRIVATE);
        Set<String> imgToDelete = new HashSet();
        List<String> fileNamesInUse = getImageFileNamesInUse();

        if (sourceFolder != null && sourceFolder.isDirectory()) {

            for (String fileName : sourceFolder.list()) {
                if (fileName != null
                        && (fileName.contains(".png") || fileName.contains(".jpg"))) {
                    if (!fileNamesInUse.contains(fileName)) {
                        imgToDelete.add(fileName);
                    }
                }
            }
        }

        // delete the images
        if (imgToDelete.size() > 0) {
            ImageFileProvider.delete(getApplicationContext(), imgToDelete.toArray(new String[imgToDelete.size()]));
        }

    }

    private List<String> getImageFileNamesInUse() {
        // The caller has already checked that content is non-null, which this method depends on.
        Content content = CoreZone.getContent();
        Collection<Image> images = (Collection) content.getCachedImages();
        List<String> imageFileNames = new ArrayList();

        // Matches by the last path segment of each cached image URL. Two URLs ending in the same
        // file name share one file and keep it alive together.
        for (Image image : images) {
            imageFileNames.add(image.getImageUrl().substring(image.getImageUrl().lastIndexOf("/") + 1));
        }
        return imageFileNames;
    }

    private void notifyUpdateFailed(boolean manual, int source, String errorMessage) {
        // Notify observers of failed update
        // Copy the listener list so that we do not hold
        // lock on it while making callbacks
        LinkedList<FeedUpdateListener> listeners = new LinkedList<FeedUpdateListener>();
        synchronized (sUpdateRegistrations) {
            for (FeedUpdateListener listener: sUpdateRegistrations) {
                listeners.add(listener);
            }
        }
        for (FeedUpdateListener l: listeners) {
            try {
                l.onFeedUpdateError(manual, source, errorMessage);
            }
            catch (Exception ex) {
                log.error("Error notifying of feed update", ex);
            }
        }
    }

    /**
     * This runs a series of parsers and assigns the parsed results to the application.
     * @param source REMOTE_SERVER for up to date content from remote server, LOCAL_RESOURCE for built in content,
     *               this can be used in case the web server can't be contacted.
     * @return An error message, or null when the update succeeded.
     */
    protected String performUpdate(int source) {
        log.warn("UpdateService.performUpdate(): start running");

        String errorMsg = null;

        try {
            // Handle update based on source
            Prefs prefs = new Prefs(this);
            switch (source) {
                case REMOTE_SERVER:
                    // send request, receive xml response and parse
                    String url = prefs.getBaseUrl();
                    // The test flag is added before any https to http switch. The switch replaces
                    // every "https:" in the URL.
                    if (prefs.isTestContent()) {
                        url = Util.appendToUrl(url, "test=true");
                    }
                    if (prefs.useHttpForFeed()) {
                        url = url.replace("https:", "http:");
                    }
                    downloadContent(url);
                    break;

                case LOCAL_RESOURCE:
                    // parse local file
                    loadLocalContent(R.xml.builtin_data);
                    break;

                default:
                    log.error("Invalid source for performUpdate(" + source + ")");
            }
        }
        catch (Exception ex) {
            // Catch and LOG any errors, this way the UI won't be affected if there is an error in the performUpdate
            log.error("FeedUpdateService.performUpdate(): Error performing update...", ex);
            // Assign error message to return result
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("Exception: ");
            if (ex != null) {
                errMsg.append(ex.toString());
            } else {
                errMsg.append(ex);
            }
            errorMsg = errMsg.toString();
        }
        finally {
            log.debug("FeedUpdateService finished update");
        }

        return errorMsg;
    }

    /**
     * Load content from local file.
     * This is used as the initial content for the app.
     * @throws Exception
     */
    protected void loadLocalContent(int resource) throws Exception {
        // dump the xml to the log
        String xmlFile = getResources().getString(resource);
        log.debug("Local XML content: " + xmlFile);
        log.debug("MCC: " + getResources().getConfiguration().mcc + ", MNC: " + getResources().getConfiguration().mnc);

        XmlPullParser parser = getResources().getXml(resource);
        FeedParser feedParser = new FeedParser(getApplicationContext());
        feedParser.parse(parser);
    }

    /**
     * Client for downloading a new copy of the content.
     * @param url The URL to use for requesting the content XML data.
     * @throws Exception
     */
    protected void downloadContent(String url) throws Exception {

        Log.d("DOWNLOADING CONTENT", "form URL "+url);

        FeedParser feedParser = new FeedParser(getApplicationContext());
        String xmlResults = null;

        try {
            //
            // Send update request to server
            //

            String postData = feedParser.createXmlRequest();
            // The request is encoded in UTF-8 if available and saved before sending, so it is on
            // disk even when the request fails.
            byte[] postBytes = postData.getBytes(getCharset());

            // Save request for debugging. This is placed here so that the request can be saved even when there are errors.
            saveLocalFile(getApplicationContext(), REQUEST_FILENAME, postBytes);

            String oldVersion = null;

            Content oldContent = CoreZone.getContent();
            if (oldContent != null) {
                oldVersion = oldContent.getVersion();
            }

            // Send XML post data to server and get results
            HttpURLConnection conn = null;
            try {
                log.debug("Update Service Request: " + url);
                log.debug("Update Service Request: " + postData);
                // The timeout is set on the shared helper, so it applies to later requests made
                // through it as well.
                HTTPRequestHelper.setRequestTimeout(25);
                conn = HTTPRequestHelper.preparePostRequest(url);
                HTTPRequestHelper.writePostData(conn, postBytes);

                int responseCode = conn.getResponseCode();
                // Any status other than 200, including other 2xx codes, is treated as failure.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new Exception("HTTP protocol error: " + responseCode);
                }

                if (DeveloperUtils.isDebugEnabled()) {
                    log.debug("Encoding: " + conn.getContentEncoding());
                    Map<String, List<String>> fields = conn.getHeaderFields();
                    for (Map.Entry<String, List<String>> entry: fields.entrySet()) {
                        for (String value: entry.getValue()) {
                            log.debug("Header: " + entry.getKey() + ": " + value);
                        }
                    }
                }

                byte[] data = HTTPRequestHelper.readResult(conn);
                xmlResults = new String(data, "UTF-8");

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            log.debug("Update Service Request: " + url);
            log.debug("Update Service Response: " + xmlResults);

            if (xmlResults == null) {
                log.error("FeedUpdateService: xml results are null");
                throw new Exception("Null result");
            } else if (xmlResults.startsWith("HTTP protocol error: ")) {
                throw new Exception(xmlResults);
            }

            // The request is acknowledged as accepted before parsing. A parse failure after this
            // point still counts as an accepted request.
            feedParser.xmlRequestAccepted();


            //
            // Parse content XML
            //
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlResults));
            feedParser.parse(parser);

            // RECENT is written after every successful parse. CONTENT is written only when the
            // parsed version differs from the one before, or there was none.
            saveLocalFile(getApplicationContext(), RECENT_FILENAME, xmlResults);

            Content newContent = CoreZone.getContent();
            if (newContent != null) {
                if ((oldVersion == null) || !oldVersion.equals(newContent.getVersion())) {
                    saveLocalFile(getApplicationContext(), CONTENT_FILENAME, xmlResults);
                }
            }

        }
        finally {
            // Runs on every exit, including a failed HTTP call or parse.
            feedParser.updateFinished();
        }
    }

    /**
     * Remove expired images from local storage.
     * @param content The feed content.
     */
    private void purgeExpiredImages(Content content) {

        Set<String> imgToDelete = new HashSet();

        HashMap<String, Long> pageVisitDates = ReportingDBContentProvider.getClickPages(getApplicationContext());

        // Only pages that appear in the click records are looked at, and pages missing from the
        // current content are skipped.
        for (String pageId : pageVisitDates.keySet()) {
            boolean imgNeedToKeep = false;
            Page currentPage = content.getPage(pageId);

            if (currentPage != null) {
                int lastModifiedAllowedInDays = currentPage.getLastModifiedDaysAllowed();
                // A positive limit keeps images only if the page was visited within that many
                // days. For example, 3 days gives a cutoff of now minus 259,200,000 ms. A negative
                // limit always keeps them. Zero always purges them.
                if (lastModifiedAllowedInDays > 0) {
                    Date allowedLastModifiedDate = new Date(System.currentTimeMillis() - (lastModifiedAllowedInDays * 86400000L));
                    Date visitedDate = new Date((pageVisitDates.get(currentPage.getId()) == null ? 0 : pageVisitDates.get(currentPage.getId())));
                    imgNeedToKeep = allowedLastModifiedDate.before(visitedDate);
                } else if (lastModifiedAllowedInDays < 0) {
                    imgNeedToKeep = true;
                }

                if (!imgNeedToKeep) {
                    // add all the images in the page if the page was not visited within the allowed lastModifiedDays
                    if (currentPage.getItems() != null) {
                        for (Item item : currentPage.getItems()) {
                            // Items that open a page and res: images are never deleted. Only http:
                            // URLs are cut down to a file name, so an https URL is passed to
                            // delete as the full URL.
                            if (!"page".equals(item.getAction())
                                    && item.getImage() != null
                                    && item.getImage().getImageUrl() != null
                                    && !item.getImage().getImageUrl().contains("res:")) {
                                String imgUrl = item.getImage().getImageUrl();

                                if (imgUrl.contains("http:")) {
                                    imgUrl = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                                }
                                imgToDelete.add(imgUrl);
                                log.debug("delete images in page=" + currentPage.getId() + " Image Url="
                                        + item.getImage().getImageUrl());
                            }
                        }
                    }
                }
            }
        }

        // delete the images
        if (imgToDelete.size() > 0) {
            ImageFileProvider.delete(getApplicationContext(), imgToDelete.toArray(new String[imgToDelete.size()]));
        }
    }


    /**
     * Save XML version of downloaded content to a local file.
     * @param context
     * @param filename
     * @param xml
     */
    public static void saveLocalFile(Context context, String filename, String xml) {
        saveLocalFile(context, filename, xml.getBytes(getCharset()));
    }

    /**
     * Save XML version of downloaded content to a local file.
     * @param context
     * @param filename
     * @param xml
     */
    public static void saveLocalFile(Context context, String filename, byte[] xml) {
        try {
            long last_update_ms = System.currentTimeMillis();

            // The data is written first and the timestamp file second. Each file is replaced whole
            // in MODE_PRIVATE.
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            fos.write(xml);
            fos.close();

            // The timestamp file holds a readable date line followed by the raw milliseconds.
            PrintStream ps = new PrintStream(context.openFileOutput(filename + ".timestamp", Context.MODE_PRIVATE));
            ps.println(new Date(last_update_ms).toString());
            ps.println(last_update_ms);
            ps.close();
        }
        catch (Exception ex) {
            log.warn("Error saving file version of downloaded content.", ex);
            // Wrapped as unchecked, so downloadContent fails and performUpdate reports it as an
            // update error.
            throw new RuntimeException(ex); // unchecked
        }

    }

    public static void showUpdateToast(Context ctx) {
        // Shows the toast at most once per flag set. The flag is static and is not saved, so it is
        // lost when the process ends.
        if (sShowUpdateToast) {
            // Display and cancel toast not to display when app is next restarted
            sShowUpdateToast = false;
            Messaging.showToast(ctx, ctx.getString(R.string.content_updated));
        }
    }

    public static void showErrorDialog(Context ctx, String errMsg) {
        String title = ctx.getString(R.string.content_update_error_title);
        // any string can be used as a message
        String msg = errMsg;
        String ok = ctx.getResources().getString(R.string.button_ok);
        Messaging.showDialog(ctx, title, msg, true, null, ok, null,
                new Messaging.MessagingInterface() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutralClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }


    //
    // Refresh Handler
    //

    /**
     * This class is used to implement the refresh handler for the service.
     */
    public static class RefreshHandler implements RefreshAction.Handler {

        @Override
        public String getName() {
            return "FeedUpdateService";
        }

        @Override
        public void refresh(Context context, Runnable callback) {

            if (callback != null) {
                FeedUpdateListener listener = new FeedUpdateListener() {
                    @Override
                    public boolean onFeedUpdateError(boolean manual, int source, String aErrMsg) {
                        callback.run();
                        FeedUpdateService.removeUpdateListener(this);
                        return false;
                    }

                    @Override
                    public void onFeedUpdate(boolean manual, int source) {
                        callback.run();
                        FeedUpdateService.removeUpdateListener(this);
                    }
                };
                FeedUpdateService.addUpdateListener(listener);
            }

            // This always starts a manual update, so it skips the battery check and shows an error
            // toast on failure.
            startUpdateService(context, true);
        }
    }


    Thread mDownloadthread;
    final Runnable mDownloadTask = new Runnable() {
        @Override
        public void run() {
            Content content = CoreZone.getContent();
            Page funCachedPage = null;
            if (content != null && ((funCachedPage = content.getPage("funCachedTiles")) != null)) {
                // Strips a trailing double slash down to one.
                String baseUrl = Image.getBaseUrl().replaceAll("//$", "/");
                HttpClient client = new HttpClient();
                Bitmap bm = null;
                for (Item i : funCachedPage.getItems()) {
                    //skip downloading if we have the image file locally
                    if (ContentDB.getImageFromFile(getApplicationContext(), i.getImage().getImageUrl()) == null) {
                        if ((bm = client.getPhotoBitmap(baseUrl, i.getImage().getImageUrl(), getApplicationContext())) != null) {
                            Image image = new Image(i.getImage().getImageUrl());
                            image.setBitmap(bm);
                            ContentDB.writeImageToFile(getApplicationContext(), i.getImage());
                            ImageManager.saveImage(i.getImage().getImageUrl(), bm);
                        }
                    }
                }
            }
        }
    };


}
