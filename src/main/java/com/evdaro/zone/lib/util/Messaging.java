/*
 * Shows dialogs and toasts through static methods. Each public entry point first stores its
 * context, title, message and listener in static fields, then calls a private helper that reads
 * those fields to build a ZoneDialog or a Toast. The fields are shared and overwritten by every
 * call, and a field that a call does not set keeps its earlier value; showToast, for example,
 * leaves the last title in place. The deprecated showAlertDialog(AlertDialog) relies on sContext
 * having been set by an earlier call.
 */
package com.evdaro.zone.lib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evdaro.zone.lib.core.style.CustomTypeface;

public class Messaging {

    private static Context sContext;
    private static String sTitle;
    private static String sMessage;
    private static MessagingInterface sMessagingInterface;

    public static void showDialog(Context cont, String title, String message, boolean cancelable, MessagingInterface mi) {
        sContext = cont;
        sTitle = title;
        sMessage = message;
        sMessagingInterface = mi;
        showDialogMessage(cancelable, null, null, null);
    }

    /**
     * The button labels are string resource ids, and -1 leaves that button out.
     */
    public static void showDialog(Context cont, String title, String message, boolean cancelable, int positiveBtn, int neutralBtn, int negativeBtn, MessagingInterface mi) {
        sContext = cont;
        sTitle = title;
        sMessage = message;
        sMessagingInterface = mi;
        String positive = null;
        String neutral = null;
        String negative = null;
        if (positiveBtn != -1) {
            positive = sContext.getResources().getString(positiveBtn);
        }

        if (neutralBtn != -1) {
            neutral = sContext.getResources().getString(neutralBtn);
        }

        if (negativeBtn != -1) {
            negative = sContext.getResources().getString(negativeBtn);
        }
        showDialogMessage(cancelable, positive, neutral, negative);
    }

    public static void showDialog(Context cont, String title, String message, boolean cancelable, String positiveBtn, String neutralBtn, String negativeBtn, MessagingInterface mi) {
        sContext = cont;
        sTitle = title;
        sMessage = message;
        sMessagingInterface = mi;
        showDialogMessage(cancelable, positiveBtn, neutralBtn, negativeBtn);
    }


    public static void showToast(Context cont, int messageId) {
        sContext = cont;
        sMessage = cont.getResources().getString(messageId);
        showToastMessage();
    }

    public static void showToast(Context cont, String message) {
        sContext = cont;
        sMessage = message;
        showToastMessage();
    }

    public static void showError(Context cont, int messageId) {
        sContext = cont;
        sMessage = cont.getResources().getString(messageId);
        showErrorMessage();
    }

    public static void showError(Context cont, String message) {
        sContext = cont;
        sMessage = message;
        showErrorMessage();
    }

    /**
     * Only non-null parts are applied, so a null title, message or label leaves that part unset.
     * Buttons are added in the order neutral, negative, positive.
     */
    private static void showDialogMessage(boolean isCancelable, String positive, String neutral, String negative) {
        ZoneDialog zd = new ZoneDialog(sContext);
        if (sMessagingInterface != null) {
            zd.setMessagingInterface(sMessagingInterface);
        }
        if (sTitle != null) {
            zd.setTitle(sTitle);
        }

        if (sMessage != null) {
            zd.setMessage(sMessage);
        }
        if (neutral != null) {
            zd.setNeutralButton(neutral);
        }

        if (negative != null) {
            zd.setNegativeButton(negative);
        }

        if (positive != null) {
            zd.setPositiveButton(positive);
        }
        zd.setCancelable(isCancelable);
        // A dialog without buttons is always made cancelable, whatever was requested, so the user
        // can still dismiss it.
        if (negative == null && positive == null && neutral == null){
            zd.setCancelable(true);
        }

        zd.show();
    }

    @Deprecated
    public static void showAlertDialog(Context cont, AlertDialog ad) {
        sContext = cont;
        showAlertDialog(ad);
    }
    @Deprecated
    public static void showAlertDialog(AlertDialog ad) {
        // Showing the dialog first lets the lookups below find its views. The ids button1, button2
        // and button3 are the platform's positive, negative and neutral buttons.
        ad.show();
        int alertTitle = sContext.getResources().getIdentifier("alertTitle", "id", "android");
        TextView title = (TextView) ad.findViewById(alertTitle);
        CustomTypeface.applyFonts(title, sContext);

        TextView message = (TextView) ad.findViewById(android.R.id.message);
        CustomTypeface.applyFonts(message, sContext);
        Button positiveButton = (Button) ad.findViewById(android.R.id.button1);
        Button negativeButton = (Button) ad.findViewById(android.R.id.button2);
        Button neutralButton = (Button) ad.findViewById(android.R.id.button3);

        CustomTypeface.applyFonts(positiveButton, sContext);
        CustomTypeface.applyFonts(negativeButton, sContext);
        CustomTypeface.applyFonts(neutralButton, sContext);
    }

    /**
     * Errors always use the short duration, unlike toasts, whose duration depends on the word
     * count.
     */
    private static void showErrorMessage() {
        Toast.makeText(sContext, sMessage, Toast.LENGTH_SHORT).show();
    }

    private static void showToastMessage() {
        int length = Toast.LENGTH_SHORT;
        // The message is split on single spaces, and more than four pieces selects the long
        // duration. "Tap here to retry now" gives five pieces, so 4 > 3 selects LENGTH_LONG; "Tap
        // to retry now" gives 3 and stays short. A null message throws here.
        if(sMessage.split(" ").length - 1 > 3){
            length = Toast.LENGTH_LONG;
        }
        Toast.makeText(sContext, sMessage, length).show();
    }

    /**
     * Callers implement this interface and it is passed on to ZoneDialog. There is one callback
     * per button kind, and each receives the dialog interface.
     */
    public interface MessagingInterface {
        public void onPositiveClick(DialogInterface dialogInterface);

        public void onNegativeClick(DialogInterface dialogInterface);

        public void onNeutralClick(DialogInterface dialogInterface);
    }
}
