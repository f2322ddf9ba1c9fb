/*
 * Gives ZoneDialogFragment a default listener for the positive, neutral and negative buttons. Each
 * callback closes the passed dialog and does nothing else, so a subclass can override only the
 * buttons it needs.
 */
package com.evdaro.zone.lib.util;

import android.content.DialogInterface;

/**
 * Simple implementation of {@link ZoneDialogListener}. All methods dismiss
 * the dialog
 */
public class SimpleZoneDialogListener implements ZoneDialogFragment.ZoneDialogListener{

    @Override
    public void onDialogPositiveClick(final DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onDialogNeutralClick(final DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onDialogNegativeClick(final DialogInterface dialog) {
        dialog.dismiss();
    }
    
}
