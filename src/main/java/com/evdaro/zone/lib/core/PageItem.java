/*
 * Wraps a data Item together with the Page it belongs to and the PageActivity that shows it, and
 * builds the item's state-dependent image. The static loadBitmap overloads pass straight through
 * to ImageManager. The public setImageView overloads turn resource ids or bitmaps into Drawables
 * and hand them to one of two private builders. Each builder sets a StateListDrawable on the view:
 * some states show the image with an alpha-mask layer on top, and the rest show the plain image.
 * The context must be set, through onCreate or setContext, before any setImageView or scaleBitmap
 * call, because both reach resources and the display through getContext().
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.ScalingUtilities;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.core.ui.image.ImageManager;

/**
 * A PageItem instance represents a data Item on a Page. PageItem instances know how to draw themselves within a Page.
 */
public abstract class PageItem extends DisplayableItem {

	/**
	 * Null until onCreate or setContext runs; setImageView and scaleBitmap dereference it without
	 * a check.
	 */
	private PageActivity mContext = null;

	private final Page mPage;
	private final Item mItem;
	private String mImageTag;

	protected PageItem(Page page, Item item) {
		mPage = page;
		mItem = item;
	}

	@Override
	public UserViewable getUserViewableItem() {
		return mItem;
	}

	public PageActivity getContext() {
		return mContext;
	}

	public void setContext(PageActivity context) {
		mContext = context;
	}

	/**
	 * @return The Page instance that the PageItem instance is a part of.
	 */
	public Page getPage() {
		return mPage;
	}

	/**
	 * @return the data {@link Item} instance that the PageItem instance represents.
	 */
	public Item getItem() {
		return mItem;
	}

	/**
	 * The image tag of the item, if it is needed
	 */
	public String getImageTag() {
		return mImageTag;
	}

	public void setImageTag(String tag) {
		mImageTag = tag;
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		// The cast requires the hosting activity to be a PageActivity, otherwise a
		// ClassCastException is thrown. Assigning it before super.onCreate means getContext()
		// already returns it while the superclass method runs.
		mContext = (PageActivity) context;
		super.onCreate(context, savedInstanceState);
	}

	public static Bitmap loadBitmap(Context context, String path) {
		return ImageManager.loadResourceImage(context, path);
	}

	public static Bitmap loadBitmap(Context context, String path, boolean scaleToScreen) {
		return ImageManager.loadResourceImage(context, path, scaleToScreen);
	}

	public static void loadBitmap(ImageView iv, Image image, int defaultImageResource) {
		ImageManager.loadBitmap(iv, image, defaultImageResource);
	}

	public static void loadBitmap(ImageView iv, Image image, int defaultImageResource, PageItem item, boolean scaleToHalf) {
		// Same call as the four-argument overload plus the item and half-scaling flag, with a
		// trailing null.
		ImageManager.loadBitmap(iv, image, defaultImageResource, item, scaleToHalf, null);
	}

	public static void loadBitmap(ImageView iv, Image image, int defaultImageResource, PageItem item, PageItem item2) {
		// The half flag is fixed to false here; the next overload lets the caller choose it.
		ImageManager.loadBitmap(iv, image, defaultImageResource, item, item2, false, null);
	}

	public static void loadBitmap(ImageView iv, Image image, int defaultImageResource, PageItem item, PageItem item2, Boolean isHalf) {
		ImageManager.loadBitmap(iv, image, defaultImageResource, item, item2, isHalf, null);
	}

	public static void loadBitmap(ImageView iv, Image image, int defaultImageResource, PageItem item, int[] checked, int[] disabled) {
		ImageManager.loadBitmap(iv, image, defaultImageResource, item, checked, disabled, null);
	}

	public void setImageView(ImageView pageItemImageView, int drawableId, int alphaMaskDrawableId) {
		setImageView(pageItemImageView, getContext().getResources().getDrawable(drawableId),
				getContext().getResources().getDrawable(alphaMaskDrawableId));
	}

	/**
	 * The bitmap is first resized to the full or half display width by scaleBitmap, and then
	 * layered like any other bitmap.
	 */
	public void setImageView(ImageView pageItemImageView, Bitmap drawable, int alphaMaskDrawableId, boolean isHalfWidth) {
		setImageView(pageItemImageView, scaleBitmap(drawable, isHalfWidth), alphaMaskDrawableId);
	}


	public void setImageView(ImageView pageItemImageView, Bitmap drawable, int alphaMaskDrawableId) {
		Drawable alphaMaskDrawable = getContext().getResources().getDrawable(alphaMaskDrawableId);
		// Wraps the raw bitmap with the context's resources so the drawable gets the screen
		// density from those resources.
		Drawable regularDrawable = new BitmapDrawable(getContext().getResources(), drawable);
		setImageView(pageItemImageView, regularDrawable, alphaMaskDrawable);
	}

