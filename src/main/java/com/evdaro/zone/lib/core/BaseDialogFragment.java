/*
 * Base for dialog fragments that inflate a subclass-supplied layout and take their title from
 * arguments. Each newInstance builds the subclass by reflection and stores either a string
 * resource id under "titleId" or a literal string under "title"; onCreateView inflates
 * getLayoutId() and applies whichever title is present.
 */
package com.evdaro.zone.lib.core;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseDialogFragment extends DialogFragment {
	public static BaseDialogFragment newInstance(int titleId, Class<? extends BaseDialogFragment> subclass) {
		BaseDialogFragment dialog = createDialogFragment(subclass);

		// Supply title as arguments for the fragment.
		Bundle args = new Bundle();
		args.putInt("titleId", titleId);
		dialog.setArguments(args);
		
		return dialog;
	}
	
	public static BaseDialogFragment newInstance(String title, Class<? extends BaseDialogFragment> subclass) {
		BaseDialogFragment dialog = createDialogFragment(subclass);

		// Supply title as arguments for the fragment.
		Bundle args = new Bundle();
		args.putString("title", title);
		dialog.setArguments(args);
		
		return dialog;
	}
	
	public static BaseDialogFragment createDialogFragment(Class<? extends BaseDialogFragment> subclass) {
		BaseDialogFragment dialog = null;
		try {
			// Needs an accessible no-argument constructor; when instantiation fails the stack
			// trace is printed and null is returned.
			dialog = subclass.newInstance();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return dialog;
	}
	
	protected abstract int getLayoutId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), null);

		// Set the title based on arguments.
		int titleId = getArguments().getInt("titleId");
		if (titleId > 0) {
			setTitle(titleId);
		} else {
			String title = getArguments().getString("title");
			if (title != null) {
				setTitle(title);
			}
		}
		return view;
	}
	
	protected void setTitle(int resid) {
		getDialog().setTitle(resid);
	}
	
	protected void setTitle(String title) {
		getDialog().setTitle(title);
	}
}
