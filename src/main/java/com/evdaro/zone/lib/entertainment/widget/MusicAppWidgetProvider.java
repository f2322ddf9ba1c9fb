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
import com.evdaro.zone.lib.data.MusicWidgetData;
import com.evdaro.zone.sprint.dev.R;

import org.apache.log4j.Logger;

/**
 * State is kept in static fields shared by the provider, service and task. They hold their values
 * only while the process lives, and on restart they are refilled from the "music_widget"
 * preferences.
 */
public class MusicAppWidgetProvider extends ReportableAppWidgetProvider {
	private static final String MUSIC_WIDGET_SHARED = "music_widget";
	
	static Logger log = Logger.getLogger(MusicAppWidgetProvider.class);
	
	static String mTitle;
	static String mArtist;
	static String mUri;
	static String mSrc;
	static Bitmap mAlbum;
	static long mKey;
	
	static String sb1Uri;
	static String sb1Src;
	static Bitmap mBar1;
	static long sb1Key;
	
	static String sb2Uri;
	static String sb2Src;
	static Bitmap mBar2;
	static long sb2Key;
	
	static String sb3Uri;
	static String sb3Src;
	static Bitmap mBar3;
	static long sb3Key;
	
	static String sb4Uri;
	static String sb4Src;
	static Bitmap mBar4;
	static long sb4Key;
	
	static Context mContext = null;
	static String widgetUrl = null;
	
	static RemoteViews rView = null;
    static ComponentName thisWidget = null;
    static AppWidgetManager manager = null;
	
	public void onUpdate(
			Context context, 
			AppWidgetManager appWidgetManager, 
			int[] appWidgetIds
			) { 
		// The application context is kept because these static fields outlive this call. A
		// short-lived receiver context would leak.
		mContext = context.getApplicationContext();
		// pull up the main widget Context to get the layout
		rView = new RemoteViews(mContext.getPackageName(), R.layout.music_widget_layout);
		widgetUrl = context.getResources().getString(R.string.music_widget_link);
		
		// The actual work runs in MusicUpdateService, which picks either the online or the offline
		// path.
		mContext.startService(new Intent(mContext, MusicUpdateService.class));
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    super.onReceive(context, intent);
	}
	
