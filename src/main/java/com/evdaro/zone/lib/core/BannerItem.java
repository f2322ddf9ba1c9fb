/*
 * Builds a list-row banner for a page item from its template string, split on "!", whose first
 * segment names a group of sub-items that BannerSubItem keeps in a shared map. onCreate records
 * the activity, adds the item to its view and, inside a ListPageActivity, removes divider lines;
 * onResume asks the activity to refresh the row. addImages appends one clickable image per loaded
 * sub-item, determineBackgroundOverride colors the row from a "#" segment, and the setImageView
 * overloads wrap images in state drawables that lay an alpha mask over the image when pressed,
 * focused or selected.
 */
package com.evdaro.zone.lib.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.util.Utils;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/*
 * This class implements a PageItem that has a number of BannerSubItems
 * attached to it.  
 */
public abstract class BannerItem extends PageItem  {
	public static final String PAGE_ID_DEFAULT = "page_alternate_id_notset";
	/**
	 * Same "!" separator BannerSubItem splits on, so the first segment here matches the key that
	 * sub-items are grouped under.
	 */
	private static final String TEMPLATE_DELIM = "!";
	
	private static Logger log = Logger.getLogger(BannerItem.class);
	private DisplayableActivity mContext = null;
	/**
	 * Stays -1 until setLayoutId is called; getViewType and getView use it as is, so it has to be
	 * set before the list asks for views.
	 */
	private int mLayoutId = -1;

	public BannerItem(Page page, Item item) {
		super(page, item);
	}
	
	/*
	 * Sets the layout ID to use for displaying the banner
	 */
	public void setLayoutId(int layoutId) {
		mLayoutId = layoutId;
	}

