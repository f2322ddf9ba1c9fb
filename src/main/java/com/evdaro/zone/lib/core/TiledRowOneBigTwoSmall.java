/*
 * Groups three tiles into one row, with a big square on the left and two small squares stacked on
 * the right. The adapter creates an empty instance, feeds it tiles through addNextTileItem as they
 * arrive, and adds it to the list once areAllTilesSet is true. getView then inflates the row
 * layout once, places each tile's own view in its slot and fills in the header and detail texts.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * TiledRow class for handling tiled items which form rows as described by one big square on the left 
 * side with 2 squares on the right.
 */
public class TiledRowOneBigTwoSmall extends TiledRow
{

	private TileItem mLeftBigItem = null;
	private TileItem mRightTopSmlItm = null;
	private TileItem mRightBotSmlItm = null;
	/**
	 * Page positions of the three tiles, recorded as each tile is added.
	 */
	private int mLeftBigPos = 0;
	private int mRightPos1 = 0;
	private int mRightPos2 = 0;
	/**
	 * Inflated on the first getView call and returned on every later call, so convertView and
	 * parent are not used after that.
	 */
	private View mCachedView = null;

	public TiledRowOneBigTwoSmall(Context ctx)
	{
		super(ctx);
	}

	public TiledRowOneBigTwoSmall(Context context, TileItem leftBigItem, int position, TileItem rightItem1,
			int position1, TileItem rightItem2, int position2)
	{
		super(context);

		mLeftBigItem = leftBigItem;
		mLeftBigPos = position;
		mRightTopSmlItm = rightItem1;
		mRightPos1 = position1;
		mRightBotSmlItm = rightItem2;
		mRightPos2 = position2;
	}

	/**
	 * A later tile of the same shape replaces the earlier one, and shapes other than the three
	 * OBTS values are ignored. Only the big tile is passed through rotateImageIfNoNetwork.
	 */
	public void addNextTileItem(TileItem tileItem, int position)
	{
		switch (tileItem.getShape())
		{
			case OBTS_LEFT_BIG:
				mLeftBigPos = position;
				this.rotateImageIfNoNetwork(tileItem.getItem());
				mLeftBigItem = tileItem;
				break;
			case OBTS_RIGHT_TOP:
				mRightTopSmlItm = tileItem;
				mRightPos1 = position;
				break;
			case OBTS_RIGHT_BOTTOM:
				mRightBotSmlItm = tileItem;
				mRightPos2 = position;
				break;
		}
	}

	public boolean areAllTilesSet()
	{
		return (mLeftBigItem != null && mRightBotSmlItm != null && mRightTopSmlItm != null);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		if (mCachedView == null)
		{
			mCachedView = getLayoutInflater().inflate(R.layout.tiled_row_onebig_twosmall, null);

			View leftView = getView(mLeftBigItem, mLeftBigPos, 0);
			View rightTopView = getView(mRightTopSmlItm, mRightPos1, 1);
			View rightBotView = getView(mRightBotSmlItm, mRightPos2, 2);

			LinearLayout leftBigSquare = (LinearLayout) mCachedView.findViewById(R.id.left_big_square);
			leftBigSquare.addView(leftView);

			LinearLayout rightSmallTopSquare = (LinearLayout) mCachedView.findViewById(R.id.right_top_square);
			rightSmallTopSquare.addView(rightTopView);

			LinearLayout rightSmallBotSquare = (LinearLayout) mCachedView.findViewById(R.id.right_bottom_square);
			rightSmallBotSquare.addView(rightBotView);

			// setTextViews reads all three items, so each of them must be non-null here.
			setTextViews();
		}
		return mCachedView;
	}

	private void setTextViews()
	{
		TextView titleBigItem = (TextView) mCachedView.findViewById(R.id.left_big_sq_header);
		titleBigItem.setText(mLeftBigItem.getItem().getTitle());

		TextView detailBigItem = (TextView) mCachedView.findViewById(R.id.left_big_sq_detail);
		detailBigItem.setText(mLeftBigItem.getItem().getText());

		TextView titleTopSq = (TextView) mCachedView.findViewById(R.id.right_top_sq_header);
		titleTopSq.setText(mRightTopSmlItm.getItem().getTitle());

		TextView titleBottomSq = (TextView) mCachedView.findViewById(R.id.right_bottom_sq_header);
		titleBottomSq.setText(mRightBotSmlItm.getItem().getTitle());

	}

	private View getView(TileItem item, int pagePosition, int rowPosition)
	{
		View result;

		if (item == null)
		{
			// A missing tile is shown as a default square image whose click listener does nothing.
			ImageView iv = (ImageView) View.inflate(getTiledPageActivity(), R.layout.tile_square_right, null);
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
			// The big tile gets its page position and the small tiles get its negation; for
			// example, a top-right tile at page position 5 gets -5, while position 0 stays 0
			// either way.
			result = item.getView(rowPosition == 0 ? pagePosition : -pagePosition, null, null);
		}
		return result;
	}

}
