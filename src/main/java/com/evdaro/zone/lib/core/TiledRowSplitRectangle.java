/*
 * Builds a row view from a chosen layout holding either two square tiles or one rectangle tile.
 * Each tile has a pressed, focused and selected look made by laying a mask drawable over its
 * image. Callers set the layout with setViewType and the items with setItem1 and setItem2, then
 * call getView, which inflates a new view every time. setImage picks the item's bitmap or a
 * default resource and wraps it with createStateDrawable. It then attaches a TileListener, which
 * reports the click to the owning activity and runs the item's action.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.res.Resources;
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
import com.evdaro.zone.lib.core.data.UserViewable;

public class TiledRowSplitRectangle
{
    public static final String ITEM_TYPE = "tile_row";

    private TiledPageActivity mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * The layout resource to inflate; it stays -1 until setViewType is called.
     */
    private int mLayoutId = -1;
    private TileItem mItem1 = null;
    private TileItem mItem2 = null;
    private int mItem1Pos = 0;
    private int mItem2Pos = 0;


    public TiledRowSplitRectangle(Context context)
    {
        // The cast requires the context to be a TiledPageActivity, which TileListener uses to
        // report clicks.
        mContext = (TiledPageActivity)context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setItem1(TileItem item, int position)
    {
        mItem1 = item;
        mItem1Pos = position;
    }

    public TileItem getItem1()
    {
        return mItem1;
    }

    public void setItem2(TileItem item, int position)
    {
        mItem2 = item;
        mItem2Pos = position;
    }

    public TileItem getItem2()
    {
        return mItem2;
    }

    public void setViewType(int layoutId)
    {
        mLayoutId = layoutId;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        Resources resources = mContext.getResources();
        // Nothing is cached: each call inflates a fresh view and ignores convertView.
        View view = mInflater.inflate(mLayoutId, null);

        // The two_squares layout fills image1 and image2 from both items, and the rectangle layout
        // fills only image1 from the first item. Any other layout is returned with no images set.
        if (mLayoutId == R.layout.two_squares)
        {
            Drawable alphaMask = resources.getDrawable(R.drawable.btn_menu_pressed_sq);
            
            setImage(view, R.id.image1, mItem1, mItem1Pos, alphaMask, R.drawable.btn_menu_default_sq);
            setImage(view, R.id.image2, mItem2, mItem2Pos, alphaMask, R.drawable.btn_menu_default_sq);
        }
        else if (mLayoutId == R.layout.rectangle)
        {
            Drawable alphaMask = resources.getDrawable(R.drawable.btn_menu_pressed_rec);
            
            setImage(view, R.id.image1, mItem1, mItem1Pos, alphaMask, R.drawable.btn_menu_default_rec);
        }

        return view;
    }

    private void setImage(View view, int id, DisplayableItem item, int position, Drawable alphaMask, int defaultImageResId)
    {
        ImageView iv = (ImageView)view.findViewById(id);

        // Stays null when the item, its image or the image's bitmap is missing, which selects the
        // default resource below.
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
            regular = mContext.getResources().getDrawable(defaultImageResId);
        }

        StateListDrawable stateDrawable = createStateDrawable(regular, alphaMask);

        iv.setImageDrawable(stateDrawable);
        // The listener is attached even for a null item; its onClick then does nothing.
        iv.setOnClickListener(new TileListener(position, item));
    }

    private StateListDrawable createStateDrawable(Drawable regular, Drawable alphaMask)
    {
        Drawable[] layers =
        {
          regular, alphaMask
        };
                    
        // The mask is the second layer, so it is drawn over the tile image.
        LayerDrawable selected = new LayerDrawable(layers);

        // StateListDrawable uses the first state set that matches. The empty set must therefore be
        // added last, acting as the fallback for the plain look.
        StateListDrawable stateDrawable = new StateListDrawable();
        
        // add the pressed state
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, selected);

        // add the highlighted state
        stateDrawable.addState(new int[]{android.R.attr.state_focused}, selected);
    
        // add the state selected
        stateDrawable.addState(new int[]{android.R.attr.state_selected}, selected);

        // now the default (non-pressed) state
        stateDrawable.addState(new int[]{}, regular);
        return stateDrawable;
    }

    /**
     * Nested Tile Listener class.
     */
    class TileListener implements View.OnClickListener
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
            if(displayable != null)
            {
                // The click is reported before the action runs, and both use the item stored when
                // this listener was created.
                mContext.reportItemClicked(position, displayable.getUserViewableItem());
                Action.instance().doAction(mContext, displayable.createActionParams());
            }
        }
    }

}// end of TiledRowSplitRectangle class.
