/*
 * Default listener for RadioButtonListDialogFragment: each button callback ignores the index and
 * text it receives and closes the dialog. The fragment's button handlers do not dismiss the dialog
 * themselves, so this is what closes it unless a subclass overrides a callback.
 */
package com.evdaro.zone.lib.util;

import android.content.DialogInterface;

/**
 * Simple implementation of {@link ZoneListDialogListener}. All methods dismiss
 * the dialog.
 */
public class SimpleZoneListDialogListener implements RadioButtonListDialogFragment.ZoneListDialogListener{

	@Override
	public void onDialogPositiveClick(final DialogInterface dialog, final int curSelection, final String curSelectionText) {
		dialog.dismiss();
	}

	@Override
	public void onDialogNeutralClick(final DialogInterface dialog, final int curSelection, final String curSelectionText) {
		dialog.dismiss();
	}

	@Override
	public void onDialogNegativeClick(final DialogInterface dialog, final int curSelection, final String curSelectionText) {
		dialog.dismiss();
	}

}
