/*
 * Builds one list row with a square tile on the left and a rectangular tile on the right. The row
 * is inflated once and the same cached view is returned on every later getView call. The public
 * getView inflates the row layout and asks the private getView for each slot's child view. It
 * places those children in the left and right containers, then fills the header and detail texts.
 * An empty slot gets a default image whose tap does nothing.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TiledRowOneSqOneRect extends TiledRow
{
    private TileItem mLeftSquareItem;
    private TileItem mRightRectItem;
    private int mLeftSqPos;
    private int mRightRectPos;

    /**
     * Built on the first getView call and reused afterwards, so the adapter's position,
     * convertView and parent never cause a rebuild.
     */
    private View mCachedView = null;

    public TiledRowOneSqOneRect(Context ctx)
    {
        super(ctx);
    }

    public TiledRowOneSqOneRect(Context context, TileItem squareItem, int position, TileItem rectItem, int rectPosition)
    {
        super(context);
        // The square item is dereferenced here, so it must not be null.
        rotateImageIfNoNetwork(squareItem.getItem());
        mLeftSquareItem = squareItem;
        mLeftSqPos = position;
        mRightRectItem = rectItem;
        mRightRectPos = rectPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(mCachedView == null)
        {
            mCachedView = getLayoutInflater().inflate(R.layout.tiledrow_onesquare_onerectangle, null);

            View leftView = getView(mLeftSquareItem, mLeftSqPos, 0);
            View rightView = getView(mRightRectItem, mRightRectPos, 1);

            LinearLayout leftSquare = (LinearLayout)mCachedView.findViewById(R.id.left_square);
            leftSquare.addView(leftView);
            LinearLayout rightRectangle = (LinearLayout)mCachedView.findViewById(R.id.right_rectangle);
            rightRectangle.addView(rightView);
            // Runs after the children are added. It reads the left item unconditionally and sets
            // the right header only when a right item exists.
            setTextViews();
        }
        return mCachedView;
    }

    private void setTextViews()
    {
        TextView titleSqItem = (TextView)mCachedView.findViewById(R.id.left_sq_header);
        titleSqItem.setText(mLeftSquareItem.getItem().getTitle());

        TextView detailSqItem = (TextView)mCachedView.findViewById(R.id.left_sq_detail);
        detailSqItem.setText(mLeftSquareItem.getItem().getText());

        TextView titleRightRec = (TextView)mCachedView.findViewById(R.id.right_rect_header);
        if(mRightRectItem != null)
        {
            titleRightRec.setText(mRightRectItem.getItem().getTitle());
        }
    }

    private View getView(TileItem item, int pagePosition, int rowPosition)
    {
        View result = null;
        if(item == null)
        {
            if(rowPosition == 0)
            {
                ImageView iv = (ImageView)getLayoutInflater().inflate(R.layout.tile_square_right, null);
                result = iv;
            }
            else
            {
                ImageView iv = (ImageView)getLayoutInflater().inflate(R.layout.tile_rectangle, null);
                result = iv;
            }
            ((ImageView)result).setImageResource(R.drawable.btn_menu_default_sq);
            result.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
        }
        else
        {
            // The first slot passes its page position unchanged and the second slot negates it, so
            // position 5 reaches the rectangle tile as -5. A position of 0 stays 0 in either slot.
            result = item.getView(((rowPosition != 0) ? -pagePosition : pagePosition), null, null);
        }
        return result;
    }
}
