/*
 * Builds a list row of two square tiles side by side, inflating it on the first getView call and
 * returning the cached view afterwards. Each slot shows its item's own view. When the item is
 * null, it shows a placeholder with the default square image whose tap does nothing. No text views
 * are filled.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TiledRowTwoSquares extends TiledRow 
{
        private TileItem mLeftItem = null;
        private TileItem mRightItem = null;
        private int mLeftPos = 0;
        private int mRightPos = 0;

        
        /**
         * Once this is set, the adapter's position and convertView no longer affect what getView
         * returns.
         */
        private View mCachedView = null;
    
        public TiledRowTwoSquares(Context context, TileItem leftItem, int leftPosition, TileItem rightItem, int rightPosition)
        {
            super(context);
            mLeftItem = leftItem;
            mLeftPos = leftPosition;
            mRightItem = rightItem;
            mRightPos = rightPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if(mCachedView == null)
            {
                mCachedView = getLayoutInflater().inflate(R.layout.tiled_row_two_squares, null);
                
                View leftView = getView(mLeftItem, mLeftPos, 0);
                View rightView = getView(mRightItem, mRightPos, 1);
                
                LinearLayout leftSquare = (LinearLayout)mCachedView.findViewById(R.id.left_square);
                leftSquare.addView(leftView);
                LinearLayout rightSquare = (LinearLayout)mCachedView.findViewById(R.id.right_square);
                rightSquare.addView(rightView);
            }
            return mCachedView;
        }
        
        private View getView(TileItem item, int pagePosition, int rowPosition)
        {
            View result = null;
            if(item == null)
            {
                // The left slot uses the left-square layout and the right slot the right-square
                // layout, so each placeholder is inflated from the layout for its own side.
                if(rowPosition == 0)
                {
                    ImageView iv = (ImageView)getLayoutInflater().inflate(R.layout.tile_square_left, null);
                    result = iv;
                }
                else
                {
                    ImageView iv = (ImageView)getLayoutInflater().inflate(R.layout.tile_square_right, null);
                    result = iv;
                }
                ((ImageView)result).setImageResource(R.drawable.btn_menu_default_sq);
                // An empty listener is attached, so tapping a placeholder runs no action.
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
                // The left tile gets its position unchanged and the right tile gets it negated;
                // for example, 3 becomes -3.
                result = item.getView(((rowPosition != 0) ? -pagePosition : pagePosition), null, null);
            }
            return result;
        }

}
