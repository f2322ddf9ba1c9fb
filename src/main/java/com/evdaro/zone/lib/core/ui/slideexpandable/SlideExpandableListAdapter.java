package com.evdaro.zone.lib.core.ui.slideexpandable;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.BitSet;

/**
 * Wraps a ListAdapter so that a tap on a row's toggle view slides that row's expandable view open
 * or shut. Rows start shut; the open rows are remembered by position.
 */
public class SlideExpandableListAdapter implements WrapperListAdapter {

	private static final long ANIMATION_DURATION = 300;

	private final ListAdapter mWrapped;
	private final int mToggleButtonId;
	private final int mExpandableViewId;
	private final BitSet mOpenItems = new BitSet();

	public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
		mWrapped = wrapped;
		mToggleButtonId = toggleButtonId;
		mExpandableViewId = expandableViewId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = mWrapped.getView(position, convertView, parent);
		final View toggle = view.findViewById(mToggleButtonId);
		final View expandable = view.findViewById(mExpandableViewId);
		if (toggle != null && expandable != null) {
			expandable.clearAnimation();
			expandable.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			expandable.setVisibility(mOpenItems.get(position) ? View.VISIBLE : View.GONE);
			toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean open = !mOpenItems.get(position);
					mOpenItems.set(position, open);
					slide(expandable, open);
				}
			});
		}
		return view;
	}

	/**
	 * Animates the view's height from shut to its full height or back. A view that is not on
	 * screen takes its end state at once.
	 */
	private static void slide(final View target, final boolean open) {
		final ViewGroup.LayoutParams lp = target.getLayoutParams();
		target.clearAnimation();
		if (!((View) target.getParent()).isShown()) {
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			target.setVisibility(open ? View.VISIBLE : View.GONE);
			return;
		}
		int width = ((View) target.getParent()).getWidth();
		target.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int fullHeight = target.getMeasuredHeight();
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float t, Transformation transformation) {
				lp.height = (int) (fullHeight * (open ? t : 1 - t));
				target.requestLayout();
			}
		};
		animation.setDuration(ANIMATION_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				target.setVisibility(open ? View.VISIBLE : View.GONE);
			}
		});
		if (open) {
			lp.height = 0;
			target.setVisibility(View.VISIBLE);
		}
		target.startAnimation(animation);
	}

	// The rest is handed to the wrapped adapter.
	@Override
	public ListAdapter getWrappedAdapter() {
		return mWrapped;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mWrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mWrapped.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mWrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mWrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return mWrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mWrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mWrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mWrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return mWrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mWrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mWrapped.isEmpty();
	}
}
