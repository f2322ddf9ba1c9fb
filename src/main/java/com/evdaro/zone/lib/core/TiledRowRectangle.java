/*
 * Builds a list row holding one rectangular tile, inflated on the first getView call and returned
 * from cache afterwards; the adapter's arguments are ignored. When no item was given, a rectangle
 * placeholder with the default rectangle image fills the holder. Otherwise the item's own view is
 * used, with its stored position passed through unchanged.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TiledRowRectangle extends TiledRow
{
    private TileItem mItem = null;
    private int mPosition = 0;

    private View mCachedView = null;

    public TiledRowRectangle(Context context, TileItem item, int position)
    {
        super(context);
        mItem = item;
        mPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(mCachedView == null)
        {
            mCachedView = getLayoutInflater().inflate(R.layout.tiled_row_rectangle, null);
            
            View tileView = null;
            if(mItem == null)
            {
                // This placeholder gets no click listener, unlike the placeholders built by the
                // other row classes here.
                ImageView iv = (ImageView)getLayoutInflater().inflate(R.layout.tile_rectangle, null);
                iv.setImageResource(R.drawable.btn_menu_default_rec);
                tileView = iv;
            }
            else
            {
                tileView = mItem.getView(mPosition, null, null);
            }
            LinearLayout rectangleHolder = (LinearLayout)mCachedView.findViewById(R.id.rectangle_holder);
            rectangleHolder.addView(tileView);
        }
        
        return mCachedView;
    }
}
