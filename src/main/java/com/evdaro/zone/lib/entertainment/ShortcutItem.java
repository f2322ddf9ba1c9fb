/*
 * Prompts once for a shortcut: onCreate reads a boolean from the "ez_zone" preferences and, while
 * it is false, shows a ZoneDialogFragment with this item as its listener. A positive answer stores
 * the flag, inserts a "created" ReportItem and asks ShortcutActivity to set the shortcut. A
 * negative answer inserts a "dismissed" ReportItem and stores the same flag. Both click handlers
 * use mContext and mDialogFragment, which onCreate assigns, so they depend on onCreate having
 * shown the dialog, and the item draws no row of its own.
 */
package com.evdaro.zone.lib.entertainment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.ShortcutActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.util.ZoneDialogFragment;
import com.evdaro.zone.sprint.dev.R;

/**
 * An item element that shows a popup asking for adding a shortcut for this app
 */
public class ShortcutItem extends PageItem implements ZoneDialogFragment.ZoneDialogListener {

    public static final String ITEM_TYPE = "install_ent_shortcut";
    private static final String TAG = "ShortcutItem";
    
    private final boolean isCreated;
    private Context mContext;
    private DialogFragment mDialogFragment;
    private static final String PREFS_NAME = "ez_zone";
    private static final String IS_CREATED_PREF = "is_created";
    private static final String SHORTCUT = "shortcut";

    /**
     * Static, so it is shared by every ShortcutItem and holds whichever report item a click
     * handler built last.
     */
    static ReportItem ri;
    
    public ShortcutItem(Page page, Item item) {
        super(page, item);
        isCreated = false;
    }

    @Override
    public void onCreate(DisplayableActivity displayableActivity, Bundle savedInstanceState) {
        super.onCreate(displayableActivity, savedInstanceState);
        Log.d(TAG, "onCreate(): " + getItem().toString());
        
       mContext = getContext();
        Log.e("mContext",""+getContext());
        
        // Same file and key that setPrefs writes, so true here means an earlier positive or
        // negative answer.
        SharedPreferences shortcutPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_WORLD_READABLE);
        boolean isShortcut = shortcutPrefs.getBoolean(IS_CREATED_PREF, false);
        // If the shortcut is already set up, don't do anything.
        if (isShortcut == false) {
            // mDialogFragment is assigned only on this branch, and it is the fragment both click
            // handlers later dismiss.
            mDialogFragment = ZoneDialogFragment.newInstance(-1, R.string.shortcut_dialog_message,
            												 R.string.shortcut_positive, -1, R.string.shortcut_negative,
            												 this);
            mDialogFragment.show(getContext().getFragmentManager(), "confirm_dialog");
        }
    } 
    
    @Override
    public int getViewType() {
        return 0;
    }

	/**
	 * No view is returned; the item's work happens in onCreate and the dialog callbacks.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
    
    @Override
    public void onDialogPositiveClick(DialogInterface dialog) {
    	// Stores the flag first, then logs the "created" report through the application context
    	// and hands the shortcut to ShortcutActivity.
    	setPrefs(mContext);
    	ri = getSetShortcutReportItem();
        ReportingDB.insert(mContext.getApplicationContext(), ri);
        
        ShortcutActivity ent_me = new ShortcutActivity(getContext());
    	ent_me.setShortcut();
    	mDialogFragment.dismiss();
    }

	@Override
	public void onDialogNeutralClick(DialogInterface dialog) {
		//Left intentionally blank
	}

	@Override
	public void onDialogNegativeClick(DialogInterface dialog) {
		// Declining also sets the flag, so onCreate will not show the prompt again.
		ri = getDismissShortcutReportItem();
        ReportingDB.insert(mContext.getApplicationContext(), ri);
        
        setPrefs(mContext);
		mDialogFragment.dismiss();
	}

    /**
     * The two report items differ only in the action string, "created" or "dismissed", and in the
     * timestamp taken at call time.
     */
    protected ReportItem getSetShortcutReportItem() {
        return new ReportItem(2, "created", System.currentTimeMillis(), "zone_ent_main", SHORTCUT, null);
    }

	protected ReportItem getDismissShortcutReportItem() {
	    return new ReportItem(2, "dismissed", System.currentTimeMillis(), "zone_ent_main", SHORTCUT, null);
	} 
	
	@SuppressLint("WorldReadableFiles")
    public void setPrefs(Context context) {
        SharedPreferences shortcutPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor shortEdit = shortcutPrefs.edit();
        shortEdit.putBoolean(IS_CREATED_PREF, true);
        shortEdit.commit();
    }	
    
    /**
     * Creates a new ShortcutItem for each page and item it is given and adds it to the container.
     */
    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            container.addPageItem(page, item, new ShortcutItem(page, item));
        }
    }
}
