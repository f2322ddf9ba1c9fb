/*
 * Base for one row of the tiled list. It holds the hosting PageActivity and its layout inflater.
 * It also gives subclasses helpers to put a masked state-list image on an ImageView, to wire a
 * click to the item's action, and to swap an item's image, title and text for cached ones when
 * offline. Subclasses supply getView, which the adapter calls for each row position.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.core.util.NetworkUtil;

/**
 * Superclass for classes used by the tiled page to render a tiled item row.  Subclasses perform rendering logic 
 * necessary to meet the tile shape requirements. They can also display shape combinations and handle events 
 * such as clicking on the tiled item.
 */
public abstract class TiledRow
{

	private PageActivity mContext = null;
	private LayoutInflater mInflater = null;

	public TiledRow(Context context)
	{
		// The context must be a PageActivity; any other Context fails this cast.
		mContext = (PageActivity) context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public PageActivity getTiledPageActivity()
	{
		return mContext;
	}

	public LayoutInflater getLayoutInflater()
	{
		return mInflater;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);

	@SuppressWarnings("deprecation")
	protected void setImage(View view, int resId, DisplayableItem item, int position, Drawable alphaMask,
			int defaultImageResId)
	{

		// resId must name an ImageView inside view.
		ImageView iv = (ImageView) view.findViewById(resId);

		Bitmap bitmap = null;
		if (item != null)
		{
			UserViewable vItem = item.getUserViewableItem();
			Image image = vItem.getImage();
			if (image != null)
			{
				bitmap = image.getBitmap();
			}
		}

		Drawable regular;
		if (bitmap != null)
		{
			regular = new BitmapDrawable(mContext.getResources(), bitmap);
		}
		else
		{
			// Used both for a null item and for an item whose image or bitmap is missing.
			regular = mContext.getResources().getDrawable(defaultImageResId);
		}

		StateListDrawable stateDrawable = createStateDrawable(regular, alphaMask);
		iv.setImageDrawable(stateDrawable);
		// A null item still gets a listener, which does nothing when clicked.
		iv.setOnClickListener(new TileListener(position, item));
	}

	protected StateListDrawable createStateDrawable(Drawable regular, Drawable alphaMask)
	{

		Drawable[] layers = new Drawable[2];
		layers[0] = regular;
		layers[1] = alphaMask;
		LayerDrawable selected = new LayerDrawable(layers);

		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[]
		{ android.R.attr.state_pressed }, selected);
		stateDrawable.addState(new int[]
		{ android.R.attr.state_focused }, selected);
		stateDrawable.addState(new int[]
		{ android.R.attr.state_selected }, selected);
		stateDrawable.addState(new int[]
		{}, regular);
		return stateDrawable;
	}

	protected void rotateImageIfNoNetwork(Item item)
	{
		if (item != null)
		{
			// getInstance may return null, so both branches check it before use.
			FunZoneCachedPage page = FunZoneCachedPage.getInstance(this.getTiledPageActivity());
			if (!NetworkUtil.hasMobileDataConnection() && !NetworkUtil.isWifiConnected())
			{
				String template = item.getTemplate();
				// The item is changed only when the cache holds images for its template.
				if (page != null && page.isImageCachedForTemplate(template))
				{
					// Backs up the current URL, title and text before overwriting them with the
					// next cached entries for the template.
					page.backupEntries(template, item.getImage().getImageUrl(), item.getTitle(), item.getText());
					item.getImage().setImageUrl(page.getNextImageUrl(template));
					item.setTitle(page.getNextTitle(template));
					item.setText(page.getNextText(template));
				}
			}
			else
			{
				if (page != null)
				{
					// When either connection is up, the item is passed to the cache through
					// setEntriesOfItem.
					page.setEntriesOfItem(item);
				}
			}
		}
	}

	protected class TileListener implements View.OnClickListener
	{
		int position;
		DisplayableItem displayable;

		TileListener(int position, DisplayableItem displayable)
		{
			this.position = position;
			this.displayable = displayable;
		}

		@Override
		public void onClick(View view)
		{
			if (displayable != null)
			{
				mContext.reportItemClicked(position, this.displayable.getUserViewableItem());
				// Unlike the listener in TileItem, this one sends no analytics event and does not
				// consult the offline cache.
				Action.instance().doAction(getTiledPageActivity(), displayable.createActionParams());
			}
		}
	}
}