	public void setImageView(ImageView pageItemImageView, int drawableId, int alphaMaskDrawableId, int[] disabledImageAction,
							 int[] disabledImageState) {
		Drawable alphaMaskDrawable = getContext().getResources().getDrawable(alphaMaskDrawableId);
		Drawable regularDrawable = getContext().getResources().getDrawable(drawableId);
		setImageView(pageItemImageView, regularDrawable, alphaMaskDrawable, disabledImageAction, disabledImageState);
	}

	public void setImageView(ImageView pageItemImageView, Bitmap drawable, int alphaMaskDrawableId,
							 int[] disabledImageAction, int[] disabledImageState) {
		Drawable alphaMaskDrawable = getContext().getResources().getDrawable(alphaMaskDrawableId);
		Drawable regularDrawable = new BitmapDrawable(getContext().getResources(), drawable);
		setImageView(pageItemImageView, regularDrawable, alphaMaskDrawable, disabledImageAction, disabledImageState);
	}

	private void setImageView(ImageView pageItemImageView, Drawable regularDrawable, Drawable alphaMaskDrawable) {

		// Layers draw in array order, so the mask is painted over the image.
		Drawable[] layerList = {regularDrawable, alphaMaskDrawable};
		LayerDrawable selectedDrawable = new LayerDrawable(layerList);
		// StateListDrawable uses the first entry whose state set matches. The empty set matches
		// every state, so it must be added last, or it would hide the pressed, focused and
		// selected entries.
		StateListDrawable stateListDrawable = new StateListDrawable();
		// pressed, focused, selected
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectedDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
		// regular
		stateListDrawable.addState(new int[]{}, regularDrawable);
		pageItemImageView.setImageDrawable(stateListDrawable);
	}

	private void setImageView(ImageView pageItemImageView, Drawable regularDrawable, Drawable alphaMaskDrawable,
							  int[] disabledImageAction, int[] disabledImageState) {

		Drawable[] layerList = {regularDrawable, alphaMaskDrawable};
		LayerDrawable selectedDrawable = new LayerDrawable(layerList);
		// Entries are added in a fixed order: masked states, then unmasked states, then the empty
		// catch-all. If a state id appears in both arrays, the masked entry wins because it was
		// added first.
		StateListDrawable stateListDrawable = new StateListDrawable();
		// states drawn with the alpha mask
		if (disabledImageAction != null) {
			// A null array is skipped, so with both arrays null the view shows only the plain
			// image.
			for (int state : disabledImageAction) {
				stateListDrawable.addState(new int[]{state}, selectedDrawable);
			}
		}
		// states drawn without the alpha mask
		if (disabledImageState != null) {
			for (int state : disabledImageState) {
				stateListDrawable.addState(new int[]{state}, regularDrawable);
			}
		}
		// regular
		stateListDrawable.addState(new int[]{}, regularDrawable);
		// The catch-all entry added above is what the view shows when none of the listed states
		// apply.
		pageItemImageView.setImageDrawable(stateListDrawable);
	}


	/**
	 * Keeps the bitmap's aspect ratio while fitting the display width. Example: a 400x200 bitmap
	 * gives a ratio of 2.0; on a 1080-pixel-wide display with isHalfWidth set, width is 540 and
	 * height is 270.
	 */
	protected Bitmap scaleBitmap(Bitmap bitmap, boolean isHalfWidth) {
		float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
		float width;
		float height;
		Point size = new Point();
		getContext().getWindowManager().getDefaultDisplay().getSize(size);
		if (isHalfWidth) {
			width = 0.5f * size.x;
		} else {
			width = (1 * size.x) * 1.0f;
		}
		height = width / ratio;
		// The float-to-int casts truncate, so a height of 337.5 becomes 337.
		int destWidth = (int) width;
		int destHeight = (int) height;
		Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(bitmap, destWidth, destHeight,
				ScalingUtilities.ScalingLogic.FIT);
		return scaledBitmap;
	}

	/**
	 * A utility class to bundle some item info. Provides position and item data, as well as a method to generate a
	 * unique tag, to be used during reporting.
	 */
	public static class ItemInfo {
		private final Item mItem;
		private final int mPosition;

		private final boolean mIsInstalled;

		private String mImageTag;

		public ItemInfo(int position, Item item) {
			// Items built with this constructor are treated as not installed.
			this(position, item, false);
		}

		public ItemInfo(int position, Item item, boolean isInstalled) {
			mPosition = position;
			mItem = item;
			mIsInstalled = isInstalled;
		}

		public int getPosition() {
			return mPosition;
		}

		public Item getItem() {
			return mItem;
		}

		public boolean isInstalled() {
			return mIsInstalled;
		}

		public String getReportTag() {
			// The tag is the item's id alone, so the position does not enter it and the same item
			// at two positions gives the same tag.
			return mItem.getId();
		}

		public String getImageTag() {
			return mImageTag;
		}

		public void setImageTag(String imageTag) {
			mImageTag = imageTag;
		}
	}

}
