/*
 * Drives a home-screen widget that shows one TV item and one music item, each with an image, plus
 * side buttons that open further content pages. Widget state lives in static fields shared by the
 * provider, the update service and a background task. onUpdate or the refresh button starts
 * EzMeUpdateService. When online, the service runs EzMeUpdater to fetch both feeds, reconcile them
 * with SharedPreferences by comparing keys, download changed images and load bitmaps; offline, it
 * restores the saved values directly. checkImages then calls buildUpdate for the full layout when
 * both bitmaps exist, or runWidget for the bare refresh-only layout.
 */
package com.evdaro.zone.lib.entertainment.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.evdaro.zone.lib.core.LaunchFunAndGames;
import com.evdaro.zone.lib.core.ReportableActivity;
import com.evdaro.zone.lib.core.ReportableAppWidgetProvider;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.data.EntertainMeInfo;
import com.evdaro.zone.lib.data.EntertainMeSideInfo;
import com.evdaro.zone.lib.data.EntertainMeWidgetData;
import com.evdaro.zone.sprint.dev.R;

import org.apache.log4j.Logger;

public class EzAppWidgetProvider extends ReportableAppWidgetProvider {

    /**
     * Name of the private SharedPreferences file that holds the last accepted URIs, image sources
     * and keys between updates.
     */
    private static final String ENT_WIDGET_SHARED = "ent_me_widget";

    /**
     * Keys from the latest feed, compared with stored keys to decide whether each slot takes new
     * content; t and m are the main TV and music items, and 1 and 2 are their side buttons.
     */
    static long t1Key;
    static long t2Key;
    static long m1Key;
    static long m2Key;
    static long tKey;
    static long mKey;
    /**
     * Content URIs and image source URLs in use; restoreWidget fills them from preferences with
     * the default "no", and EzMeUpdater fills them from the feed or the stored values.
     */
    static String mUri;
    static String eUri;
    static String mSrc;
    static String eSrc;
    static String t1Uri;
    static String t2Uri;
    static String m1Uri;
    static String m2Uri;
    /**
     * Decoded images for the main music and TV items; buildUpdate is reached only when both are
     * non-null.
     */
    static Bitmap eMusic;
    static Bitmap eTV;
    /**
     * Application context shared by the static methods and the task; it must be set before
     * buildUpdate, loadBitmaps or EzMeUpdater run, which onUpdate, runWidget and onStartCommand
     * each do.
     */
    static Context mContext;
    static Logger log = Logger.getLogger(EzAppWidgetProvider.class);
    /**
     * Widget view set reused across calls; onPreExecute changes it in place, so it must exist
     * before the task starts.
     */
    static RemoteViews rView = null;
    static ComponentName thisWidget = null;
    static AppWidgetManager manager;
    /**
     * Feed URLs read from string resources; onStartCommand passes the TV URL first and the music
     * URL second to EzMeUpdater.
     */
    static String musicWidgetUrl = null;
    static String tvWidgetUrl = null;

