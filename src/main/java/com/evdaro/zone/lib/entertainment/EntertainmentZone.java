/*
 * Sets up the entertainment zone in two ways. On a boot-completed broadcast, it switches three
 * widget provider components in the app's own package on or off according to the isWidget boolean
 * resource. On creation, it subscribes to feed updates, initializes the partner keys and registers
 * page item factories by type string. The launch, clear, feed-update and export callbacks do
 * nothing, and onFeedUpdateError always returns false.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evdaro.zone.lib.core.FeedUpdateListener;
import com.evdaro.zone.lib.core.FeedUpdateService;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.Zone;
import com.evdaro.zone.lib.data.PartnerKeysData;
import com.evdaro.zone.sprint.dev.R;

import java.io.File;

public class EntertainmentZone implements Zone, FeedUpdateListener
{
	public static final String BASE_TAG =	"Entertainment";

	public static final String TYPE_ENTERTAINMENT = "entertainment";
	/**
	 * Rebuilt on every onBoot call whatever the intent action, but acted on only for
	 * BOOT_COMPLETED.
	 */
	ComponentName entName, muName, tvName;
	
	@Override
	public void onBoot(Context context, Intent intent) 
	{ 
		// Read from resources, so the widget choice comes from configuration rather than from
		// state held at runtime.
		boolean isWidget = context.getResources().getBoolean(R.bool.isWidget);
		
        entName = (new ComponentName(context.getPackageName(),
                "com.evdaro.zone.lib.entertainment.widget.EzAppWidgetProvider"));

        muName = (new ComponentName(context.getPackageName(),
        		"com.evdaro.zone.lib.entertainment.widget.MusicAppWidgetProvider"));

        tvName = (new ComponentName(context.getPackageName(),
                "com.evdaro.zone.lib.entertainment.widget.TV4x2WidgetProvider"));
		
		/* If a boot event is received, enable or disable the widgets
		 * depending on the isWidget setting.
		 */
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
		{
			// All three providers get the same state, so the widgets are either all available or
			// all hidden.
			if(isWidget)
			{
				Log.e("isWidget", "true");
				enableWidgets(entName,context);
				enableWidgets(muName,context);
				enableWidgets(tvName,context);
			}
				
			else
			{
				Log.e("isWidget", "false");
				disableWidgets(entName,context);
				disableWidgets(muName,context);
				disableWidgets(tvName,context);
			}
			
				
		}

	}

	private void enableWidgets(ComponentName name, Context context)
	{
		 // The package manager stores this setting and it outlasts the process; DONT_KILL_APP
		 // keeps the app running while the component state changes.
		 context.getApplicationContext().getPackageManager().setComponentEnabledSetting(
				 name,
                 PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                 PackageManager.DONT_KILL_APP);
	}

	private void disableWidgets(ComponentName name, Context context)
	{
		 context.getApplicationContext().getPackageManager().setComponentEnabledSetting(
				 name,
                 PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                 PackageManager.DONT_KILL_APP);
	}


	@Override
	public void onCreate(Context context)
	{
		// Registration is static on FeedUpdateService; because onFeedUpdate is empty, the update
		// callbacks have no effect.
		FeedUpdateService.addUpdateListener(this);

		// setup the partner keys
		PartnerKeysData.initialize(context, false);
		
		// Maps each type string to a factory; for the two keys taken from ITEM_TYPE constants, the
		// factory's createPageItem adds a new GalleryBannerItem or CoverFlowBannerItem to the
		// given container.
		PageItemFactory.addType("ent_ad_banner", new AdBannerItem.Factory());
		PageItemFactory.addType(GalleryBannerItem.ITEM_TYPE, new GalleryBannerItem.Factory());
		PageItemFactory.addType(CoverFlowBannerItem.ITEM_TYPE, new CoverFlowBannerItem.Factory());		
		PageItemFactory.addType("grid_view_item", new GridViewItem.Factory());
		PageItemFactory.addType("category_controller", new CategoryItem.Factory());
		PageItemFactory.addType("ent_two_by_one_banner", new TwoByOneBannerItem.Factory());
		PageItemFactory.addType("ent_two_by_one_flipper", new TwoByOneFlipperItem.Factory());
		PageItemFactory.addType("music_plus_search_item", new MusicPlusSearchItem.Factory());
		PageItemFactory.addType("quixey_search_launch_item", new QuixeySearchLaunchItem.Factory());
		PageItemFactory.addType("install_ent_shortcut", new ShortcutItem.Factory());		
		PageItemFactory.addType("ent_promo_banner", new SwipeableBannerItem.Factory());
	}

	@Override
	public void onLaunch(Context context){ }


	@Override
	public void clearData(Context context){ }

	@Override
	public void onFeedUpdate(boolean manual, int source) {  }

	@Override
	public boolean onFeedUpdateError(boolean manual, int source, String errMsg)
	{
		// Always false; the error message is ignored.
		return false;
	}

	@Override
	public void exportData(Context context, File dstFile) {
		
	}
}
