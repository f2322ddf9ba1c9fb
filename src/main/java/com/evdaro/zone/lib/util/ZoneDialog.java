/*
 * Wraps an Android Dialog that uses one fixed layout and gives it setters for a title, a message
 * and up to three buttons. The constructor sets up the window: no title bar, a slide animation,
 * vertical centring against the left edge, a frame background, and a width taken from the screen
 * width. Each setter finds its views in the content layout, makes them visible and sets their
 * text. Each button setter also records its label, and it shows dividers based on the buttons
 * recorded so far, so the order of calls decides which dividers appear. Button clicks go to the
 * current MessagingInterface, and none of the click handlers dismiss the dialog themselves.
 */
package com.evdaro.zone.lib.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evdaro.zone.lib.core.R;

public final class ZoneDialog {

	private final Dialog mDialog;
	private final Context mContext;

	/**
	 * Measured in dp: it is subtracted from the screen width in dp before the result is scaled
	 * back to pixels.
	 */
	private static final float DIALOG_WIDTH_RIGHT_MARGIN = 12;
	/**
	 * Added before the int cast, so the pixel width is rounded to the nearest whole pixel instead
	 * of truncated.
	 */
	private static final float DP_ROUNDING = 0.5f; // Rounding Up for
													// calculating window width

	// Default pop up display controls
	private String mPositive = null;
	/**
	 * With mPositive above, a non-null label marks that button as set. The has...Button checks
	 * read these fields to choose dividers and button backgrounds.
	 */
	private String mNegative = null;
	private String mNeutral = null;

	// Messaging interface
	private Messaging.MessagingInterface mMessagingInterface = new Messaging.MessagingInterface() {

		// The default callbacks do nothing, so clicks are ignored until setMessagingInterface
		// replaces this object.
		@Override
		public void onPositiveClick(DialogInterface dialog) {

		}

		@Override
		public void onNeutralClick(DialogInterface dialog) {

		}

		@Override
		public void onNegativeClick(DialogInterface dialog) {

		}
	};

	public ZoneDialog(Context context) {
		mDialog = new Dialog(context);
		mContext = context;
		// Android requires window features to be requested before content is added, so this must
		// come before setContentView.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set the window attributes
		mDialog.getWindow().getAttributes().windowAnimations = R.style.slide_dialog_anim;
		mDialog.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		mDialog.getWindow()
				.setBackgroundDrawableResource(R.drawable.and_pop_out_dialog_frame);
		// The setters look up views in this layout, so it must be set before any setter runs.
		mDialog.setContentView(R.layout.vizd_dialog_05);

		// Set the layout parameters for message window
		float dialogWidth = getScreenWidth();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: a 1080 px screen at density 3 is 360 dp wide. Then 3 * (360 - 12) + 0.5 =
		// 1044.5, which truncates to 1044 px, leaving a 12 dp gap.
		lp.width = (int) ((scale * (dialogWidth - DIALOG_WIDTH_RIGHT_MARGIN)) + DP_ROUNDING);
		// Writes the changed width back so the window applies it.
		mDialog.getWindow().setAttributes(lp);
	}

	// ======================================================= //
	// Methods
	// ======================================================= //

	public void setCancelable(boolean isCancelable) {
		mDialog.setCancelable(isCancelable);
	}

	public void setMessagingInterface(
			Messaging.MessagingInterface messageInterface) {
		mMessagingInterface = messageInterface;
	}

	public void setTitle(int titleId) {
		// -1 means no resource. The title is still shown, with empty text.
		if (titleId != -1)
			setTitle(mContext.getString(titleId));
		else
			setTitle("");
	}

	public void setTitle(String title) {
		TextView tv = (TextView) mDialog.findViewById(R.id.tv_zone_dialog_title);
		final View divider = mDialog
				.findViewById(R.id.view_zone_dialog_head_divider);

		tv.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);

