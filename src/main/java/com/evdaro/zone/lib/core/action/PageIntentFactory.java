package com.evdaro.zone.lib.core.action;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.TransientActivity;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.util.Messaging;
import com.evdaro.zone.lib.util.Utils;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Intent factory that decides which activity to use to render a page based on the page's type.
 *
 */
public class PageIntentFactory implements IntentFactory {

	private final Logger log = Logger.getLogger(PageIntentFactory.class);
	
	private final HashMap<String, Class<?>> mPageTypes = new HashMap<String, Class<?>> ();
	private String mDefaultPageType = null;
	
	/**
	 * Add a page-type handle to the page renderer.
	 *  
	 * @param type type of page, as defined in the content file.
	 * @param clazz activity class that will render the page.
	 */
	public void addPageType(String type, Class<?> clazz ) { 
		mPageTypes.put(type, clazz);
	}
	
	/**
	 * Define the page type to use when a page is defined in the content file with no type specified.
	 * @param type type of page
	 */
	public void setDefaultPageType(String type) {
		// Fails fast so the default always names a registered class; register it with addPageType
		// first.
		if (mPageTypes.get(type) == null) throw new IllegalStateException ("Cannot set default page type to '" + type + "': no class defined");
		mDefaultPageType = type;
	}
	
	@Override
	public Intent createIntent(Context context, Params params) {
		// Stays null unless content, page and a registered class are all found, which triggers the
		// dialog below.
		Intent intent = null;
		Content content = CoreZone.getContent(context);
		
		if (content != null) {
			Page page = content.getPage(params.getUri());
			if (page != null) {
				String type = page.getType();
				
				//NOTE: patch for fun.  If fun is on and we got item list then make it item list fun.
				if ( Utils.checkIsFun() && ("item_list".equals(type)  || "zone_search_list".equals(type)) ) { type += "_fun"; }
				
				//Check for blank type (for legacy <page> tags and use default
				if (type == null || "".equals(type)) type = mDefaultPageType;
				
				// A null or blank type with no default set looks up the null key, which misses
				// unless a class was registered under null.
				Class<?> clazz = mPageTypes.get(type);
				if ( clazz != null ) {
					// Local listeners are told before the new intent is built, so they get the
					// broadcast ahead of any launch.
					if( clazz == TransientActivity.class ){
						Intent refreshMessage = new Intent("transient-activity");
						LocalBroadcastManager.getInstance(context).sendBroadcast(refreshMessage);
					}
					
					intent = new Intent();
					intent.setClass(context, clazz);
					// Both extras are put even when null; receivers must handle a missing uri or
					// extra.
					intent.putExtra("com.evdaro.extra.CONTENT_PAGE", params.getUri());
					intent.putExtra("com.evdaro.extra.PAGE_EXTRA", params.getExtra());
				}
				else {
					log.debug("Could not find page type '" + type + "'");
				}
			}
		}
		// Covers every failure path alike: missing content, missing page or unregistered type all
		// show the same dialog and return null.
		if (intent == null) {
			// If page does not exist, then put up message.
			log.warn("Could not find page '" + params.getUri() + "'");
			Messaging.showDialog(context, context.getString(R.string.oops), context.getString(R.string.page_does_not_exist), false, context.getString(R.string.button_ok), null, null, 
					new Messaging.MessagingInterface() {
						@Override
						public void onPositiveClick(DialogInterface dialog) {
							dialog.cancel();
						}
						
						@Override
						public void onNeutralClick(DialogInterface dialog) {}
						
						@Override
						public void onNegativeClick(DialogInterface dialog) {}
					});
		}
		return intent;
	}

}
