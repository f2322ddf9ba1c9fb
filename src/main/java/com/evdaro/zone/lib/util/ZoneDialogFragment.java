package com.evdaro.zone.lib.util;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.SlideDialogFragment;

/**
 * Fragment version of ZoneDialog; labels come either as resource ids (-1 for none) or as strings
 * (null for none).
 */
public class ZoneDialogFragment extends SlideDialogFragment {

	/* The int Ids for the pop up fragment controls */
	protected int mTitleId;
	protected int mMessageId;
	protected int mPositiveId;
	protected int mNegativeId;
	private int mNeutralId;

	/* The String Titles for the pop up fragment controls */
	protected String mTitle = null;
	protected String mMessage = null;
	protected String mPositive = null;
	protected String mNegative = null;
	protected String mNeutral = null;

	/**
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks. Each method
	 * passes the dialog in case the host needs to query it.
	 */
	public interface ZoneDialogListener {
		public void onDialogPositiveClick(DialogInterface dlg);

		public void onDialogNegativeClick(DialogInterface dlg);

		public void onDialogNeutralClick(DialogInterface dlg);
	}

	/**
	 * The interface we provide so that the parent activity can implement to
	 * respond to dialog button clicks.
	 */
	protected static ZoneDialogListener sDialogListener;

	/* The listener passed to the factory that created this instance */
	private ZoneDialogListener mDialogListener;

	/**
	 * Use this to pass in int IDs for labels obtained from resources
	 */
	public static ZoneDialogFragment newInstance(int titleId, int messageId,
			int positive, int neutral, int negative, ZoneDialogListener listner) {
		ZoneDialogFragment popUpDialog = new ZoneDialogFragment();
		sDialogListener = listner;
		popUpDialog.mDialogListener = listner;

		// Pass in ints as arguments
		Bundle args = new Bundle();
		args.putInt("dialog_title", titleId);
		args.putInt("dialog_message", messageId);
		args.putInt("dialog_button_positive", positive);
		args.putInt("dialog_button_neutral", neutral);
		args.putInt("dialog_button_negative", negative);
		popUpDialog.setArguments(args);
		return popUpDialog;
	}

	/**
	 * Use this to pass in a String message with int IDs for the other labels
	 */
	public static ZoneDialogFragment newInstance(int titleId, String message,
			int positive, int neutral, int negative, ZoneDialogListener listner) {
		ZoneDialogFragment popUpDialog = new ZoneDialogFragment();
		sDialogListener = listner;
		popUpDialog.mDialogListener = listner;

		// Pass in the labels as arguments
		Bundle args = new Bundle();
		args.putInt("dialog_title", titleId);
		// The message is stored under "message", the same key the all-string factory uses, so
		// onCreate picks it up as mMessage.
		args.putString("message", message);
		args.putInt("dialog_button_positive", positive);
		args.putInt("dialog_button_neutral", neutral);
		args.putInt("dialog_button_negative", negative);
		popUpDialog.setArguments(args);
		return popUpDialog;
	}

	/**
	 * Use this to pass in String values for the labels
	 */
	public static ZoneDialogFragment newInstance(String title, String text,
			String positive, String neutral, String negative,
			ZoneDialogListener listner) {
		ZoneDialogFragment popUpDialog = new ZoneDialogFragment();
		sDialogListener = listner;
		popUpDialog.mDialogListener = listner;

		// Pass in Strings as arguments
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", text);
		args.putString("button_positive", positive);
		args.putString("button_neutral", neutral);
		args.putString("button_negative", negative);
		popUpDialog.setArguments(args);
		return popUpDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set all the ids, if the values are returning -1 or null than that
		// control will not be shown

		// Titles for int resource ids
		mTitleId = getArguments().getInt("dialog_title", -1);
		mMessageId = getArguments().getInt("dialog_message", -1);
		mPositiveId = getArguments().getInt("dialog_button_positive", -1);
		mNeutralId = getArguments().getInt("dialog_button_neutral", -1);
		mNegativeId = getArguments().getInt("dialog_button_negative", -1);

		// Titles for String type
		mTitle = getArguments().getString("title", null);
		mMessage = getArguments().getString("message", null);
		mPositive = getArguments().getString("button_positive", null);
		mNeutral = getArguments().getString("button_neutral", null);
		mNegative = getArguments().getString("button_negative", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A transparent background so that only the layout's own frame shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Remove the dialog title bar
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.vizd_dialog_05, container, false);

		// If the title is not null set it
		if (mTitle != null) {
			// The id and string checks may both pass for one control; the setter then runs twice,
			// but the id always wins.
			ZoneDialogFragment.this.setTitle(v);
		}

		// If the title id is not -1 set it
		if (mTitleId != -1) {
			ZoneDialogFragment.this.setTitle(v);
		}

		// If the message is not null set it
		if (mMessage != null) {
			ZoneDialogFragment.this.setMessage(v);
		}

		// If the message id is not -1 set it
		if (mMessageId != -1) {
			ZoneDialogFragment.this.setMessage(v);
		}

		// If neutral is not null set it
		if (mNeutral != null) {
			ZoneDialogFragment.this.setNeutralButton(v);
		}

		// If neutral id is not -1 set it
		if (mNeutralId != -1) {
			ZoneDialogFragment.this.setNeutralButton(v);
		}

		// If negative is not null set it
		if (mNegative != null) {
			ZoneDialogFragment.this.setNegativeButton(v);
		}

		// If negative id is not -1 set it
		if (mNegativeId != -1) {
			ZoneDialogFragment.this.setNegativeButton(v);
		}

		// If positive is not null set it
		if (mPositive != null) {
			ZoneDialogFragment.this.setPositiveButton(v);
		}

		// If positive id is not -1 set it
		if (mPositiveId != -1) {
			ZoneDialogFragment.this.setPositiveButton(v);
		}
		return v;
	}

