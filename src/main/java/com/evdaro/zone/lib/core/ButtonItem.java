package com.evdaro.zone.lib.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public abstract class ButtonItem extends PageItem {

	// constructor
	protected ButtonItem(Page page, Item item) {
		super(page, item);
	}
		
	// configures the Button Image View
	protected void setIcon(ImageView iv) {
		Item item = getItem();		
		Image image = item.getImage();
		if (image != null) {
			// The URL tag lets loadBitmap tie a later result to this view.
			iv.setTag(image.getImageUrl());
			Bitmap bitmap = image.getBitmap();
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			} 
			else {
				loadBitmap(iv, image, R.drawable.ic_default);
			}
			//suppress the standard accessibility functionality based on the image src.
			iv.setContentDescription("\u00A0");
		}

	}
	/*
	 * This is the OnClickListener implementation for the Button item. When the button is clicked, it will
	 * report the click and send the corresponding action to the Page Item context.
	 */
	protected class ButtonListener implements View.OnClickListener {
		int mPosition;
		DisplayableItem mDisplayable;
		public ButtonListener(int position, DisplayableItem displayable) {
			mPosition = position;
			mDisplayable = displayable;
		}

		@Override
		public void onClick(View view) {
			// A click with no displayable item reports nothing and starts no action.
			if(mDisplayable != null) {
				Params params = mDisplayable.createActionParams();
				// The click is reported before the action runs.
				getContext().reportItemClicked(mPosition, mDisplayable.getUserViewableItem());
				Action.instance().doAction(getContext(), params);
			}	


		}
	}
	
}
