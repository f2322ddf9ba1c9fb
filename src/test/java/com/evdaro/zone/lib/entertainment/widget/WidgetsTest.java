package com.evdaro.zone.lib.entertainment.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evdaro.stub.StandInServer;
import com.evdaro.zone.lib.core.BootCompleteReceiver;
import com.evdaro.zone.lib.core.LaunchFunAndGames;
import com.evdaro.zone.lib.core.ReportableActivity;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDBContentProvider;
import com.evdaro.zone.sprint.dev.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Native graphics keeps the real pixels of decoded bitmaps, which shown() and served() compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetsTest.Host.class)
public class WidgetsTest {

    /** The home screen: Robolectric's widget host takes updates by widget id only; the widgets send theirs by provider. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Applies the views to every widget id of the provider, the way a home screen would.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * A new folder for each test, so a document or image a test changes does not reach the next
     * test.
     */
    @Rule
    public TemporaryFolder mData = new TemporaryFolder();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppWidgetManager mManager = AppWidgetManager.getInstance(mApp);
    private final ConnectivityManager mNet = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final List<Runnable> mBackground = new ArrayList<>();
    private StandInServer mServer;
    private String mBase;

    @Before
    public void setUp() throws Exception {
        // The stand-in serves a copy of its widget documents and images, which a test may change
        File img = new File(mData.getRoot(), "widget/img");
        img.mkdirs();
        // Paths are relative to the working directory, so the tests must run from the module root.
        for (String name : new String[] {"widget/tv.json", "widget/music.json"}) {
            Files.copy(new File("stubs/server/data", name).toPath(), new File(mData.getRoot(), name).toPath());
        }
        for (File f : new File("stubs/server/data/widget/img").listFiles()) {
            Files.copy(f.toPath(), new File(img, f.getName()).toPath());
        }
        mServer = new StandInServer(mData.getRoot());
        // Port 0 takes any free port, so the base URL is read only after start.
        mServer.start(0);
        mBase = mServer.getBaseUrl();
        // An update task's background part waits until view() runs it
        ShadowPausedAsyncTask.overrideExecutor(mBackground::add);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Puts a widget on the home screen: the host calls onUpdate, which starts the update service. */
    private int add(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        // Creating the widget has started the update service but not run it; runStartedService
        // runs it.
        int id = shadowOf(mManager).createWidget(provider, layout);
        runStartedService();
        return id;
    }

    /** The periodic update. */
    private void update(int id) throws Exception {
        // Calls onUpdate directly, as the host does on a periodic update, and then runs the
        // service that it starts.
        shadowOf(mManager).getAppWidgetProviderFor(id).onUpdate(mApp, mManager, new int[] {id});
        runStartedService();
    }

    @SuppressWarnings("unchecked")
    private void runStartedService() throws Exception {
        // The documents' address comes from resources (port 8089); the widgets keep it in statics
        TV4x2WidgetProvider.tvWidget = EzAppWidgetProvider.tvWidgetUrl = mBase + "/widget/tv.json";
        MusicAppWidgetProvider.widgetUrl = EzAppWidgetProvider.musicWidgetUrl = mBase + "/widget/music.json";
        // Takes the next started service; if onUpdate started none, this is null and the next line
        // throws.
        Intent intent = shadowOf(mApp).getNextStartedService();
        Robolectric.buildService((Class<Service>) Class.forName(intent.getComponent().getClassName()), intent)
                .create().startCommand(0, 1);
    }

    /** The widget once its update is done. */
    private View view(int id) {
        // The queued background parts run first on this thread; idling afterwards delivers their
        // results to the main thread, which updates the widget. Clearing keeps the next call from
        // running them twice.
        for (Runnable r : mBackground) r.run();
        mBackground.clear();
        ShadowLooper.idleMainLooper();
        return shadowOf(mManager).getViewFor(id);
    }

    /** The colour the image view shows. */
    private static int shown(View widget, int id) {
        // Images are told apart only by their top-left pixel, so test images must differ there.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    private int served(String image) throws Exception {
        try (InputStream in = new FileInputStream(new File(mData.getRoot(), "widget/img/" + image))) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    /**
     * Overwrites the served file, so the server gives image's content under the name as.
     */
    private void serve(String image, String as) throws Exception {
        Files.copy(new File(mData.getRoot(), "widget/img/" + image).toPath(),
                new File(mData.getRoot(), "widget/img/" + as).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private void edit(String doc, String from, String to) throws Exception {
        File f = new File(mData.getRoot(), "widget/" + doc);
        // Plain text replacement: if from is not found, the document is left unchanged without any
        // error.
        Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), "UTF-8").replace(from, to).getBytes("UTF-8"));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static ReportItem reportOf(Intent click) {
        // A widget click always goes through ReportableActivity, which carries the report and the
        // real target.
        assertEquals(ReportableActivity.class.getName(), click.getComponent().getClassName());
        return (ReportItem) click.getSerializableExtra(ReportableActivity.EXTRA_REPORT_ITEM);
    }

    /** The report with id in the reporting DB, once its thread wrote it. */
    private ReportItem report(String id) throws Exception {
        // The report is written on another thread; this polls up to 1000 times at 10 ms, about 10
        // s.
        for (int i = 0; i < 1000; i++, Thread.sleep(10)) {
            for (ReportItem ri : ReportingDBContentProvider.getReportItems(mApp)) {
                if (id.equals(ri.getId())) return ri;
            }
        }
        fail("no report " + id);
        // Never reached, since fail throws; the compiler still requires a return.
        return null;
    }

    @Test
    public void tvWidgetShowsProgressThenTheEpisodeAndSideButtons() throws Exception {
        int id = add(TV4x2WidgetProvider.class, R.layout.tv_widget_4x2_layout);
        // Read before view(), while the background part is still queued, so the progress bar still
        // shows.
        assertEquals(View.VISIBLE, shadowOf(mManager).getViewFor(id).findViewById(R.id.pb_tv_layout).getVisibility());

        View v = view(id);
        assertEquals(View.INVISIBLE, v.findViewById(R.id.pb_tv_layout).getVisibility());
        assertEquals(served("tv_episode.png"), shown(v, R.id.iv_zone_episode));
        assertEquals(served("tv_page.png"), shown(v, R.id.btn_zone_tv_movies));
        assertEquals(served("tv_free.png"), shown(v, R.id.btn_free_tv));
        assertEquals(served("tv_movies.png"), shown(v, R.id.btn_featured_movies));
    }

    @Test
    public void musicWidgetShowsTheSongWithTitleAndArtist() throws Exception {
        View v = view(add(MusicAppWidgetProvider.class, R.layout.music_widget_layout));
        assertEquals("Paper Boats", text(v, R.id.tv_zone_music_song));
        assertEquals("The Lanterns", text(v, R.id.tv_zone_music_artist));
        assertEquals(served("song.png"), shown(v, R.id.iv_zone_music_album));
        assertEquals(served("music_page.png"), shown(v, R.id.iv_zone_music));
        assertEquals(served("tag.png"), shown(v, R.id.iv_zone_third_party_two));
    }

    @Test
    public void entertainMeWidgetShowsTheEpisodeAndTheSong() throws Exception {
        View v = view(add(EzAppWidgetProvider.class, R.layout.ent_widget_layout));
        assertEquals(served("tv_episode.png"), shown(v, R.id.iv_zone_episode));
        assertEquals(served("song.png"), shown(v, R.id.iv_zone_music_album));
    }

    @Test
    public void onlyAChangedKeyDownloadsItsImage() throws Exception {
        int id = add(TV4x2WidgetProvider.class, R.layout.tv_widget_4x2_layout);
        view(id);
        // Read before serve() overwrites the file.
        int episode = served("tv_episode.png");
        serve("song.png", "tv_episode.png");
        serve("song.png", "tv_page.png");
        // Only the page image's key changes. The episode file now holds a different image, but its
        // key is the same, so the episode must keep the old one.
        edit("tv.json", "tv_page.png\", \"key\": 1", "tv_page.png\", \"key\": 2");

        update(id);
        View v = view(id);
        assertEquals(episode, shown(v, R.id.iv_zone_episode));
        assertEquals(served("song.png"), shown(v, R.id.btn_zone_tv_movies));
    }

    @Test
    public void aFailedDownloadIsRetriedAtTheNextUpdate() throws Exception {
        int id = add(MusicAppWidgetProvider.class, R.layout.music_widget_layout);
        view(id);
        // A new song whose image the server can't give yet
        edit("music.json", "song.png\", \"key\": 1", "next.png\", \"key\": 2");
        update(id);
        view(id);

        // The key stays 2 both times, so only the earlier failure can make this update download
        // the image again.
        serve("radio.png", "next.png");
        update(id);
        assertEquals(served("radio.png"), shown(view(id), R.id.iv_zone_music_album));
    }

    @Test
    public void offlineANewWidgetShowsWhatWasKept() throws Exception {
        view(add(MusicAppWidgetProvider.class, R.layout.music_widget_layout));
        // With the server stopped and no network, the second widget can only use what the first
        // one kept.
        mServer.stop();
        shadowOf(mNet).setActiveNetworkInfo(null);

        View v = view(add(MusicAppWidgetProvider.class, R.layout.music_widget_layout));
        assertEquals("Paper Boats", text(v, R.id.tv_zone_music_song));
        assertEquals(served("song.png"), shown(v, R.id.iv_zone_music_album));
    }

    @Test
    public void aDocumentWithoutAllSideButtonsKeepsWhatWasShown() throws Exception {
        int id = add(MusicAppWidgetProvider.class, R.layout.music_widget_layout);
        view(id);
        // Renaming the key leaves the document without side button 1, so the whole document is
        // ignored.
        edit("music.json", "\"sidebutton1\"", "\"unknown\"");
        update(id);
        View v = view(id);
        assertEquals("Paper Boats", text(v, R.id.tv_zone_music_song));
        assertEquals(served("music_page.png"), shown(v, R.id.iv_zone_music));
    }

    @Test
    public void withTheEpisodeImageGoneOnlyRefreshIsShown() throws Exception {
        view(add(TV4x2WidgetProvider.class, R.layout.tv_widget_4x2_layout));
        // Removes the kept episode image, so the offline widget has nothing to show but refresh.
        new File(mApp.getCacheDir(), "tv_episode").delete();
        shadowOf(mNet).setActiveNetworkInfo(null);

        View v = view(add(TV4x2WidgetProvider.class, R.layout.tv_widget_4x2_layout));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.tv_episode).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.tv_sidebar1_layout).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_refresh_con).getVisibility());
    }

    @Test
    public void refreshWorksAfterTheProcessDied() throws Exception {
        // Kept so the network can be restored after the offline add.
        NetworkInfo network = mNet.getActiveNetworkInfo();
        shadowOf(mNet).setActiveNetworkInfo(null);
        int id = add(TV4x2WidgetProvider.class, R.layout.tv_widget_4x2_layout);
        View v = view(id);
        assertEquals(View.INVISIBLE, v.findViewById(R.id.tv_episode).getVisibility());

        shadowOf(mNet).setActiveNetworkInfo(network);
        // What onUpdate set is gone with the process
        TV4x2WidgetProvider.views = null;
        TV4x2WidgetProvider.mContext = null;
        v.findViewById(R.id.btn_refresh_con).performClick();
        runStartedService();
        v = view(id);
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_episode).getVisibility());
        assertEquals(served("tv_episode.png"), shown(v, R.id.iv_zone_episode));
    }

    @Test
    public void aClickIsReportedThenOpensItsTarget() throws Exception {
        View v = view(add(TV4x2WidgetProvider.class, R.layout.tv_widget_4x2_layout));
        // masks and ids pair by index; the first is the episode and the rest are the side buttons
        // in order.
        int[] masks = {R.id.btn_tv_src_mask, R.id.btn_tv_movies_mask, R.id.btn_free_tv_mask, R.id.btn_featured_movies_mask};
        String[] ids = {"tv_widget:episode", "tv_widget:button1", "tv_widget:button2", "tv_widget:button3"};
        List<Intent> clicks = new ArrayList<>();
        for (int i = 0; i < masks.length; i++) {
            v.findViewById(masks[i]).performClick();
            clicks.add(shadowOf(mApp).getNextStartedActivity());
            assertEquals(ids[i], reportOf(clicks.get(i)).getId());
        }
        Intent episode = clicks.get(0).getParcelableExtra(ReportableActivity.EXTRA_TARGET_INTENT);
        // filterEquals compares action, data, type, class and categories, not extras.
        assertTrue(episode.filterEquals(Action.instance().createIntent(mApp,
                new Params("sprint-tv", "sprinttv://vod/2201004", null, null, null))));

        // Creating the activity opens the real target and writes the report.
        Robolectric.buildActivity(ReportableActivity.class, clicks.get(1)).create();
        Intent page = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LaunchFunAndGames.class.getName(), page.getComponent().getClassName());
        assertEquals("zone_ent_tv", page.getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
        assertEquals("zone_ent_tv", report("tv_widget:button1").getData());
    }

    @Test
    public void enablingAndDeletingAreReported() throws Exception {
        int id = shadowOf(mManager).createWidget(EzAppWidgetProvider.class, R.layout.ent_widget_layout);
        shadowOf(mManager).getAppWidgetProviderFor(id).onReceive(mApp,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals("enabled", report("entme_widget:enabled").getAction());
        assertEquals("deleted", report("entme_widget:deleted").getAction());
    }

    @Test
    public void atBootTheWidgetsAreEnabledAsIsWidgetSays() {
        PackageManager pm = mApp.getPackageManager();
        ComponentName[] widgets = {new ComponentName(mApp, EzAppWidgetProvider.class),
                new ComponentName(mApp, MusicAppWidgetProvider.class), new ComponentName(mApp, TV4x2WidgetProvider.class)};
        // Disabled first, so the check below shows that the boot receiver enabled them.
        for (ComponentName c : widgets) pm.setComponentEnabledSetting(c, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        new BootCompleteReceiver().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The expectation holds only while isWidget is true for this build's resources.
        assertTrue(mApp.getResources().getBoolean(R.bool.isWidget));
        for (ComponentName c : widgets) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(c));
        }
    }
}