		// A null title shows an empty title bar instead of hiding it.
		if (title != null)
			tv.setText(title);
		else
			tv.setText("");
	}

	public void setMessage(int messageId) {
		if (messageId != -1)
			setMessage(mContext.getString(messageId));
		else
			setMessage("");
	}

	public void setMessage(String message) {
		final TextView tv = (TextView) mDialog.findViewById(R.id.tv_zone_dialog_message);
		tv.setVisibility(View.VISIBLE);

		final View divider = mDialog.findViewById(R.id.view_zone_dialog_message_divider);
		divider.setVisibility(View.VISIBLE);

		if (message != null)
			tv.setText(message);
		else
			tv.setText("");
	}

	public void setNeutralButton(int neutralButtonTextId) {
		if (neutralButtonTextId != -1)
			setNeutralButton(mContext.getString(neutralButtonTextId));
		else
			setNeutralButton("");
	}

	/**
	 * Dividers depend only on the buttons set before this call. With both others set, both
	 * dividers appear. Without a positive button, the right-hand selector background is used.
	 */
	public void setNeutralButton(String neutralButtonText) {
		final Button btn = (Button) mDialog.findViewById(R.id.btn_zone_dialog_neutral);

		if (hasNegativeButton() && hasPositiveButton()) {
			// Set the divider
			final View divider1 = mDialog
					.findViewById(R.id.view_zone_dialog_divider1);
			final View divider2 = mDialog
					.findViewById(R.id.view_zone_dialog_divider2);
			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
		} else if (hasNegativeButton()) {
			// Set the divider
			final View divider1 = mDialog
					.findViewById(R.id.view_zone_dialog_divider1);
			divider1.setVisibility(View.VISIBLE);
		} else if (hasPositiveButton()) {
			// Set the divider
			final View divider2 = mDialog
					.findViewById(R.id.view_zone_dialog_divider2);
			divider2.setVisibility(View.VISIBLE);
		}

		// Custom selector
		if (!hasPositiveButton())
			btn.setBackgroundResource(R.drawable.vizd_dialog_05_selector_right);

		btn.setVisibility(View.VISIBLE);

		// A null label shows the button but leaves mNeutral null, so later setters treat the
		// neutral button as absent.
		if (neutralButtonText != null) {
			mNeutral = neutralButtonText;
			btn.setText(neutralButtonText);
		} else
			btn.setText("");

		// mMessagingInterface is read when the click happens, so a later setMessagingInterface
		// call still takes effect.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMessagingInterface.onNeutralClick(mDialog);
			}
		});
	}

	public void setNegativeButton(int negativeButtonTextId) {
		if (negativeButtonTextId != -1)
			setNegativeButton(mContext.getString(negativeButtonTextId));
		else
			setNegativeButton("");
	}

	/**
	 * Example: if neutral was set first, divider1 appears here. Once both neutral and positive are
	 * set, this button takes the right-edge selector background.
	 */
	public void setNegativeButton(String negativeButtonText) {
		final Button btn = (Button) mDialog.findViewById(R.id.btn_zone_dialog_cancel);
		/* Neutral button is visible and is enabled */
		if (hasNeutralButton()) {
			final View divider1 = mDialog
					.findViewById(R.id.view_zone_dialog_divider1);
			divider1.setVisibility(View.VISIBLE);
		}
		/* Positive button is visible and is enabled */
		else if (hasPositiveButton()) {
			final View divider1 = mDialog
					.findViewById(R.id.view_zone_dialog_divider1);
			divider1.setVisibility(View.VISIBLE);
		}

		/* Neutral and Positive button is visible and is enabled */
		if (hasNeutralButton() && hasPositiveButton())
			btn.setBackgroundResource(R.drawable.vizd_dialog_03_button_selector_right);

		btn.setVisibility(View.VISIBLE);

		// As with the neutral button, a null label leaves mNegative unset, so the button does not
		// count for later divider choices.
		if (negativeButtonText != null) {
			mNegative = negativeButtonText;
			btn.setText(mNegative);
		} else
			btn.setText("");

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMessagingInterface.onNegativeClick(mDialog);
			}
		});
	}

	public void setPositiveButton(int positiveButtonTextId) {
		if (positiveButtonTextId != -1) {
			setPositiveButton(mContext.getString(positiveButtonTextId));
		} else {
			setPositiveButton("");
		}
	}

	/**
	 * Shows divider2 when a neutral button is recorded, otherwise divider1 when a negative button
	 * is recorded. Buttons set after this call show their own dividers.
	 */
	public void setPositiveButton(String positiveButtonText) {

		/* If Neutral Button is enabled */
		if (hasNeutralButton()) {
			// Set the divider
			final View divider2 = mDialog
					.findViewById(R.id.view_zone_dialog_divider2);
			divider2.setVisibility(View.VISIBLE);
		}
		// Neutral button is not enabled
		else if (hasNegativeButton()) {
			// Set the divider
			final View divider1 = mDialog
					.findViewById(R.id.view_zone_dialog_divider1);
			divider1.setVisibility(View.VISIBLE);
		}

		final Button btn = (Button) mDialog.findViewById(R.id.btn_zone_dialog_positive);
		btn.setVisibility(View.VISIBLE);

		// A null label keeps mPositive null, so later neutral or negative setters treat the
		// positive button as missing.
		if (positiveButtonText != null) {
			mPositive = positiveButtonText;
			btn.setText(positiveButtonText);
		} else
			btn.setText("");

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMessagingInterface.onPositiveClick(mDialog);
			}
		});
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	// ======================================================= //
	// Private Methods
	// ======================================================= //

	private boolean hasPositiveButton() {
		return mPositive != null;
	}

	private boolean hasNeutralButton() {
		return mNeutral != null;
	}

	private boolean hasNegativeButton() {
		return mNegative != null;
	}

	private float getScreenWidth() {

		DisplayMetrics display = mContext.getResources().getDisplayMetrics();
		// Converts the pixel width to dp. For example, 1080 px at density 3 gives 360.
		return display.widthPixels / display.density;
	}
}