	/**
	 * Set the title controls
	 */
	private void setTitle(View v) {
		TextView tv = (TextView) v.findViewById(R.id.tv_zone_dialog_title);
		final View divider = v.findViewById(R.id.view_zone_dialog_head_divider);

		tv.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);

		// When no id is given the string is used, and this may be null, which leaves the text
		// empty.
		if (mTitleId == -1)
			tv.setText(mTitle);
		else
			tv.setText(mTitleId);
	}

	/**
	 * Set the message controls
	 */
	private void setMessage(View v) {
		TextView tv = (TextView) v.findViewById(R.id.tv_zone_dialog_message);
		tv.setVisibility(View.VISIBLE);

		final View divider = v.findViewById(R.id.view_zone_dialog_message_divider);
		divider.setVisibility(View.VISIBLE);

		if (mMessageId == -1)
			tv.setText(mMessage);
		else
			tv.setText(mMessageId);
	}

	/**
	 * Set the Neutral button controls
	 */
	private void setNeutralButton(View v) {
		Button btn = (Button) v.findViewById(R.id.btn_zone_dialog_neutral);

		if (hasNegativeButton() && hasPositiveButton()) {
			// Set the divider
			final View divider1 = v
					.findViewById(R.id.view_zone_dialog_divider1);
			final View divider2 = v
					.findViewById(R.id.view_zone_dialog_divider2);
			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
		} else if (hasNegativeButton()) {
			// Set the divider
			final View temp = v.findViewById(R.id.view_zone_dialog_divider1);
			temp.setVisibility(View.VISIBLE);
		} else if (hasPositiveButton()) {
			// Set the divider
			final View temp = v.findViewById(R.id.view_zone_dialog_divider2);
			temp.setVisibility(View.VISIBLE);
		}

		// Custom selector
		if (!hasPositiveButton())
			btn.setBackgroundResource(R.drawable.vizd_dialog_05_selector_right);

		btn.setVisibility(View.VISIBLE);

		if (mNeutralId == -1)
			btn.setText(mNeutral);
		else
			btn.setText(mNeutralId);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener from newInstance or the host activity, the button closes the dialog.
				ZoneDialogListener l = getListener();
				if (l != null)
					l.onDialogNeutralClick(getDialog());
				else
					dismiss();
			}
		});
	}

	/**
	 * Set the Negative Button controls
	 */
	private void setNegativeButton(View v) {
		Button btn = (Button) v.findViewById(R.id.btn_zone_dialog_cancel);
		/* Neutral button is visible and is enabled */
		if (hasNeutralButton()) {
			final View divider1 = v.findViewById(R.id.view_zone_dialog_divider1);
			divider1.setVisibility(View.VISIBLE);
		}
		/* Positive button is visible and is enabled */
		else if (hasPositiveButton()) {
			final View divider1 = v.findViewById(R.id.view_zone_dialog_divider1);
			divider1.setVisibility(View.VISIBLE);
		}

		/* Neutral and Positive button is visible and is enabled */
		if (hasNeutralButton() && hasPositiveButton())
			btn.setBackgroundResource(R.drawable.vizd_dialog_03_button_selector_right);

		btn.setVisibility(View.VISIBLE);

		if (mNegativeId == -1)
			btn.setText(mNegative);
		else
			btn.setText(mNegativeId);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZoneDialogListener l = getListener();
				if (l != null)
					l.onDialogNegativeClick(getDialog());
				else
					dismiss();
			}
		});
	}

	/**
	 * Set the positive button controls
	 */
	private void setPositiveButton(View v) {

		/* If Neutral Button is enabled */
		if (hasNeutralButton()) {
			// Set the divider
			final View divider2 = v.findViewById(R.id.view_zone_dialog_divider2);
			divider2.setVisibility(View.VISIBLE);
		}

		// Neutral button is not enabled
		else if (hasNegativeButton()) {
			// Set the divider
			final View temp = v.findViewById(R.id.view_zone_dialog_divider1);
			temp.setVisibility(View.VISIBLE);
		}

		Button btn = (Button) v.findViewById(R.id.btn_zone_dialog_positive);
		btn.setVisibility(View.VISIBLE);

		if (mPositiveId == -1)
			btn.setText(mPositive);
		else
			btn.setText(mPositiveId);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZoneDialogListener l = getListener();
				if (l != null)
					l.onDialogPositiveClick(getDialog());
				else
					dismiss();
			}
		});
	}

	/**
	 * A control counts as present when either its id or its string is set.
	 */
	private boolean hasPositiveButton() {
		return mPositiveId != -1 || mPositive != null;
	}

	private boolean hasNeutralButton() {
		return mNeutralId != -1 || mNeutral != null;
	}

	private boolean hasNegativeButton() {
		return mNegativeId != -1 || mNegative != null;
	}

	/**
	 * The listener of this instance, or the host activity when it implements the interface.
	 */
	private ZoneDialogListener getListener() {
		if (mDialogListener == null && getActivity() instanceof ZoneDialogListener)
			mDialogListener = (ZoneDialogListener) getActivity();
		return mDialogListener;
	}

}
