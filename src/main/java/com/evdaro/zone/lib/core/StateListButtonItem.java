/*
 * Builds a button image that changes with the view's pressed, focused and disabled states. The
 * item's own image is the normal state, and optional extra images supply the other states.
 * Subclasses register the extra images through the setters before calling createStateListDrawable.
 * When every required bitmap is already loaded, the drawable is built at once; otherwise a
 * placeholder is shown and a CreateStateListDrawableTask is started with all four images.
 */
package com.evdaro.zone.lib.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.ui.image.CreateStateListDrawableTask;

/**
 * Base button item that has an optional pressed, focused and disabled state
 * image associated with it.
 * 
 */
public abstract class StateListButtonItem extends ButtonItem
{

	/**
	 * Each optional state image is null when that state is not used; a non-null image makes its
	 * bitmap required by hasAllStateBitmaps.
	 */
	protected Image mPressedImage = null;
	protected Image mFocusedImage = null;
	protected Image mDisabledImage = null;

	public StateListButtonItem(Page page, Item item)
	{
		super(page, item);
	}

	protected void setPressedImage(Image pressed)
	{
		mPressedImage = pressed;
	}

	protected void setFocusedImage(Image focused)
	{
		mFocusedImage = focused;
	}

	protected void setDisabledImage(Image disabled)
	{
		mDisabledImage = disabled;
	}

	protected boolean hasPressedState()
	{
		return (mPressedImage != null);
	}

	protected boolean hasFocusedState()
	{
		return (mFocusedImage != null);
	}

	protected boolean hasDisabledState()
	{
		return (mDisabledImage != null);
	}

	public void createStateListDrawable(ImageView iv)
	{
		// Falls back to the library's default icon whenever no normal bitmap is available.
		this.createStateListDrawable(iv, R.drawable.ic_default);
	}

	public void createStateListDrawable(ImageView iv, int defaultIconId)
	{
		Image normalImage = getItem().getImage();
		Bitmap normalBitmap = (normalImage != null) ? normalImage.getBitmap() : null;

		Bitmap pressedBitmap = null;
		if (mPressedImage != null)
		{
			pressedBitmap = mPressedImage.getBitmap();
		}

		Bitmap focusedBitmap = null;
		if (mFocusedImage != null)
		{
			focusedBitmap = mFocusedImage.getBitmap();
		}

		Bitmap disabledBitmap = null;
		if (mDisabledImage != null)
		{
			disabledBitmap = mDisabledImage.getBitmap();
		}

		// Builds synchronously only when the normal bitmap exists and every configured state image
		// has a loaded bitmap; for example, a pressed image that is set but not yet loaded sends
		// control to the branches below.
		if (hasAllStateBitmaps(normalBitmap, pressedBitmap, focusedBitmap, disabledBitmap))
		{
			StateListDrawable stateDrawable = new StateListDrawable();

			// StateListDrawable uses the first entry whose state set matches, so pressed is added
			// before focused and wins when both apply.
			if (pressedBitmap != null)
			{
				BitmapDrawable pressed = new BitmapDrawable(getContext().getResources(), pressedBitmap);
				stateDrawable.addState(new int[]
				{ android.R.attr.state_pressed }, pressed);
			}

			if (focusedBitmap != null)
			{
				BitmapDrawable focused = new BitmapDrawable(getContext().getResources(), focusedBitmap);
				stateDrawable.addState(new int[]
				{ android.R.attr.state_focused }, focused);
			}

			if (disabledBitmap != null)
			{
				BitmapDrawable disabled = new BitmapDrawable(getContext().getResources(), disabledBitmap);
				// A negative attribute matches when that state is absent, so this entry is used
				// while the view is not enabled.
				stateDrawable.addState(new int[]
				{ -android.R.attr.state_enabled }, disabled);
			}

			BitmapDrawable normal = new BitmapDrawable(getContext().getResources(), normalBitmap);
			// The empty state set matches every state, so it must be added last or it would hide
			// the entries above it.
			stateDrawable.addState(new int[]
			{}, normal);

			iv.setImageDrawable(stateDrawable);
		}

		else if (normalBitmap != null)
		{
			// Shows the plain normal bitmap right away and leaves it to the task to build the full
			// state list once the missing state bitmaps are available.
			iv.setTag(normalImage.getImageUrl());
			iv.setImageBitmap(normalBitmap);
			doStateListDrawableTask(iv, normalImage);
		}

		else
		{
			// No normal bitmap: show the given resource, and start the task only when there is a
			// normal image to load.
			Bitmap defaultBitmap = BitmapFactory.decodeResource(getContext().getResources(), defaultIconId);
			iv.setImageBitmap(defaultBitmap);
			if (normalImage != null)
			{
				doStateListDrawableTask(iv, normalImage);
			}
		}
	}

	/**
	 * Checks every condition instead of returning early; the result is true only if normal is
	 * non-null and each state whose Image is set has a non-null bitmap.
	 */
	private boolean hasAllStateBitmaps(Bitmap normal, Bitmap pressed, Bitmap focused, Bitmap disabled)
	{
		boolean ret = true;

		if (normal == null)
		{
			ret = false; // always expect a normal state item
		}
		if ((mPressedImage != null) && (pressed == null))
		{
			ret = false;
		}
		if ((mFocusedImage != null) && (focused == null))
		{
			ret = false;
		}
		if ((mDisabledImage != null) && (disabled == null))
		{
			ret = false;
		}

		return ret;
	}

	private void doStateListDrawableTask(ImageView iv, Image normalImage)
	{
		CreateStateListDrawableTask task = new CreateStateListDrawableTask(iv, normalImage, mPressedImage, mFocusedImage,
				mDisabledImage);
		task.execute((Void) null, (Void) null, (Void) null);
	}
}