	public static void runWidget(Context context) {
		mContext = context.getApplicationContext();
		thisWidget = new ComponentName(mContext, MusicAppWidgetProvider.class);
		rView = new RemoteViews(mContext.getPackageName(), R.layout.music_widget_layout);
		
		// Everything except the refresh control is hidden. This is the state shown when any image
		// is missing.
		rView.setViewVisibility(R.id.pb_music_layout, View.INVISIBLE);
		rView.setViewVisibility(R.id.zone_music_include, View.INVISIBLE);
		rView.setViewVisibility(R.id.music_sidebar1, View.INVISIBLE);
		rView.setViewVisibility(R.id.music_sidebar2, View.INVISIBLE);
		rView.setViewVisibility(R.id.music_sidebar3, View.INVISIBLE);
		rView.setViewVisibility(R.id.music_sidebar4, View.INVISIBLE);
		rView.setViewVisibility(R.id.btn_ent_widget_ez, View.INVISIBLE);
				
		// Set up click listener for Refresh Button
		Intent widgetUpdateIntent = new Intent(context, MusicUpdateService.class);
		
		// Request code 0 and no flags mean an existing matching PendingIntent is reused as it is.
		PendingIntent mUpdater = PendingIntent.getService(context, 0, widgetUpdateIntent, 0);
		rView.setOnClickPendingIntent(R.id.btn_refresh_con, mUpdater);
		
		manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, rView);
	}
	/**
	 * Builds entire RemoteViews object and updates the widgets
	 */
	public static void buildUpdate(Context context) {
		// rView is recreated here so each update starts from a fresh set of actions. The panels
		// and the refresh control are set up again on the new instance.
		rView = new RemoteViews(context.getPackageName(), R.layout.music_widget_layout);
		rView.setViewVisibility(R.id.zone_music_include, View.VISIBLE);
		rView.setViewVisibility(R.id.music_sidebar1, View.VISIBLE);
		rView.setViewVisibility(R.id.music_sidebar2, View.VISIBLE);
		rView.setViewVisibility(R.id.music_sidebar3, View.VISIBLE);
		rView.setViewVisibility(R.id.music_sidebar4, View.VISIBLE);
		rView.setViewVisibility(R.id.btn_ent_widget_ez, View.VISIBLE);
		rView.setOnClickPendingIntent(R.id.btn_refresh_con, PendingIntent.getService(context, 0, new Intent(context, MusicUpdateService.class), 0));
		thisWidget = new ComponentName(context, MusicAppWidgetProvider.class);
      manager = AppWidgetManager.getInstance(context);
     
      /* progress bar container */
      rView.setViewVisibility(R.id.pb_music_layout, View.INVISIBLE);
      
      /* To update the title and artist */
      rView.setTextViewText(R.id.tv_zone_music_song, mTitle);
      rView.setTextViewText(R.id.tv_zone_music_artist, mArtist);
      
      /*To update album artwork */
      rView.setImageViewBitmap(R.id.iv_zone_music_album, mAlbum);
      
      /*To update sb bitmap */
      rView.setImageViewBitmap(R.id.iv_zone_music, mBar1);
      rView.setImageViewBitmap(R.id.iv_zone_music_plus, mBar2);
      rView.setImageViewBitmap(R.id.iv_zone_third_party_one, mBar3);
      rView.setImageViewBitmap(R.id.iv_zone_third_party_two, mBar4);
      
		//Intent to free track
		Params paramsFree = new Params("sprint-music", mUri, null, null, null);
		
		//Intent to Music+
		Params paramsMusicPlus = new Params("sprint-music", sb2Uri, null, null, null);
		
		//Intent to Sb 4
		Params paramsThirdTwo = new Params("app", sb4Uri, null, null, null);
		
		//Intent to Sb 3
		Params paramsThirdOne = new Params("app", sb3Uri, null, null, null);
		
		// Sidebar 1 opens an in-app content page instead of going through Action, with the prefs
		// file name as the source extra.
		Intent zoneMusic = new Intent(context, LaunchFunAndGames.class);
		zoneMusic.putExtra("com.evdaro.extra.CONTENT_PAGE", sb1Uri);
		zoneMusic.putExtra("com.evdaro.extra.source", MUSIC_WIDGET_SHARED);
		zoneMusic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		zoneMusic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Intent newMusicPlus = Action.instance().createIntent(context, paramsMusicPlus);
		newMusicPlus.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		newMusicPlus.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Intent freeTrackIntent = Action.instance().createIntent(context, paramsFree);
		freeTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		freeTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Intent mThirdTwo = Action.instance().createIntent(context, paramsThirdTwo);
		mThirdTwo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mThirdTwo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Intent mThirdOne = Action.instance().createIntent(context, paramsThirdOne);
		mThirdOne.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mThirdOne.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		//Report
		Intent reportMusic = ReportableActivity.getReportableIntent(context, zoneMusic, new ReportItem(6, "click", System.currentTimeMillis(),"music_widget:button1", sb1Uri.toLowerCase(), null));
		reportMusic.setData(Uri.parse("data://" + sb1Uri.toLowerCase()));
		reportMusic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		reportMusic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Intent reportMusicPlus = ReportableActivity.getReportableIntent(context, newMusicPlus, new ReportItem(6, "click", System.currentTimeMillis(),"music_widget:button2", sb2Uri.toLowerCase(), null));
		reportMusicPlus.setData(Uri.parse("data://" + sb2Uri.toLowerCase()));
		reportMusicPlus.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		reportMusicPlus.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Intent reportFreeTrack = ReportableActivity.getReportableIntent(context, freeTrackIntent, new ReportItem(6, "click", System.currentTimeMillis(),"music_widget:song", mUri.toLowerCase(), null));
		reportFreeTrack.setData(Uri.parse("data://" + mUri.toLowerCase()));
		reportFreeTrack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		reportFreeTrack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Intent reportThirdOne = ReportableActivity.getReportableIntent(context, mThirdOne, new ReportItem(6, "click", System.currentTimeMillis(),"music_widget:button3", sb3Uri.toLowerCase(), null));
		reportThirdOne.setData(Uri.parse("data://" + sb3Uri.toLowerCase()));
		reportThirdOne.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		reportThirdOne.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Intent reportThirdTwo = ReportableActivity.getReportableIntent(context, mThirdTwo, new ReportItem(6, "click", System.currentTimeMillis(),"music_widget:button4", sb4Uri.toLowerCase(), null));
		reportThirdTwo.setData(Uri.parse("data://" + sb4Uri.toLowerCase()));
		reportThirdTwo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		reportThirdTwo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		//PendingIntents
		PendingIntent musicPlusIntent = PendingIntent.getActivity(context, 0, reportMusicPlus, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent musicIntent = PendingIntent.getActivity(context, 0, reportMusic, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent freeTrackPendingIntent = PendingIntent.getActivity(context, 0, reportFreeTrack, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent intentThirdTwo = PendingIntent.getActivity(context, 0, reportThirdTwo, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent intentThirdOne = PendingIntent.getActivity(context, 0, reportThirdOne, PendingIntent.FLAG_UPDATE_CURRENT);
		
		//Set intents
		rView.setOnClickPendingIntent(R.id.btn_zone_music_mask, musicIntent);
		rView.setOnClickPendingIntent(R.id.btn_zone_music_plus_mask, musicPlusIntent);
		rView.setOnClickPendingIntent(R.id.btn_zone_music_album_mask, freeTrackPendingIntent);
		rView.setOnClickPendingIntent(R.id.btn_zone_third_party_two_mask, intentThirdTwo);
		rView.setOnClickPendingIntent(R.id.btn_zone_third_party_one_mask, intentThirdOne);
		
		manager.updateAppWidget(thisWidget, rView);
	}
	
	/**
	 * restores the shared preferences to the view
	 */
	public static void restoreWidget(Context context) {
		// Defaults apply when nothing is stored yet. The src defaults are null, so no image URL is
		// known before the first successful fetch.
		SharedPreferences mWidgetPrefs = context.getSharedPreferences(MUSIC_WIDGET_SHARED, Context.MODE_PRIVATE);
		
		/* Data from the backend */
		 mTitle = mWidgetPrefs.getString("title", "Title Unavailable");
		 mArtist = mWidgetPrefs.getString("artist", "Artist Unavailable");
		 mUri = mWidgetPrefs.getString("uri","sprint-music:home/music");
		 mSrc = mWidgetPrefs.getString("src", null);
		
		 // sb1
		 sb1Uri = mWidgetPrefs.getString("sb1_uri", "zone_ent_music");
		 sb1Src = mWidgetPrefs.getString("sb1_src", null);
		
		 // sb2
		 sb2Uri = mWidgetPrefs.getString("sb2_uri", "sprint-music:home/music");
		 sb2Src = mWidgetPrefs.getString("sb2_src", null);
		
		 // sb3
		 sb3Uri = mWidgetPrefs.getString("sb3_uri", "com.slacker.radio");
		 sb3Src = mWidgetPrefs.getString("sb3_src", null);
		
		 // sb4
		 sb4Uri = mWidgetPrefs.getString("sb4_uri", "com.shazam.android");
		 sb4Src = mWidgetPrefs.getString("sb4_src", null);
	}
	
	/**
	 * Updates the Bitmap global variables; each image is only loaded if the previous one loaded
	 */
	public static void loadBitmap() {
		mAlbum = WidgetProviderUtil.loadBitmapFile("free_song_image", mContext.getApplicationContext());
		if(mAlbum != null) {
			mBar1 = WidgetProviderUtil.loadBitmapFile("music_sb1_image", mContext.getApplicationContext());	
		}
		if(mBar1 != null) {
			mBar2 = WidgetProviderUtil.loadBitmapFile("music_sb2_image", mContext.getApplicationContext());
		}
		if(mBar2 != null) {
	  		mBar3 = WidgetProviderUtil.loadBitmapFile("music_sb3_image", mContext.getApplicationContext());
		}
		if(mBar3 != null) {
	  		mBar4 = WidgetProviderUtil.loadBitmapFile("music_sb4_image", mContext.getApplicationContext());
		}
	}
	
	/**
	 * The full widget is built only when all five bitmaps are present. Otherwise runWidget hides
	 * every panel and leaves only the refresh button wired.
	 */
	private static void checkImages() {
		
		 // This check runs after loadBitmap, so a stale bitmap left in a static field can still
		 // let buildUpdate run.
		 if(mAlbum != null && mBar1 != null && mBar2 != null && mBar3 != null && mBar4 != null) {
		      buildUpdate(mContext.getApplicationContext());
		} else {
			runWidget(mContext.getApplicationContext());
		}
		 
	}
	
	
	public static class MusicUpdateService extends Service {
		
		@Override
		public IBinder onBind(Intent intent) {
			//Not used
			return null;
		}
		
		/**
		 * With no connection, the widget is rebuilt from stored preferences and cached image files
		 * instead of the backend.
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// The refresh button may start this service after the process died, without onUpdate.
			mContext = getApplicationContext();
			if (rView == null) rView = new RemoteViews(getPackageName(), R.layout.music_widget_layout);
			if (widgetUrl == null) widgetUrl = getString(R.string.music_widget_link);
			if(WidgetProviderUtil.checkConnection(getApplicationContext())) {
				// We are set! Go
				new MusicUpdater().execute(widgetUrl);
			} else {
				// start widget with saved values, fx no connection
				restoreWidget(mContext.getApplicationContext());
				loadBitmap();
				checkImages();
			}
			
			// The service is not restarted if it is killed, so it runs again only on the next
			// onUpdate or refresh click.
			return Service.START_NOT_STICKY;
		}		
	}
	
	/**
	 * Asynchronous Task that grabs the data from the backend and loads up images when connection is detected
	 */
	public static class MusicUpdater extends AsyncTask<String, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			// rView is the static instance created in onUpdate or runWidget. This method only
			// changes its visibility, so it has to be created before the task starts.
			thisWidget = new ComponentName(mContext.getApplicationContext(), MusicAppWidgetProvider.class);
		      
		      // Every panel, including the progress container, is shown while loading. buildUpdate
		      // hides the progress container again, but runWidget hides everything.
		      rView.setViewVisibility(R.id.pb_music_layout, View.VISIBLE);
		      rView.setViewVisibility(R.id.zone_music_include, View.VISIBLE);
		      rView.setViewVisibility(R.id.music_sidebar1, View.VISIBLE);
		      rView.setViewVisibility(R.id.music_sidebar2, View.VISIBLE);
		      rView.setViewVisibility(R.id.music_sidebar3, View.VISIBLE);
		      rView.setViewVisibility(R.id.music_sidebar4, View.VISIBLE);
		      rView.setViewVisibility(R.id.btn_ent_widget_ez, View.VISIBLE);
		      		
		      manager = AppWidgetManager.getInstance(mContext.getApplicationContext());
		      manager.updateAppWidget(thisWidget, rView); 
		}
		
		@Override
		protected Void doInBackground(String... params) {
			//SharedPreferences and SharedPreferences Editor init
		      SharedPreferences mWidgetPrefs = mContext.getApplicationContext().getSharedPreferences(MUSIC_WIDGET_SHARED, Context.MODE_PRIVATE);
		      SharedPreferences.Editor widgetEdit = mWidgetPrefs.edit();
			// GET DATA FROM URL
			MusicWidgetData.loadFromUrl(mContext.getApplicationContext(), params[0]); 
		      if(MusicWidgetData.instance()!= null && !MusicWidgetData.instance().getMusicInfo().isEmpty() && MusicWidgetData.instance().getSidebarInfo().size() >= 4) {
		    	   // All editor calls have to mirror the getString call parameters.
				   // try to load to shared preferences
				   
				   //Get keys from the saved position and ones from instance
				   long key = mWidgetPrefs.getLong("key", -1);
				   long sbKey1 = mWidgetPrefs.getLong("sb1_key", -1);
				   long sbKey2 = mWidgetPrefs.getLong("sb2_key", -1);
				   long sbKey3 = mWidgetPrefs.getLong("sb3_key", -1);
				   long sbKey4 = mWidgetPrefs.getLong("sb4_key", -1);
				   
				   log.debug("MusicUpdater Shared Pref Keys  main key = " + key + " sb1 = " + sbKey1 + " sb2 = " + sbKey2 + " sb3 = " + sbKey3 + " sb4 = " + sbKey4);
				   
				   // Indexes 0 and 3 are read here; a payload with no music entry or fewer than
				   // four sidebar entries takes the restore path instead.
				   mKey = MusicWidgetData.instance().getMusicInfo().get(0).getKey();
				   sb1Key = MusicWidgetData.instance().getSidebarInfo().get(0).getSidebarKey();
				   sb2Key = MusicWidgetData.instance().getSidebarInfo().get(1).getSidebarKey();
				   sb3Key = MusicWidgetData.instance().getSidebarInfo().get(2).getSidebarKey();
				   sb4Key = MusicWidgetData.instance().getSidebarInfo().get(3).getSidebarKey();
				   
				   log.debug("MusicUpdater Instance Keys  main key = " + mKey + " sb1 = " + sb1Key + " sb2 = " + sb2Key + " sb3 = " + sb3Key + " sb4 = " + sb4Key);
				   
				   // ALBUM -- only reload if keys are unique
				   if (key != mKey) {
					   
					   mTitle = MusicWidgetData.instance().getMusicInfo().get(0).getTitle();
					   mArtist = MusicWidgetData.instance().getMusicInfo().get(0).getArtist(); 
					   mUri = MusicWidgetData.instance().getMusicInfo().get(0).getUri(); 
					   mSrc = MusicWidgetData.instance().getMusicInfo().get(0).getSrc(); 
					   mKey = MusicWidgetData.instance().getMusicInfo().get(0).getKey();
					   
					   boolean check = WidgetProviderUtil.downloadImageFromURL(mContext.getApplicationContext(), mSrc, "free_song_image");
					   
					   // If the download fails, the text fields and the key are rolled back to the
					   // stored values, so the next run retries this image.
					   if(!check) {
						   // save or restore widget with the saved values because something is really wonky
						   mTitle  = mWidgetPrefs.getString("title", "Title Unavailable");
					   		mArtist = mWidgetPrefs.getString("artist", "Artist Unavailable");
					   		mUri= mWidgetPrefs.getString("uri","sprint-music:home/music");
					   		mSrc = mWidgetPrefs.getString("src", null);
					   		mKey = key;
					   } 
					   
				} else {
					// save or restore widget with the saved values
					mTitle  = mWidgetPrefs.getString("title", "Title Unavailable");
				  		mArtist = mWidgetPrefs.getString("artist", "Artist Unavailable");
				  		mUri= mWidgetPrefs.getString("uri","sprint-music:home/music");
				  		mSrc = mWidgetPrefs.getString("src", null);
				}
				
				   
				   // SIDEBAR 1
				   if (sbKey1 != sb1Key) {
					   sb1Uri = MusicWidgetData.instance().getSidebarInfo().get(0).getSidebarUri(); 
					   sb1Src = MusicWidgetData.instance().getSidebarInfo().get(0).getSidebarSrc(); 
					   sb1Key = MusicWidgetData.instance().getSidebarInfo().get(0).getSidebarKey();
					   
					   boolean check = WidgetProviderUtil.downloadImageFromURL(mContext.getApplicationContext(), sb1Src, "music_sb1_image");
					   
					   // This works like the album fallback: the URI, source and key are restored
					   // from preferences.
					   if(!check) {
						   // save or restore widget with the saved values because something is really wonky
						   sb1Uri = mWidgetPrefs.getString("sb1_uri", "zone_ent_music");
					   		sb1Src = mWidgetPrefs.getString("sb1_src", null);
					   		sb1Key = sbKey1;
					   }
					   
				} else {
					// save or restore widget with the saved values
					sb1Uri = mWidgetPrefs.getString("sb1_uri", "zone_ent_music");
					sb1Src  = mWidgetPrefs.getString("sb1_src", null);
				}
				   
				   // SIDEBAR 2
				   if (sbKey2 != sb2Key) {
					   sb2Uri = MusicWidgetData.instance().getSidebarInfo().get(1).getSidebarUri(); 
					   sb2Src = MusicWidgetData.instance().getSidebarInfo().get(1).getSidebarSrc(); 
					   sb2Key = MusicWidgetData.instance().getSidebarInfo().get(1).getSidebarKey();
					   
					   boolean check = WidgetProviderUtil.downloadImageFromURL(mContext.getApplicationContext(), sb2Src, "music_sb2_image");
					   
					   if(!check) {
						   // save or restore widget with the saved values because something is really wonky
						   sb2Uri = mWidgetPrefs.getString("sb2_uri", "sprint-music:home/music");
					   		sb2Src = mWidgetPrefs.getString("sb2_src", null);
					   		sb2Key = sbKey2;
					   }
					   
					   
				} else {
					// save or restore widget with the saved values
					sb2Uri = mWidgetPrefs.getString("sb2_uri", "sprint-music:home/music");
					sb2Src = mWidgetPrefs.getString("sb2_src", null);
				}
				   
				   // SIDEBAR 3
				   if (sbKey3 != sb3Key) {
					   sb3Uri = MusicWidgetData.instance().getSidebarInfo().get(2).getSidebarUri(); 
					   sb3Src = MusicWidgetData.instance().getSidebarInfo().get(2).getSidebarSrc(); 
					   sb3Key = MusicWidgetData.instance().getSidebarInfo().get(2).getSidebarKey();
					   
					   boolean check = WidgetProviderUtil.downloadImageFromURL(mContext.getApplicationContext(), sb3Src, "music_sb3_image");
					   
					   if(!check) {
						   // save or restore widget with the saved values because something is really wonky
						   sb3Uri = mWidgetPrefs.getString("sb3_uri", "com.slacker.radio");
					   		sb3Src = mWidgetPrefs.getString("sb3_src", null);
					   		sb3Key = sbKey3;
					   }
					   
					   
				} else {
					// save or restore widget with the saved values
					sb3Uri = mWidgetPrefs.getString("sb3_uri", "com.slacker.radio");
					sb3Src = mWidgetPrefs.getString("sb3_src", null);
				}
				   
				   // SIDEBAR 4
				   if (sbKey4 != sb4Key) {
					   sb4Uri = MusicWidgetData.instance().getSidebarInfo().get(3).getSidebarUri(); 
					   sb4Src = MusicWidgetData.instance().getSidebarInfo().get(3).getSidebarSrc(); 
					   sb4Key = MusicWidgetData.instance().getSidebarInfo().get(3).getSidebarKey();
					   
					   boolean check = WidgetProviderUtil.downloadImageFromURL(mContext.getApplicationContext(), sb4Src, "music_sb4_image");
					   
					   if(!check) {
						   // save or restore widget with the saved values because something is really wonky
						   sb4Uri = mWidgetPrefs.getString("sb4_uri", "com.shazam.android");
					   		sb4Src = mWidgetPrefs.getString("sb4_src", null);
					   		sb4Key = sbKey4;
					   }
					   
					   
				} else {
					// save or restore widget with the saved values
					sb4Uri = mWidgetPrefs.getString("sb4_uri", "com.shazam.android");
					sb4Src = mWidgetPrefs.getString("sb4_src", null);
				}
				
				// WRITE VALUES TO PREFERENCES FILE
						   widgetEdit.putString("artist", mArtist);
						   widgetEdit.putString("title", mTitle);
						   widgetEdit.putString("uri", mUri);
						   widgetEdit.putString("src", mSrc);
						   widgetEdit.putLong("key", mKey);
						   
						   widgetEdit.putString("sb1_uri", sb1Uri);
						   widgetEdit.putString("sb1_src", sb1Src); 
						   widgetEdit.putLong("sb1_key", sb1Key);
						   
						   widgetEdit.putString("sb2_uri", sb2Uri);
						   widgetEdit.putString("sb2_src", sb2Src); 
						   widgetEdit.putLong("sb2_key", sb2Key);
						   
						   widgetEdit.putString("sb3_uri", sb3Uri);
						   widgetEdit.putString("sb3_src", sb3Src);
						   widgetEdit.putLong("sb3_key", sb3Key);
						   
						   widgetEdit.putString("sb4_uri", sb4Uri);
						   widgetEdit.putString("sb4_src", sb4Src);
						   widgetEdit.putLong("sb4_key", sb4Key);
						   // commit() writes synchronously, which is allowed here because
						   // doInBackground runs off the main thread.
						   widgetEdit.commit();
			} else {
				// save or restore widget with the saved values because something is really wonky
				restoreWidget(mContext.getApplicationContext());
			}
			// LOAD BITMAPS TO PASS TO IMAGEVIEW
			loadBitmap();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// RUN THIS AT THE END OF BACKGROUND TASK				
			// ANY BITMAP WILL BE SET THROUGH CHECKIMAGE	
			   
			checkImages();
		}
	}

	@Override
	protected ReportItem getEnabledReportItem() {
		// The report category 6 matches the click reports built in buildUpdate.
		return new ReportItem(6, "enabled", System.currentTimeMillis(), "music_widget:enabled", null, null);
	}
	
	@Override
	protected ReportItem getDeletedReportItem() {
		return new ReportItem(6, "deleted", System.currentTimeMillis(), "music_widget:deleted", null, null);
	}

}
