package com.evdaro.productsolutions.common.view;

import android.content.Context;
import android.view.View;

/**
 * A view that shows nothing: a placeholder in a row list (e.g. where a sticky row was moved out).
 */
public class EmptyView extends View {

	/**
	 * Only the code constructor exists, so this view cannot be inflated from layout XML.
	 */
	public EmptyView(Context context) {
		super(context);
	}
}
