package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;

/**
 * Target of the "Entertain ME" home shortcut: opens the entertainment page. Made with a Context,
 * it adds that shortcut to the home screen.
 */
public class ShortcutActivity extends Activity {

	private Context mContext;

	/**
	 * The platform creates the activity through this constructor, so mContext stays null there.
	 */
	public ShortcutActivity() {
	}

	public ShortcutActivity(Context context) {
		mContext = context;
	}

	/**
	 * Sends the install-shortcut broadcast through the "add-shortcut" action.
	 */
	public void setShortcut() {
		// Uses the Context given to the constructor, which is null on an instance the platform
		// made.
		Action.instance().doAction(mContext, new Params(Action.ACTION_ADD_SHORTCUT, null, null, null, null));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent launch = new Intent(this, LaunchFunAndGames.class);
		launch.putExtra(Constants.EXTRA_CONTENT_PAGE, DeepLinkConstants.ENT_ZONE_PAGE);
		startActivity(launch);
		// Closes at once, so going back from the page does not land on this activity.
		finish();
	}
}
