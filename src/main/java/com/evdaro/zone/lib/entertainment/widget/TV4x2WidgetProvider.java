/*
 * Keeps a 4x2 home-screen widget showing one featured episode image and three sidebar buttons,
 * each opening content and logging a click report. onUpdate or the refresh button starts
 * TvUpdateService. When online it runs VideoUpdater, which fetches the feed, downloads changed
 * images, saves text fields to SharedPreferences and loads the bitmaps from disk. When offline it
 * restores the saved text and loads the bitmaps directly. Both paths end in checkImages, which
 * draws the full layout when all four bitmaps exist and the refresh-only placeholder otherwise.
 * All parts share state only through the static fields below, so these steps must run in this
 * order within one process.
 */
package com.evdaro.zone.lib.entertainment.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.evdaro.zone.lib.data.SidebarInfo;
import com.evdaro.zone.lib.data.TVWidgetData;
import com.evdaro.zone.lib.data.TVWidgetInfo;
import com.evdaro.zone.sprint.dev.R;

import org.apache.log4j.Logger;

public class TV4x2WidgetProvider extends ReportableAppWidgetProvider {

	static Logger log = Logger.getLogger(TV4x2WidgetProvider.class);
	/**
	 * SharedPreferences file holding episode, uri, src and key, plus sb1 to sb3 _uri, _src and
	 * _key. restoreWidget and doInBackground read it; only doInBackground writes it.
	 */
	private static final String TV_WIDGET_SHARED = "tv_widget";
	/**
	 * Feed address read from a string resource by onUpdate or onStartCommand, and passed as
	 * VideoUpdater's single parameter.
	 */
	static String tvWidget = null;
	static Context mContext;
	static AppWidgetManager manager;
	/**
	 * Shared RemoteViews: onPreExecute edits it in place, while runWidget and buildUpdate replace
	 * it with a new instance before pushing.
	 */
	static RemoteViews views = null;
	static ComponentName thisWidget = null;
	/**
	 * Caption, click target and image URL of the episode area; buildUpdate reads tUri to build the
	 * episode click.
	 */
	static String tEpisode, tUri, tSrc;
	/**
	 * Feed key of the episode; after doInBackground it equals the key written to preferences.
	 */
	static long tKey;
	static String sb1Uri, sb1Src, sb2Uri, sb2Src, sb3Uri, sb3Src;
	static long sb1Key, sb2Key, sb3Key;
	/**
	 * Bitmaps read from files by loadBitmaps; null means the file could not be loaded, and
	 * checkImages needs all four non-null.
	 */
	static Bitmap tBar1, tBar2, tBar3, episode;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Application context is kept because it is stored statically and used by the service and
		// task after this receiver returns.
		mContext = context.getApplicationContext();
		views = new RemoteViews(context.getPackageName(),
				R.layout.tv_widget_4x2_layout);
		tvWidget = mContext.getResources().getString(R.string.tv_widget_link);
		// Nothing is drawn here; appWidgetIds is not used because every later push targets all
		// instances through a ComponentName.
		mContext.startService(new Intent(mContext, TvUpdateService.class));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	public static class TvUpdateService extends Service {

		@Override
		public IBinder onBind(Intent intent) {
			// Started-only service; null refuses binding.
			return null;
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// The refresh button may start this service after the process died, without onUpdate.
			mContext = getApplicationContext();
			if (views == null) views = new RemoteViews(getPackageName(), R.layout.tv_widget_4x2_layout);
			if (tvWidget == null) tvWidget = getString(R.string.tv_widget_link);

			// The connection check chooses between fetching the feed and redrawing from what is
			// already saved.
			if (WidgetProviderUtil.checkConnection(
					this.getApplicationContext())) {
				new VideoUpdater().execute(tvWidget);
			} else {
				// Offline path runs on the main thread and does the same three steps the task
				// does, without the download.
				TV4x2WidgetProvider.restoreWidget(mContext.getApplicationContext());
				TV4x2WidgetProvider.loadBitmaps();
				TV4x2WidgetProvider.checkImages();
			}

			// If the process is killed, the system does not restart this service; the next
			// onUpdate or refresh click starts it again.
			return START_NOT_STICKY;
		}

	}

