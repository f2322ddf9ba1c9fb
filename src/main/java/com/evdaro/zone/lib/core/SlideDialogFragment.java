package com.evdaro.zone.lib.core;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Dialog fragment whose window slides in and out (R.style.slide_dialog_anim), as ZoneDialog does
 * for plain dialogs.
 */
public class SlideDialogFragment extends DialogFragment {

	/**
	 * A public no-arg constructor lets the platform recreate the fragment.
	 */
	public SlideDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Changes the window's attributes in place, before the dialog is shown.
		dialog.getWindow().getAttributes().windowAnimations = R.style.slide_dialog_anim;
		return dialog;
	}
}
