/*
 * Renders a single page tile. It loads the tile's image and wraps it in a state list that overlays
 * a mask when the tile is pressed, focused or selected. It also attaches a click listener that
 * logs an analytics event and runs the tile's action. The shape field is read by
 * TiledItemListAdapter to decide how tiles are grouped into rows. When offline, a click first
 * tries to take its action parameters from the FunZoneCachedPage cache for the item's template
 * before building them from the item itself.
 */
package com.evdaro.zone.lib.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.core.util.NetworkUtil;

import org.apache.log4j.Logger;

/**
 * Base tile item.  Supports tile showing an image and text overlay, and setting a stateListDrawable to
 * modify the view by providing a transparent overlay drawable. 
 */
public abstract class TileItem extends PageItem
{

	private static Logger log = Logger.getLogger(TileItem.class);

	/**
	 * Defaults to RECTANGLE, which the adapter places alone on a full-width row.
	 */
	private Shape mShape = Shape.RECTANGLE;

	protected TileItem(Page page, Item item)
	{
		super(page, item);
	}

	public enum Shape
	{
		SQUARE, RECTANGLE, SPLIT_RECTANGLE, OBTS_LEFT_BIG, OBTS_RIGHT_TOP, OBTS_RIGHT_BOTTOM, TSOB_LEFT_TOP, TSOB_LEFT_BOTTOM, TSOB_RIGHT_BIG, OSOR_LEFT_SQ, OSOR_RIGHT_REC;
	}

	public Shape getShape()
	{
		return mShape;
	}

	public void setShape(Shape shape)
	{
		mShape = shape;
	}

	@SuppressWarnings("deprecation")
	protected void setImage(final ImageView iv, final int position, Drawable alphaMask, int defaultImageResId)
	{

		Bitmap bitmap = null;

		// Set the item image
		UserViewable vItem = getUserViewableItem();
		Image image = vItem.getImage();

		if (image != null)
		{
			iv.setTag(image.getImageUrl());
			bitmap = image.getBitmap();
			if (bitmap == null)
			{
				// URLs containing "res:" are loaded synchronously here; any other URL goes through
				// the view-based loader with a transparent placeholder.
				if (image.getImageUrl() != null && image.getImageUrl().contains("res:"))
				{
					bitmap = loadBitmap(getContext(), image.getImageUrl(), true);
				}
				else
				{
					// when the bitmap is not cached, leave blank and let the task update the view later
					image.setCached(true);
					loadBitmap(iv, image, R.drawable.transparent);
					// Reads the bitmap again in case the loader filled it in immediately; if it is
					// still null, setBitmapMask shows the default resource instead.
					bitmap = image.getBitmap();
				}
			}
		}

		// Set the content description for accessibility (TalkBack)
		String textDesc;
		if (vItem.getText() != null)
		{
			textDesc = vItem.getText();
		}
		else
		{
			// A single space keeps the description non-empty; for example, title "News" with no
			// text gives "News" followed by two spaces.
			textDesc = " ";
		}
		iv.setContentDescription(vItem.getTitle() + " " + textDesc);
		setBitmapMask(bitmap, iv, position, alphaMask, defaultImageResId);
	}

	protected void setBitmapMask(Bitmap bitmap, final ImageView iv, final int position, Drawable alphaMask,
			int defaultImageResId)
	{

		Drawable regular;
		if (bitmap != null)
		{
			regular = new BitmapDrawable(getContext().getResources(), bitmap);
		}
		else
		{
			regular = getContext().getResources().getDrawable(defaultImageResId);
		}

		StateListDrawable stateDrawable = createStateDrawable(regular, alphaMask);
		iv.setImageDrawable(stateDrawable);

		// The listener holds the row position and this tile, and replaces any listener set earlier
		// on the view.
		iv.setOnClickListener(new TileListener(position, this));
	}

	protected StateListDrawable createStateDrawable(Drawable regular, Drawable alphaMask)
	{

		Drawable[] layers = new Drawable[2];
		layers[0] = regular;
		// The mask is layer 1, so it is drawn on top of the image in the highlighted states.
		layers[1] = alphaMask;
		LayerDrawable selected = new LayerDrawable(layers);

		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[]
		{ android.R.attr.state_pressed }, selected);
		stateDrawable.addState(new int[]
		{ android.R.attr.state_focused }, selected);
		stateDrawable.addState(new int[]
		{ android.R.attr.state_selected }, selected);
		// The catch-all state comes last because StateListDrawable uses the first matching entry.
		stateDrawable.addState(new int[]
		{}, regular);
		return stateDrawable;
	}

	protected class TileListener implements View.OnClickListener
	{
		int position;
		DisplayableItem displayable;

		public TileListener(int position, DisplayableItem displayable)
		{
			this.position = position;
			this.displayable = displayable;
		}

		@Override
    public void onClick(View view)
		{
			if (displayable != null)
			{
				PageActivity context = getContext();
				// Each click sends an analytics event whose category is the tile action string and
				// whose action is the tile title.
				Tracker tracker = context.getActivityTracker();
				String category = context.getString(R.string.action_tile);
				String action = this.displayable.getUserViewableItem().getTitle();
				log.info("Tile clicked: " + action);
				tracker.send(new HitBuilders.EventBuilder(category, action).build());

				getContext().reportItemClicked(position, displayable.getUserViewableItem());

				// Look up next param in FunZone JSON cache, if possible
				Params param = null;
				// The offline cache is consulted only when both checks report no connection.
				if (!NetworkUtil.isNetworkConnected() && !NetworkUtil.isWifiConnected())
				{
					FunZoneCachedPage page = FunZoneCachedPage.getInstance(getContext());
					if (page != null)
					{
						// Casts the displayable to TileItem; the constructor accepts any
						// DisplayableItem, so this path requires a TileItem.
						param = page.getNextParams(((TileItem) this.displayable).getItem().getTemplate());
					}
				}
				// Covers both the online case and a cache with no entry for the template.
				if (param == null)
				{
					param = displayable.createActionParams();
				}

				Action.instance().doAction(getContext(), param);
			}
		}
	}
}