	/**
	 * Draws the placeholder: the progress bar, episode area, sidebars and ez button are hidden,
	 * leaving only the refresh control.
	 */
	public static void runWidget(Context context) {
		mContext = context.getApplicationContext();
		thisWidget = new ComponentName(mContext, TV4x2WidgetProvider.class);
		views = new RemoteViews(context.getPackageName(),
				R.layout.tv_widget_4x2_layout);
		views.setViewVisibility(R.id.pb_tv_layout, View.INVISIBLE);
		views.setViewVisibility(R.id.tv_episode, View.INVISIBLE);
		views.setViewVisibility(R.id.tv_sidebar1_layout, View.INVISIBLE);
		views.setViewVisibility(R.id.tv_sidebar2_layout, View.INVISIBLE);
		views.setViewVisibility(R.id.btn_ent_widget_ez, View.INVISIBLE);
		views.setViewVisibility(R.id.tv_sidebar3_layout, View.INVISIBLE);
		// Refresh restarts TvUpdateService. Request code 0 with the same intent yields the same
		// PendingIntent that buildUpdate also installs.
		Intent widgetUpdateIntent = new Intent(context, TvUpdateService.class);
		PendingIntent mUpdateer = PendingIntent.getService(context, 0,
				widgetUpdateIntent, 0);
		views.setOnClickPendingIntent(R.id.btn_refresh_con, mUpdateer);

		manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, views);
	}

	public static void buildUpdate(Context context) {
		// views is recreated here so each update starts from a fresh set of actions. The content
		// areas and the refresh control are set up again on the new instance.
		views = new RemoteViews(context.getPackageName(), R.layout.tv_widget_4x2_layout);
		views.setViewVisibility(R.id.tv_episode, View.VISIBLE);
		views.setViewVisibility(R.id.tv_sidebar1_layout, View.VISIBLE);
		views.setViewVisibility(R.id.tv_sidebar2_layout, View.VISIBLE);
		views.setViewVisibility(R.id.btn_ent_widget_ez, View.VISIBLE);
		views.setViewVisibility(R.id.tv_sidebar3_layout, View.VISIBLE);
		views.setOnClickPendingIntent(R.id.btn_refresh_con, PendingIntent.getService(context, 0, new Intent(context, TvUpdateService.class), 0));
		thisWidget = new ComponentName(context, TV4x2WidgetProvider.class);
		manager = AppWidgetManager.getInstance(context);
		views.setViewVisibility(R.id.pb_tv_layout, View.INVISIBLE);

		// checkImages calls this only when all four bitmaps are non-null, so no image area is left
		// empty.
		views.setImageViewBitmap(R.id.iv_zone_episode, episode);
		views.setImageViewBitmap(R.id.btn_zone_tv_movies, tBar1);
		views.setImageViewBitmap(R.id.btn_free_tv, tBar2);
		views.setImageViewBitmap(R.id.btn_featured_movies, tBar3);
		// The episode and sidebars 2 and 3 build their launch intents through Action. Sidebar 1
		// instead opens LaunchFunAndGames with sb1Uri as a content-page extra.
		Params params = new Params("sprint-tv", tUri, null, null, null);
		Params paramsFreeTV = new Params("sprint-tv", sb2Uri, null, null, null);
		Params paramsMovies = new Params("sprint-tv", sb3Uri, null, null, null);

		Intent intent = Action.instance().createIntent(context, params);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent intentSprintTV = new Intent(context, LaunchFunAndGames.class);
		intentSprintTV.putExtra("com.evdaro.extra.CONTENT_PAGE", sb1Uri);
		intentSprintTV.putExtra("com.evdaro.extra.source", "tv_widget");
		intentSprintTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intentSprintTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent intentFreeTV = Action.instance().createIntent(context,
				paramsFreeTV);
		intentFreeTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intentFreeTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent intentMovies = Action.instance().createIntent(context,
				paramsMovies);
		intentMovies.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intentMovies.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Each click target is wrapped in a reportable intent that records a click ReportItem
		// carrying the area tag and the lowercased target.
		ReportItem reportEpisode = new ReportItem(6,
				"click", System.currentTimeMillis(),
				"tv_widget:episode", tUri.toLowerCase(), null);
		Intent reportFeatured = ReportableActivity.getReportableIntent(context,
				intent, reportEpisode);
		reportFeatured.setData(Uri.parse("data://" + tUri.toLowerCase()));
		reportFeatured.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		reportFeatured.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		ReportItem reportButton1 = new ReportItem(6,
				"click", System.currentTimeMillis(),
				"tv_widget:button1", sb1Uri.toLowerCase(), null);
		Intent reportSprintTV = ReportableActivity.getReportableIntent(context,
				intentSprintTV, reportButton1);
		reportSprintTV.setData(Uri.parse("data://" + sb1Uri.toLowerCase()));
		reportSprintTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		reportSprintTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		ReportItem reportButton2 = new ReportItem(6,
				"click", System.currentTimeMillis(),
				"tv_widget:button2", sb2Uri.toLowerCase(), null);
		Intent reportFreeTV = ReportableActivity.getReportableIntent(context,
				intentFreeTV, reportButton2);
		reportFreeTV.setData(Uri.parse("data://" + sb2Uri.toLowerCase()));
		reportFreeTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		reportFreeTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		ReportItem reportButton3 = new ReportItem(6,
				"click", System.currentTimeMillis(),
				"tv_widget:button3", sb3Uri.toLowerCase(), null);
		Intent reportMovies = ReportableActivity.getReportableIntent(context,
				intentMovies, reportButton3);
		reportMovies.setData(Uri.parse("data://" + sb3Uri.toLowerCase()));
		reportMovies.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		reportMovies.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// PendingIntents that open the four wrapped intents; FLAG_UPDATE_CURRENT replaces the
		// extras of an earlier PendingIntent that matches.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				reportFeatured, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingSprintTV = PendingIntent.getActivity(context, 0,
				reportSprintTV, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingFreeTV = PendingIntent.getActivity(context, 0,
				reportFreeTV, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingMovies = PendingIntent.getActivity(context, 0,
				reportMovies, PendingIntent.FLAG_UPDATE_CURRENT);

		//Register click handlers
		views.setOnClickPendingIntent(R.id.btn_tv_src_mask, pendingIntent);
		views.setOnClickPendingIntent(R.id.btn_tv_movies_mask, pendingSprintTV);
		views.setOnClickPendingIntent(R.id.btn_free_tv_mask, pendingFreeTV);
		views.setOnClickPendingIntent(R.id.btn_featured_movies_mask,
				pendingMovies);

		// One push replaces the layout on every placed instance of this provider.
		manager.updateAppWidget(thisWidget, views);
	}

	/**
	 * Restores only the text fields; keys and bitmaps are not touched. The second arguments are
	 * the values used before anything has been saved.
	 */
	public static void restoreWidget(Context context) {
		SharedPreferences tvData = context.getApplicationContext()
				.getSharedPreferences(TV_WIDGET_SHARED,
						Context.MODE_PRIVATE);
		tEpisode = tvData.getString("episode", "new show");
		tUri = tvData.getString("uri", "sprinttv://vod/1317478");
		tSrc = tvData.getString("src", null);
		sb1Uri = tvData.getString("sb1_uri", "zone_ent_tv");
		sb1Src = tvData.getString("sb1_src", null);
		sb2Uri = tvData.getString("sb2_uri", "sprinttv://vod/1317478");
		sb2Src = tvData.getString("sb2_src", null);
		sb3Uri = tvData.getString("sb3_uri", "sprinttv://vod/1915930/1034353");
		sb3Src = tvData.getString("sb3_src", null);
	}

	/**
	 * These file names match the names doInBackground passes to downloadImageFromURL, so freshly
	 * downloaded images are picked up here.
	 */
	public static void loadBitmaps() {
		// each image is only loaded if the previous one was loaded
		episode = WidgetProviderUtil.loadBitmapFile("tv_episode",
				mContext.getApplicationContext());
		if (episode != null) {
			tBar1 = WidgetProviderUtil.loadBitmapFile("tvsb1_image",
					mContext.getApplicationContext());

		}
		if (tBar1 != null) {
			tBar2 = WidgetProviderUtil.loadBitmapFile("tvsb2_image",
					mContext.getApplicationContext());
		}
		if (tBar2 != null) {
			tBar3 = WidgetProviderUtil.loadBitmapFile("tvsb3_image",
					mContext.getApplicationContext());
		}

	}

	/**
	 * The full layout is drawn only when the episode and all three sidebar bitmaps exist.
	 * Otherwise the placeholder layout with the refresh button is shown.
	 */
	private static void checkImages() {
		if (episode != null && tBar1 != null && tBar2 != null && tBar3 != null) {
			buildUpdate(mContext.getApplicationContext());
		} else {
			runWidget(mContext.getApplicationContext());
		}

	}

	/**
	 * Fetches the feed on a worker thread, then redraws on the main thread. onStartCommand must
	 * have set mContext and views first.
	 */
	public static class VideoUpdater extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the fetch. It shows the progress bar and content
			// areas on the shared views and pushes them at once.
			TV4x2WidgetProvider.thisWidget = new ComponentName(
					TV4x2WidgetProvider.mContext.getApplicationContext(),
					TV4x2WidgetProvider.class);
			views.setViewVisibility(R.id.pb_tv_layout, View.VISIBLE);
			views.setViewVisibility(R.id.tv_episode, View.VISIBLE);
			views.setViewVisibility(R.id.tv_sidebar1_layout, View.VISIBLE);
			views.setViewVisibility(R.id.tv_sidebar2_layout, View.VISIBLE);
			views.setViewVisibility(R.id.btn_ent_widget_ez, View.VISIBLE);
			views.setViewVisibility(R.id.tv_sidebar3_layout, View.VISIBLE);
			manager = AppWidgetManager
					.getInstance(mContext.getApplicationContext());
			manager.updateAppWidget(thisWidget, views);

		}

		@Override
		protected Void doInBackground(String... params) {
			// Saved state from the last successful run; the edits are collected in widgetEdit and
			// committed together at the end.
			SharedPreferences tvData = TV4x2WidgetProvider.mContext
					.getApplicationContext().getSharedPreferences(
							TV_WIDGET_SHARED, Context.MODE_PRIVATE);
			SharedPreferences.Editor widgetEdit = tvData.edit();

			// Fills the TVWidgetData singleton that the checks below read.
			TVWidgetData.loadFromUrl(mContext.getApplicationContext(),
					params[0]);

			// Update only when the feed has one episode entry and at least three sidebar entries;
			// otherwise fall back to saved text.
			if (TVWidgetData.instance() != null && !TVWidgetData.instance().getTVWidgetInfo().isEmpty() && TVWidgetData.instance().getTVSidebarInfo().size() >= 3) {
				/*
				 *  get trigger keys for each area in lists that might need to be
				 *  updated from xml returned by TVWidgetData
				 */
				long key = tvData.getLong("key", -1);
				long sbKey1 = tvData.getLong("sb1_key", -1);
				long sbKey2 = tvData.getLong("sb2_key", -1);
				long sbKey3 = tvData.getLong("sb3_key", -1);
				
				log.debug("VideoUpdater Shared Pref Keys  main tv key " 
							+ key + "sb1 = " + sbKey1 + " sb2 = " + sbKey2 + 
							" sb3 = " + sbKey3);
				
				// The feed must supply at least one episode entry and three sidebar entries;
				// with fewer it takes the restore path instead.
				tKey = TVWidgetData.instance().getTVWidgetInfo().get(0)
						.getTVKey();
				sb1Key = TVWidgetData.instance().getTVSidebarInfo().get(0)
						.getSidebarKey();
				sb2Key = TVWidgetData.instance().getTVSidebarInfo().get(1)
						.getSidebarKey();
				sb3Key = TVWidgetData.instance().getTVSidebarInfo().get(2)
						.getSidebarKey();

				log.debug("VideoUpdater Shared Instance keys  main tv key " 
						+ key + sb1Key + " " + sb2Key + " " + sb3Key);
				
				// Example: saved key 42 and feed key 42 keeps the saved text with no download.
				// Feed key 43 downloads the new image; if that fails, tKey returns to 42, so the
				// next run compares 42 with 43 and retries.
				if (key != tKey) {
					tEpisode = TVWidgetData.instance().getTVWidgetInfo().get(0)
							.getEpisode();
					tUri = TVWidgetData.instance().getTVWidgetInfo().get(0)
							.getTVUri();
					tSrc = TVWidgetData.instance().getTVWidgetInfo().get(0)
							.getTVSrc();
					tKey = TVWidgetData.instance().getTVWidgetInfo().get(0)
							.getTVKey();
					
					boolean check = WidgetProviderUtil.downloadImageFromURL(
								mContext.getApplicationContext(), tSrc,
								"tv_episode");
					// If the image download fails, the text fields and the key go back to their
					// saved values so the widget keeps the caption and link that match the image
					// already on disk, and the next update retries the download.
					if( !check ){
						tEpisode = tvData.getString( "episode", "new show" );
						tUri = tvData.getString( "uri", "sprinttv://vod/1317478" );
						tSrc = tvData.getString( "src", "" );
						tKey = key;
					}
				} else {
					// reset from shared pref
					tEpisode = tvData.getString("episode", "new show");
					tUri = tvData.getString("uri", "sprinttv://vod/1317478");
					tSrc = tvData.getString("src", "");
				}

				// Same pattern for each sidebar, but here the local sbKeyN is overwritten with the
				// key to store, and the static sbNKey keeps the feed key.
				if (sb1Key != sbKey1) {
					sb1Uri = TVWidgetData.instance().getTVSidebarInfo().get(0)
							.getSidebarUri();
					sb1Src = TVWidgetData.instance().getTVSidebarInfo().get(0)
							.getSidebarSrc();
					sbKey1 = TVWidgetData.instance().getTVSidebarInfo().get(0)
						.getSidebarKey();
					 boolean check = WidgetProviderUtil.downloadImageFromURL(
							mContext.getApplicationContext(), sb1Src,
							"tvsb1_image");
					// A failed download restores the saved URI, source and key, so the next run
					// sees a changed key again and retries.
					if( !check ){
						sb1Uri = tvData.getString( "sb1_uri", "zone_ent_tv" );
						sb1Src = tvData.getString( "sb1_src", " " );
						sbKey1 = tvData.getLong("sb1_key", -1);
					}
				} else {
					// reset from shared pref
					sb1Uri = tvData.getString("sb1_uri", "zone_ent_tv");

					// Unchanged key: the text fields come from preferences. The image file on disk
					// from an earlier run is reused.
					sb1Src = tvData.getString("sb1_src", " ");
				}

				if (sb2Key != sbKey2) {
					sb2Uri = TVWidgetData.instance().getTVSidebarInfo().get(1)
							.getSidebarUri();
					sb2Src = TVWidgetData.instance().getTVSidebarInfo().get(1)
							.getSidebarSrc();
					sbKey2 = TVWidgetData.instance().getTVSidebarInfo().get(1)
						.getSidebarKey();
					 boolean check = WidgetProviderUtil.downloadImageFromURL(
							mContext.getApplicationContext(), sb2Src,
							"tvsb2_image");
					if( !check ){
						sb2Uri = tvData.getString( "sb2_uri", "sprinttv://vod/1317478" );
						sb2Src = tvData.getString( "sb2_src", "" );
						sbKey2 = tvData.getLong("sb2_key", -1);
					}
				} else {
					// reset from shared pref
					sb2Uri = tvData.getString("sb2_uri",
							"sprinttv://vod/1317478");
					sb2Src = tvData.getString("sb2_src", "");
				}

				if (sb3Key != sbKey3) {
					sb3Uri = TVWidgetData.instance().getTVSidebarInfo().get(2)
							.getSidebarUri();
					sb3Src = TVWidgetData.instance().getTVSidebarInfo().get(2)
							.getSidebarSrc();
					sbKey3 = TVWidgetData.instance().getTVSidebarInfo().get(2)
						.getSidebarKey();
					boolean check = WidgetProviderUtil.downloadImageFromURL(
							mContext.getApplicationContext(), sb3Src,
							"tvsb3_image");
					if( !check ){
						sb3Uri = tvData.getString( "sb3_uri", "sprinttv://vod/1915930/1034353" );
						sb3Src = tvData.getString( "sb3_src", "" );
						sbKey3 = tvData.getLong("sb3_key", -1);
					}
				} else {
					// reset from shared pref
					sb3Uri = tvData.getString("sb3_uri",
							"sprinttv://vod/1915930/1034353");
					sb3Src = tvData.getString("sb3_src", "");
				}

				// update episode
				widgetEdit.putString("episode", tEpisode);
				widgetEdit.putString("uri", tUri);
				widgetEdit.putString("src", tSrc);
				widgetEdit.putLong("key", tKey);

				// sidebar 1
				widgetEdit.putString("sb1_uri", sb1Uri);
				widgetEdit.putString("sb1_src", sb1Src);
				widgetEdit.putLong("sb1_key", sbKey1);

				// sidebar 2
				widgetEdit.putString("sb2_uri", sb2Uri);
				widgetEdit.putString("sb2_src", sb2Src);
				widgetEdit.putLong("sb2_key", sbKey2);

				// sidebar 3
				widgetEdit.putString("sb3_uri", sb3Uri);
				widgetEdit.putString("sb3_src", sb3Src);
				widgetEdit.putLong("sb3_key", sbKey3);

				// commit writes synchronously, which is acceptable here because this runs on the
				// worker thread.
				widgetEdit.commit();
			} else {
				// Missing or short feed: the last saved text is used, and keys and images are left
				// as they are.
				TV4x2WidgetProvider.restoreWidget(mContext.getApplicationContext());
			}
			// Both branches load bitmaps from disk, whether they were downloaded now or earlier.
			TV4x2WidgetProvider.loadBitmaps();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Back on the main thread, choose the full or placeholder layout from the bitmaps
			// loaded in doInBackground.
			TV4x2WidgetProvider.checkImages();
		}

	}

	@Override
	protected ReportItem getEnabledReportItem() {
		// The timestamp is taken when the method is called, so each report carries its own time.
		ReportItem reportItem = new ReportItem(6,
				"enabled", System.currentTimeMillis(),
				"tv_widget:enabled", null, null);
		return reportItem;
	}

	@Override
	protected ReportItem getDeletedReportItem() {
		// Same form as the enabled report, tagged for removal of the widget.
		ReportItem reportItem = new ReportItem(6,
				"deleted", System.currentTimeMillis(),
				"tv_widget:deleted", null, null);
		return reportItem;
	}


}