    public EzAppWidgetProvider() {
        // Do nothing
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Holds the application context rather than the receiver's so the statics stay usable
        // after this broadcast ends.
        mContext = context.getApplicationContext();
        rView = new RemoteViews(mContext.getPackageName(), R.layout.ent_widget_layout);
        musicWidgetUrl = context.getResources().getString(R.string.music_widget_link);
        tvWidgetUrl = context.getResources().getString(R.string.tv_widget_link);
        // Hands the slow work to a service, since network access is not allowed on the receiver's
        // main thread.
        mContext.startService(new Intent(mContext, EzMeUpdateService.class));
    }

    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    /**
     * Shows the fallback state: all content areas and the progress layout hidden, with only the
     * refresh control wired to EzMeUpdateService so the user can retry.
     */
    public static void runWidget(Context context) {

        mContext = context.getApplicationContext();
        thisWidget = new ComponentName(mContext, EzAppWidgetProvider.class);
        rView = new RemoteViews(mContext.getPackageName(), R.layout.ent_widget_layout);
        rView.setViewVisibility(R.id.btn_ent_widget_ez, View.INVISIBLE);
        rView.setViewVisibility(R.id.tv_episode, View.INVISIBLE);
        rView.setViewVisibility(R.id.zone_music_include, View.INVISIBLE);
        rView.setViewVisibility(R.id.pb_ezme_layout, View.INVISIBLE);
        Intent widgetUpdateIntent = new Intent(context, EzMeUpdateService.class);
        // Request code 0 with flags 0 reuses any matching existing PendingIntent, so every refresh
        // click targets the same service start.
        PendingIntent mUpdater = PendingIntent.getService(context, 0, widgetUpdateIntent, 0);
        rView.setOnClickPendingIntent(R.id.btn_refresh_con, mUpdater);
        manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, rView);

    }

    public static void buildUpdate(Context context) {
        // rView is recreated here so each update starts from a fresh set of actions. The content
        // areas and the refresh control are set up again on the new instance.
        rView = new RemoteViews(mContext.getPackageName(), R.layout.ent_widget_layout);
        rView.setViewVisibility(R.id.btn_ent_widget_ez, View.VISIBLE);
        rView.setViewVisibility(R.id.tv_episode, View.VISIBLE);
        rView.setViewVisibility(R.id.zone_music_include, View.VISIBLE);
        rView.setOnClickPendingIntent(R.id.btn_refresh_con, PendingIntent.getService(context, 0, new Intent(context, EzMeUpdateService.class), 0));
        thisWidget = new ComponentName(mContext, EzAppWidgetProvider.class);
        rView.setViewVisibility(R.id.pb_ezme_layout, View.INVISIBLE);
        // Both bitmaps are non-null here because checkImages only calls this method when eTV and
        // eMusic are both loaded.
        rView.setImageViewBitmap(R.id.iv_zone_music_album, eMusic);
        rView.setImageViewBitmap(R.id.iv_zone_episode, eTV);

        /*
         * Intents that open the main UI with the content page and the "source" extra
         */
        Intent tvMovie = new Intent(context, LaunchFunAndGames.class);
        tvMovie.putExtra("com.evdaro.extra.CONTENT_PAGE", t1Uri);
        tvMovie.putExtra("com.evdaro.extra.source", "ezme_widget");
        tvMovie.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        tvMovie.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent music = new Intent(context, LaunchFunAndGames.class);
        music.putExtra("com.evdaro.extra.CONTENT_PAGE", m1Uri);
        music.putExtra("com.evdaro.extra.source", "ezme_widget");
        music.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        music.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Each Params names a content type and a URI; Action builds the launch intent from it. The
        // TV and music main items use eUri and mUri, and the second side buttons use t2Uri and
        // m2Uri.
        Params paramsFree = new Params("sprint-music", mUri, null, null, null);
        Params premere = new Params("sprint-tv", eUri, null, null, null);
        Params shop = new Params("sprint-music", m2Uri, null, null, null);
        Params freeTv = new Params("sprint-tv", t2Uri, null, null, null);
        // This button opens a separate app by package name instead of an in-app content page.
        Params thirdParty = new Params("app", "com.shazam.android", null, null, null);
        Intent intentPremere = Action.instance().createIntent(context, premere);
        intentPremere.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentPremere.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent freeTrackIntent = Action.instance().createIntent(context, paramsFree);
        freeTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        freeTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intentShop = Action.instance().createIntent(context, shop);
        intentShop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentShop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intentFreetv = Action.instance().createIntent(context, freeTv);
        intentFreetv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentFreetv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intentThird = Action.instance().createIntent(context, thirdParty);
        intentThird.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentThird.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Each target intent is wrapped by ReportableActivity with a click ReportItem whose label
        // names the widget slot. toLowerCase on the URI assumes every URI field is non-null;
        // restoreWidget and EzMeUpdater both supply "no" as the fallback.
        Intent reportPremere = ReportableActivity.getReportableIntent(context, intentPremere, new ReportItem(6, "click", System.currentTimeMillis(), "entme_widget:episode", eUri.toLowerCase(), null));
        reportPremere.setData(Uri.parse("data://" + eUri.toLowerCase()));
        reportPremere.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        reportPremere.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent reportFreeTrack = ReportableActivity.getReportableIntent(context, freeTrackIntent, new ReportItem(6, "click", System.currentTimeMillis(), "entme_widget:song", mUri.toLowerCase(), null));
        reportFreeTrack.setData(Uri.parse("data://" + mUri.toLowerCase()));
        reportFreeTrack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        reportFreeTrack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent reportTvMovie = ReportableActivity.getReportableIntent(context, tvMovie, new ReportItem(6, "click", System.currentTimeMillis(), "entme_widget:button1", t1Uri.toLowerCase(), null));
        reportTvMovie.setData(Uri.parse("data://" + t1Uri.toLowerCase()));
        reportTvMovie.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        reportTvMovie.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent reportFreeTV = ReportableActivity.getReportableIntent(context, intentFreetv, new ReportItem(6, "click", System.currentTimeMillis(), "entme_widget:button2", t2Uri.toLowerCase(), null));
        reportFreeTV.setData(Uri.parse("data://" + t2Uri.toLowerCase()));
        reportFreeTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        reportFreeTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent reportMusic = ReportableActivity.getReportableIntent(context, music, new ReportItem(6, "click", System.currentTimeMillis(), "entme_widget:button3", m1Uri.toLowerCase(), null));
        reportMusic.setData(Uri.parse("data://" + m1Uri.toLowerCase()));
        reportMusic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        reportMusic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent reportShop = ReportableActivity.getReportableIntent(context, intentShop, new ReportItem(6, "click", System.currentTimeMillis(), "entme_widget:button4", m2Uri.toLowerCase(), null));
        reportShop.setData(Uri.parse("data://" + m2Uri.toLowerCase()));
        reportShop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        reportShop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent reportThirdParty = ReportableActivity.getReportableIntent(context, intentThird, new ReportItem(6, "click", System.currentTimeMillis(), "entme_widget:button5", "com.shazam.android", null));
        // Uses a fixed data URI because this button has no content URI to make it distinct.
        reportThirdParty.setData(Uri.parse("data://ezmethirdparty"));
        reportThirdParty.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        reportThirdParty.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // report timestamps and target pages follow this update.
        PendingIntent pendingPremere = PendingIntent.getActivity(context, 0, reportPremere, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingFreeTrack = PendingIntent.getActivity(context, 0, reportFreeTrack, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingTvMovie = PendingIntent.getActivity(context, 0, reportTvMovie, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingFree = PendingIntent.getActivity(context, 0, reportFreeTV, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingMusic = PendingIntent.getActivity(context, 0, reportMusic, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingShop = PendingIntent.getActivity(context, 0, reportShop, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingThird = PendingIntent.getActivity(context, 0, reportThirdParty, PendingIntent.FLAG_UPDATE_CURRENT);

        // The two mask views cover the main TV and music images so the whole image area acts as
        // one click target.
        rView.setOnClickPendingIntent(R.id.btn_tv_src_mask, pendingPremere);
        rView.setOnClickPendingIntent(R.id.btn_zone_music_album_mask, pendingFreeTrack);
        rView.setOnClickPendingIntent(R.id.btn_ezme_tv, pendingTvMovie);
        rView.setOnClickPendingIntent(R.id.btn_ezme_free_tv, pendingFree);
        rView.setOnClickPendingIntent(R.id.btn_ezme_music, pendingMusic);
        rView.setOnClickPendingIntent(R.id.btn_ezme_shop_music, pendingShop);
        rView.setOnClickPendingIntent(R.id.btn_ezme_3rd_party, pendingThird);

        // manager may still be null when buildUpdate is reached offline in a fresh process,
        // because onPreExecute is the other place it gets set.
        if (manager == null) {
            manager = AppWidgetManager.getInstance(context);
        }
        manager.updateAppWidget(thisWidget, rView);

    }

    /**
     * Reloads the last saved URIs and image sources into the statics; a missing entry becomes
     * "no". The keys and bitmaps are left untouched.
     */
    public static void restoreWidget(Context context) {
        SharedPreferences entMeWidgetPrefs = context.getSharedPreferences(ENT_WIDGET_SHARED, Context.MODE_PRIVATE);
        eUri = entMeWidgetPrefs.getString("ent_tv_uri", "no");
        eSrc = entMeWidgetPrefs.getString("ent_tv_src", "no");
        t1Uri = entMeWidgetPrefs.getString("ent_tv_sb1", "no");
        t2Uri = entMeWidgetPrefs.getString("ent_tv_sb2", "no");

        mUri = entMeWidgetPrefs.getString("ent_mu_uri", "no");
        mSrc = entMeWidgetPrefs.getString("ent_mu_src", "no");
        m1Uri = entMeWidgetPrefs.getString("ent_mu_sb1", "no");
        m2Uri = entMeWidgetPrefs.getString("ent_mu_sb2", "no");

    }

    /**
     * The music image is read only when the TV image loaded, so a missing TV file leaves eMusic as
     * it was; checkImages then sees eTV null and shows the fallback layout.
     */
    public static void loadBitmaps() {
        eTV = WidgetProviderUtil.loadBitmapFile("entme_tv_image", mContext.getApplicationContext());
        if (eTV != null) {
            eMusic = WidgetProviderUtil.loadBitmapFile("entme_music_image", mContext.getApplicationContext());
        }
    }

    /**
     * Chooses the full layout only when both images are in memory; otherwise it falls back to the
     * refresh-only view.
     */
    private static void checkImages() {

        if (eTV != null && eMusic != null) {
            buildUpdate(mContext);
        } else {
            runWidget(mContext);
        }

    }

    /**
     * Runs on a background thread: it fetches both feeds, reconciles each slot against
     * SharedPreferences, downloads changed images, saves the result and loads bitmaps;
     * onPostExecute then redraws the widget on the main thread.
     */
    public static class EzMeUpdater extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... params) {
            SharedPreferences entMeWidgetPrefs = mContext.getApplicationContext().getSharedPreferences(ENT_WIDGET_SHARED,
                    Context.MODE_PRIVATE);
            Editor widgetEdit = entMeWidgetPrefs.edit();

            // params[0] is the TV feed URL and params[1] the music feed URL, in the order
            // onStartCommand passes them; both load into the shared EntertainMeWidgetData
            // instance.
            EntertainMeWidgetData.loadFromUrl(mContext.getApplicationContext(), params[0]);
            EntertainMeWidgetData.loadFromUrl(mContext.getApplicationContext(), params[1]);

            // When no feed data is available, the saved values are used instead so the widget
            // still shows its last content.
            if (EntertainMeWidgetData.instance() != null) {
                // A stored key of -1 means no content has been accepted yet, so the first feed
                // with any other key takes new values.
                long tvkey = entMeWidgetPrefs.getLong("tkey", -1);
                long mukey = entMeWidgetPrefs.getLong("mkey", -1);
                long tsbKey1 = entMeWidgetPrefs.getLong("t1_key", -1);
                long tsbKey2 = entMeWidgetPrefs.getLong("t2_key", -1);
                long muKey1 = entMeWidgetPrefs.getLong("m1_key", -1);
                long muKey2 = entMeWidgetPrefs.getLong("m2_key", -1);
                log.debug("EzMeUpdater Shared Pref keys  TV " + tvkey + "Music = " + mukey + " TV Button = " + tsbKey1
                        + " TV Button2 = " + tsbKey2 + " Music Button " + muKey1 + " Music Button2 = " + muKey2);

                // Only the first entry of each info list is used.
                tKey = EntertainMeWidgetData.instance().getEZWidgetInfo().get(0).getTVKey();
                mKey = EntertainMeWidgetData.instance().getEZWidgetInfo().get(0).getMusicKey();
                t1Key = EntertainMeWidgetData.instance().getEZSideWidgetInfo().get(0).getTVS1Key();
                t2Key = EntertainMeWidgetData.instance().getEZSideWidgetInfo().get(0).getTVS2Key();
                m1Key = EntertainMeWidgetData.instance().getEZSideWidgetInfo().get(0).getMUS1Key();
                m2Key = EntertainMeWidgetData.instance().getEZSideWidgetInfo().get(0).getMUS2Key();
                log.debug("EzMeUpdater Instance keys  TV " + tKey + "music = " + mKey + " TV Button = " + t1Key + " TV Button2 = "
                        + t2Key + " Music Button " + m1Key + " Music Button2 = " + m2Key);

                // The new TV URI and image are taken only when the server key changed. If the
                // image download fails, the previous URI, source and key are restored so the text
                // and image stay paired and the next update retries the download.
                if (tvkey != tKey) {
                    eUri = EntertainMeWidgetData.instance().getEZWidgetInfo().get(0).getEntTVUri();
                    eSrc = EntertainMeWidgetData.instance().getEZWidgetInfo().get(0).getEntTVSrc();
                    tKey = EntertainMeWidgetData.instance().getEZWidgetInfo().get(0).getTVKey();
                    boolean check = WidgetProviderUtil.downloadImageFromURL(mContext.getApplicationContext(), eSrc, "entme_tv_image");
                    if (!check) {
                        eUri = entMeWidgetPrefs.getString("ent_tv_uri", "no");
                        eSrc = entMeWidgetPrefs.getString("ent_tv_src", "no");
                        tKey = tvkey;
                    }
                } else {
                    eUri = entMeWidgetPrefs.getString("ent_tv_uri", "no");
                    eSrc = entMeWidgetPrefs.getString("ent_tv_src", "no");
                }

                // Mirrors the TV branch: on a failed download the previous music URI and source
                // are reloaded and mKey is set back to the stored key. For example, with a stored
                // key of -1 and a feed key of 42, a failed download saves -1 again, so the next
                // run tries once more.
                if (mukey != mKey) {
                    mUri = EntertainMeWidgetData.instance().getEZWidgetInfo().get(0).getEntMusicUri();
                    mSrc = EntertainMeWidgetData.instance().getEZWidgetInfo().get(0).getEntMusicSrc();

                    // The image is written to the same file name that loadBitmaps later reads.
                    boolean check = WidgetProviderUtil.downloadImageFromURL(mContext.getApplicationContext(), mSrc, "entme_music_image");
                    if (!check) {
                        mUri = entMeWidgetPrefs.getString("ent_mu_uri", "no");
                        mSrc = entMeWidgetPrefs.getString("ent_mu_src", "no");
                        mKey = mukey;
                    }
                } else {
                    mUri = entMeWidgetPrefs.getString("ent_mu_uri", "no");
                    mSrc = entMeWidgetPrefs.getString("ent_mu_src", "no");
                }

                // Side buttons have no image, so a changed key is enough to take the new URI; an
                // unchanged key keeps the saved one.
                if (tsbKey1 != t1Key) {
                    t1Uri = EntertainMeWidgetData.instance().getEZSideWidgetInfo().get(0).getTVSb1Uri();
                } else {
                    t1Uri = entMeWidgetPrefs.getString("ent_tv_sb1", "no");
                }
                if (tsbKey2 != t2Key) {
                    t2Uri = EntertainMeWidgetData.instance().getEZSideWidgetInfo().get(0).getTVSb2Uri();
                } else {
                    t2Uri = entMeWidgetPrefs.getString("ent_tv_sb2", "no");
                }

                if (muKey1 != m1Key) {
                    m1Uri = EntertainMeWidgetData.instance().getEZSideWidgetInfo().get(0).getMUSb1Uri();
                } else {
                    m1Uri = entMeWidgetPrefs.getString("ent_mu_sb1", "no");
                }

                if (muKey2 != m2Key) {
                    m2Uri = EntertainMeWidgetData.instance().getEZSideWidgetInfo().get(0).getMUSb2Uri();
                } else {
                    m2Uri = entMeWidgetPrefs.getString("ent_mu_sb2", "no");
                }

                // Every slot is written back, whether it changed or not, so preferences always
                // hold the pairs that are currently on display.
                widgetEdit.putString("ent_tv_uri", eUri);
                widgetEdit.putString("ent_tv_src", eSrc);
                widgetEdit.putLong("tkey", tKey);

                widgetEdit.putString("ent_mu_uri", mUri);
                widgetEdit.putString("ent_mu_src", mSrc);
                widgetEdit.putLong("mkey", mKey);

                widgetEdit.putString("ent_tv_sb1", t1Uri);
                widgetEdit.putLong("t1_key", t1Key);
                widgetEdit.putString("ent_tv_sb2", t2Uri);
                widgetEdit.putLong("t2_key", t2Key);

                widgetEdit.putString("ent_mu_sb1", m1Uri);
                widgetEdit.putLong("m1_key", m1Key);
                widgetEdit.putString("ent_mu_sb2", m2Uri);
                widgetEdit.putLong("m2_key", m2Key);

                // commit writes synchronously, which is acceptable here because this runs off the
                // main thread.
                widgetEdit.commit();

            } else {
                // Without feed data, no keys or preferences change; only the saved URIs are
                // reloaded.
                EzAppWidgetProvider.restoreWidget(mContext.getApplicationContext());
            }
            // Bitmaps load from disk on both paths so onPostExecute can choose the layout from
            // what is in memory.
            EzAppWidgetProvider.loadBitmaps();
            return null;
        }

        /**
         * Runs on the main thread after doInBackground and either draws the full widget or the
         * refresh-only fallback.
         */
        protected void onPostExecute(Void result) {
            EzAppWidgetProvider.checkImages();
        }

        /**
         * Shows the progress layout on the main thread before the network work begins; buildUpdate
         * and runWidget hide it again afterwards.
         */
        protected void onPreExecute() {
            thisWidget = new ComponentName(mContext.getApplicationContext(), EzAppWidgetProvider.class);
            rView.setViewVisibility(R.id.btn_ent_widget_ez, View.VISIBLE);
            rView.setViewVisibility(R.id.tv_episode, View.VISIBLE);
            rView.setViewVisibility(R.id.zone_music_include, View.VISIBLE);
            rView.setViewVisibility(R.id.pb_ezme_layout, View.VISIBLE);

            manager = AppWidgetManager.getInstance(mContext.getApplicationContext());
            manager.updateAppWidget(thisWidget, rView);
        }
    }

    /**
     * Entry point for both onUpdate and the refresh button; it restores any static state the
     * process may have lost and then starts the update.
     */
    public static class EzMeUpdateService extends Service {

        public int onStartCommand(Intent intent, int flags, int startId) {
            // The refresh button may start this service after the process died, without onUpdate.
            mContext = getApplicationContext();
            if (rView == null) rView = new RemoteViews(getPackageName(), R.layout.ent_widget_layout);
            if (tvWidgetUrl == null) tvWidgetUrl = getString(R.string.tv_widget_link);
            if (musicWidgetUrl == null) musicWidgetUrl = getString(R.string.music_widget_link);

            // With no connection it skips the network and redraws from saved values and image
            // files.
            if (WidgetProviderUtil.checkConnection(getApplicationContext())) {
                new EzMeUpdater().execute(tvWidgetUrl, musicWidgetUrl);
            } else {
                EzAppWidgetProvider.restoreWidget(mContext.getApplicationContext());
                EzAppWidgetProvider.loadBitmaps();
                EzAppWidgetProvider.checkImages();
            }

            // START_NOT_STICKY stops the system from restarting the service on its own after it is
            // killed; the next start comes from onUpdate or a refresh click.
            return Service.START_NOT_STICKY;
        }

        /**
         * Returns null because the service is only started, never bound.
         */
        public IBinder onBind(Intent intent) {
            return null;
        }

    }

    /**
     * Report item sent when the widget is enabled, with the same widget prefix as the click
     * reports.
     */
    @Override
    protected ReportItem getEnabledReportItem() {
        return new ReportItem(6, "enabled", System.currentTimeMillis(), "entme_widget:enabled", null, null);
    }

    /**
     * Report item sent when the widget is deleted.
     */
    @Override
    protected ReportItem getDeletedReportItem() {
        return new ReportItem(6, "deleted", System.currentTimeMillis(), "entme_widget:deleted", null, null);
    }

}