	@Override
	public void onCreate(DisplayableActivity displayableActivity, Bundle savedInstanceState) {
		super.onCreate(displayableActivity, savedInstanceState);
		mContext = displayableActivity;
		// The activity must be stored before addToView, since later calls reach it through
		// getContext().
		mContext.addToView(this);
		if (displayableActivity instanceof ListPageActivity) {
			((ListPageActivity)displayableActivity).removeDividerLines();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so images or colors that changed while paused are redrawn.
		getContext().updateItemView(this);
	}

	@Override
	public int getViewType() {
		return mLayoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call inflates a new row from mLayoutId.
		View view = getContext().getLayoutInflater().inflate(mLayoutId, null);
		return view;
	}	
	
	protected String[] getTemplates() {
		Item item = getItem();
		// For a template "promo!#ff0000!left" this gives ["promo", "#ff0000", "left"]; a null
		// template throws NullPointerException here.
		return item.getTemplate().split(TEMPLATE_DELIM);
	}	
	
	/**
	 * Uses the first segment containing "#" as the row background, e.g. "promo!#ff0000" sets red;
	 * parseColor throws IllegalArgumentException for unknown colors, which is logged and leaves
	 * the background unchanged.
	 */
	protected void determineBackgroundOverride(View v) {
		String bgStr = getItem().getTemplate();		
		String[] values = getTemplates();
		if (bgStr != null) {
			for (String value : values) {
				if (value.contains("#")) {
					Log.e("test color value ", value + " good");
					bgStr = value; 
					try {
						if(Utils.isHexColorValid(bgStr)){
							int bgIx = Color.parseColor(bgStr);
							v.setBackgroundColor(bgIx);
						}
					} catch (IllegalArgumentException e) {
						log.error("Illegal Argument Exception - Hex color codes should be like #ffff0000,  #ff0000 or #f00", e);
					} catch (Exception e) {
						log.error("Exception - Hex color codes should be like #ffff0000,  #ff0000 or #f00", e);
					}
					// Returns after the first "#" segment whether or not it parsed, so later "#"
					// segments are never tried.
					return;
				}
			}
		}
	}
	
    /*
     * This function will scale the image to fit either the full screen width
     * or half of the screen width, keeping the aspect ratio.
     */     
	@Override
    protected Bitmap scaleBitmap(Bitmap bitmap, boolean halfWidth) {
        // Example: a 400x200 bitmap on a 1080-pixel-wide display gives ratio 2.0, so full width
        // yields 1080x540 and half width 540x270.
        float aspectRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        Point point = new Point();
        getContext().getWindowManager().getDefaultDisplay().getSize(point);
        float imgWidthF;
        if (halfWidth) {
            imgWidthF = (float) (point.x * .50);
        } else {
        	imgWidthF = (float) (point.x * 1.0);
        }
        //Height = Width(1/ aspect ratio)
        float imgHeightF = imgWidthF * 1.0f /aspectRatio;
        // Casting truncates, so fractional pixels are dropped rather than rounded.
        int imgWidth = (int)imgWidthF;
        int imgHeight = (int)imgHeightF;
        Bitmap scaledBitmap =  com.evdaro.zone.lib.core.data.ScalingUtilities.createScaledBitmap(bitmap, imgWidth, imgHeight, com.evdaro.zone.lib.core.data.ScalingUtilities.ScalingLogic.FIT);
        return scaledBitmap;
    }

	protected void addImages(ViewGroup vg) {
		// Sub-items are looked up by the first template segment; if none were registered under it,
		// nothing is added.
		Vector<BannerSubItem> biv = BannerSubItem.getVector(getTemplates()[0]);
		if (biv != null) {
			Iterator<BannerSubItem> iter = biv.iterator();
			while(iter.hasNext()) {
				BannerSubItem bsi = iter.next();
				Image image = bsi.getItem().getImage();
				if (image != null) {
					Bitmap bitmap = image.getBitmap();
					// Sub-items whose image or bitmap is not yet loaded are skipped, so the row
					// shows only images already available.
					if (bitmap != null) {
						ImageView iv = (ImageView)View.inflate(getContext(), R.layout.ent_banner_image, null);
						iv.setImageBitmap(bitmap);
						// The tag carries the sub-item so the shared click handler can build that
						// sub-item's action parameters.
						iv.setTag(bsi);
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								BannerSubItem aBsi = (BannerSubItem)v.getTag();
								Action.instance().doAction(getContext(), aBsi.createActionParams());
							}
						});
						vg.addView(iv);
					}
				}
			}
		}
	}

	@Override
	public void setImageView(ImageView iv, int regularId, int alphaMaskId) {
		// Items with action "none" get no image at all through this overload and the scaling one
		// below.
		if (!"none".equals(getItem().getAction()))
			setImageView(iv, getContext().getResources().getDrawable(regularId), getContext().getResources().getDrawable(alphaMaskId));		
	}
	
	@Override
	public void setImageView(ImageView iv, Bitmap regularImageBitmap, int alphaMaskId, boolean scalingHalfWidth) {
		if (!"none".equals(getItem().getAction()))
			setImageView(iv, scaleBitmap(regularImageBitmap, scalingHalfWidth), alphaMaskId);
	}

	@Override
	public void setImageView(ImageView iv, Bitmap regularImageBitmap, int alphaMaskId) {
		// Here "none" items still get an image when their type contains "banner", keeping
		// non-clickable banners visible.
		if ("none".equals(getItem().getAction()) && !(getItem().getType() != null && getItem().getType().contains("banner")))
			return;
		Drawable alphaMask = getContext().getResources().getDrawable(alphaMaskId);
		Drawable regular = new BitmapDrawable(getContext().getResources(), regularImageBitmap);
		setImageView(iv, regular, alphaMask);
	}

	@Override
	public void setImageView(ImageView iv, int regularId, int alphaMaskId,
			int[] alphaStates, int[] regularStates) {
		if ("none".equals(getItem().getAction()))
			return;
		Drawable alphaMask = getContext().getResources().getDrawable(alphaMaskId);
		Drawable regular = getContext().getResources().getDrawable(regularId);
		setImageView(iv, regular, alphaMask, alphaStates, regularStates);
	}

	@Override
	public void setImageView(ImageView iv, Bitmap regularImageBitmap, int alphaMaskId,
			int[] alphaStates, int[] regularStates) {
		// The state-list variants make the exception for types containing "controller" instead of
		// "banner".
		if ("none".equals(getItem().getAction()) && !(getItem().getType() != null &&  getItem().getType().contains("controller")))
			return;
		Drawable alphaMask = getContext().getResources().getDrawable(alphaMaskId);
		Drawable regular = new BitmapDrawable(getContext().getResources(), regularImageBitmap);
		setImageView(iv, regular, alphaMask, alphaStates, regularStates);
	}
	
	private void setImageView(ImageView iv, Drawable regular, Drawable alphaMask) {
		if ("none".equals(getItem().getAction()) && !(getItem().getType() != null && getItem().getType().contains("banner")))
			return;
		Drawable[] layers = new Drawable[]{ regular, alphaMask };
		LayerDrawable selected = new LayerDrawable(layers);
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[] { android.R.attr.state_pressed }, selected);
		stateDrawable.addState(new int[] { android.R.attr.state_focused }, selected);
		stateDrawable.addState(new int[] { android.R.attr.state_selected }, selected);
		// StateListDrawable picks the first matching entry and an empty state set matches
		// everything, so this fallback must be added after the pressed, focused and selected
		// entries.
		stateDrawable.addState(new int[0], regular);
		iv.setImageDrawable(stateDrawable);		
	}
	
	private void setImageView(ImageView iv, Drawable regular, Drawable alphaMask, int[] alphaStates, int[] regularStates) {
		if ("none".equals(getItem().getAction()) && !(getItem().getType() != null && getItem().getType().contains("controller")))
			return;
		Drawable[] layers = new Drawable[]{ regular, alphaMask };
		LayerDrawable selected = new LayerDrawable(layers);
		StateListDrawable stateDrawable = new StateListDrawable();
		
		if (alphaStates != null) {
			for (int alphaState : alphaStates) {
				// Alpha states are added before regular states, so a state listed in both shows
				// the masked layer.
				stateDrawable.addState(new int[] { alphaState }, selected);
			}
		}
		
		if (regularStates != null) {
			for (int regularState : regularStates) {
				stateDrawable.addState(new int[] { regularState }, regular);
			}
		}

		// The empty fallback goes last for the same first-match reason, giving the plain image in
		// every unlisted state.
		stateDrawable.addState(new int[0], regular);
		iv.setImageDrawable(stateDrawable);
	}
}
