package com.evdaro.zone.lib.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its Callbacks when it scrolls and when a touch starts and ends.
 */
public class ObservableScrollView extends ScrollView {

	public interface Callbacks {
		void onScrollChanged();
		void onTouchDown();
		void onTouchUp();
	}

	private Callbacks mCallbacks;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallbacks(Callbacks callbacks) {
		mCallbacks = callbacks;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no callbacks set, scrolling only scrolls.
		if (mCallbacks != null) {
			mCallbacks.onScrollChanged();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Reported before the ScrollView handles the event, whether or not it consumes it.
		if (mCallbacks != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mCallbacks.onTouchDown();
				break;
			case MotionEvent.ACTION_UP:
			// A cancelled gesture also counts as touch up, so every down gets a matching up.
			case MotionEvent.ACTION_CANCEL:
				mCallbacks.onTouchUp();
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
