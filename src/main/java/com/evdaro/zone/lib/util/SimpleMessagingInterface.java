/*
 * Implements Messaging.MessagingInterface with positive, neutral and negative callbacks that each
 * only dismiss the dialog they receive, so subclasses can override just the buttons that need
 * more.
 */
package com.evdaro.zone.lib.util;

import android.content.DialogInterface;

public class SimpleMessagingInterface implements Messaging.MessagingInterface {

	 @Override
    public void onPositiveClick(DialogInterface dialog) {
         dialog.dismiss();   
    }

    @Override
    public void onNeutralClick(DialogInterface dialog) {
         dialog.dismiss();   
    }

    @Override
    public void onNegativeClick(DialogInterface dialog) {
         dialog.dismiss();   
    }
	
}
