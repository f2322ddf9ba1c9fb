/*
 * Builds a list row with two small squares stacked on the left and one big square on the right,
 * inflated once and cached. Items arrive either all at once through the full constructor or one by
 * one through addNextTileItem, which places each item by its shape. areAllTilesSet tells when the
 * row is complete. getView then builds each slot's child, places it in its container and fills the
 * header texts.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TiledRowTwoSmallOneBig extends TiledRow
{

    private TileItem mRightBigItem = null;
    private TileItem mLeftTopSmlItm = null;
    private TileItem mLeftBotSmlItm = null;
    private int mRightBigPos = 0;
    private int mLeftPos1 = 0;
    private int mLeftPos2 = 0;
    
    /**
     * Built on the first getView call and returned unchanged afterwards, so items added after that
     * call are not shown.
     */
    private View mCachedView = null;
    
    public TiledRowTwoSmallOneBig(Context ctx)
    {
        super(ctx);
    }


    public TiledRowTwoSmallOneBig(Context context, TileItem rightBigItem, int rightBigPosition, TileItem leftTopItem, int leftTopPosition,
                                  TileItem leftBotItem, int leftBotPosition)
    {
        super(context);
        mRightBigItem = rightBigItem;
        mRightBigPos = rightBigPosition;
        mLeftTopSmlItm = leftTopItem;
        mLeftPos1 = leftTopPosition;
        mLeftBotSmlItm = leftBotItem;
        mLeftPos2 = leftBotPosition;
    }

    /**
     * Stores the item in the slot named by its shape, replacing any item already there; shapes
     * other than these three are ignored. Left-bottom and right-big items go through
     * rotateImageIfNoNetwork, but left-top items do not. The item must not be null.
     */
    public void addNextTileItem(TileItem tileItem, int position)
    {
        switch(tileItem.getShape())
        {
        case TSOB_LEFT_TOP:
            mLeftTopSmlItm = tileItem;
            mLeftPos1 = position;
            break;
        case TSOB_LEFT_BOTTOM:
            rotateImageIfNoNetwork(tileItem.getItem());
            mLeftBotSmlItm = tileItem;
            mLeftPos2 = position;
            break;
        case TSOB_RIGHT_BIG:
            rotateImageIfNoNetwork(tileItem.getItem());
            mRightBigItem = tileItem;
            mRightBigPos = position;
            break;
        }
    }
    /**
     * True only when all three slots hold an item. setTextViews reads each of them, so getView
     * needs this to hold.
     */
    public boolean areAllTilesSet()
    {
        return mRightBigItem != null && mLeftBotSmlItm != null && mLeftTopSmlItm != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(mCachedView == null)
        {
            mCachedView = getLayoutInflater().inflate(R.layout.tiled_row_twosmall_onebig, null);
            
            // Slot indexes 0, 1 and 2 decide the sign of the position each tile receives. Only the
            // left-top tile keeps it, so position 7 in the big slot arrives as -7.
            View leftTopView = getView(mLeftTopSmlItm, mLeftPos1, 0);
            View leftBotView = getView(mLeftBotSmlItm, mLeftPos2, 1);
            View rightView = getView(mRightBigItem, mRightBigPos, 2);
    
            LinearLayout leftSmallTopSquare = (LinearLayout)mCachedView.findViewById(R.id.left_top_square);
            leftSmallTopSquare.addView(leftTopView);
            LinearLayout leftSmallBotSquare = (LinearLayout)mCachedView.findViewById(R.id.left_bottom_square);
            leftSmallBotSquare.addView(leftBotView);
            LinearLayout rightBigSquare = (LinearLayout)mCachedView.findViewById(R.id.right_big_square);
            rightBigSquare.addView(rightView);
            setTextViews();
        }
        return mCachedView;
    }

    private void setTextViews()
    {
        TextView titleBigItem = (TextView)mCachedView.findViewById(R.id.right_big_sq_header);
        titleBigItem.setText(mRightBigItem.getItem().getTitle());
        
        TextView detailBigItem = (TextView)mCachedView.findViewById(R.id.right_big_sq_detail);
        detailBigItem.setText(mRightBigItem.getItem().getText());

        TextView titleTopSq = (TextView)mCachedView.findViewById(R.id.left_top_sq_header);
        titleTopSq.setText(mLeftTopSmlItm.getItem().getTitle());
        
        TextView titleBottomSq = (TextView)mCachedView.findViewById(R.id.left_bottom_sq_header);
        titleBottomSq.setText(mLeftBotSmlItm.getItem().getTitle());
    }

    private View getView(TileItem item, int pagePosition, int rowPosition)
    {
        View result = null;
        if(item == null)
        {
            // Every empty slot, big or small, gets the same right-square placeholder with the
            // default square image.
            ImageView iv = (ImageView)getLayoutInflater().inflate(R.layout.tile_square_right, null);
            iv.setImageResource(R.drawable.btn_menu_default_sq);
            
            iv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
            result = iv;
        }
        else
        {
            result = item.getView(((rowPosition != 0) ? -pagePosition : pagePosition), null, null);
        }
        return result;
    }

}
