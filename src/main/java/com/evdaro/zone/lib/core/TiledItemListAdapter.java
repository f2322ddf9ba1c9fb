package com.evdaro.zone.lib.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter used for the tiled page.  This performs three main functions: holds, groups the next tiled item 
 * with the current tiled item (to accommodate for the special row layouts), notifies the layouts when they 
 * can be rendered, and forwards the drawing of the view to the correct row.
 */
public class TiledItemListAdapter extends BaseAdapter
{

	/**
	 * One entry per rendered row. mTileItems holds every tile added and is used only to derive
	 * page positions.
	 */
	private final ArrayList<TiledRow> mTileRowItems = new ArrayList<TiledRow>();
	private final ArrayList<DisplayableItem> mTileItems = new ArrayList<DisplayableItem>();
	/**
	 * A SQUARE or OSOR tile waiting for its partner; at most one is pending at a time.
	 */
	private TileItem mLastShape = null;
	private Context mContext = null;
	TiledRowOneBigTwoSmall mOneBigTwoSmallItem = null;
	TiledRowTwoSmallOneBig mTwoSmallOneBigItem = null;

	public TiledItemListAdapter(Context context)
	{
		mContext = context;
	}

	public Iterable<TiledRow> getViewItems()
	{
		return mTileRowItems;
	}

	public TiledRow get(int index)
	{
		return mTileRowItems.get(index);
	}

	public void finalizeView()
	{
		completeCurrentRow();
	}

	/**
	 * Flushes a pending single tile as a TiledRowTwoSquares with an empty second slot, so a
	 * trailing unpaired tile is not lost.
	 */
	protected void completeCurrentRow()
	{
		if (mLastShape != null)
		{
			// Size minus one because the pending tile is already in mTileItems by the time this
			// runs.
			int position = mTileItems.size() - 1;
			TiledRow rowItem = new TiledRowTwoSquares(mContext, mLastShape, position, null, 0);
			mTileRowItems.add(rowItem);
			mLastShape = null;
		}
	}

	/**
	 * Items that are not TileItem instances are ignored and do not advance positions. Positions
	 * are taken from mTileItems.size() before the current item is appended. Example: if 4 tiles
	 * are stored, the last a pending SQUARE, a new SQUARE pairs at positions 3 and 4.
	 */
	public void addToView(DisplayableItem item)
	{
		if (item instanceof TileItem)
		{

			TileItem tileItem = (TileItem) item;
			TiledRow rowItem = null;
			switch (tileItem.getShape())
			{
				case SQUARE:
					// The first square of a pair is only remembered; a row is emitted when the
					// second square arrives.
					if (mLastShape != null)
					{
						int position = mTileItems.size();
						rowItem = new TiledRowTwoSquares(mContext, mLastShape, position - 1, tileItem, position);
						mLastShape = null;
					}
					else
					{
						mLastShape = tileItem;
					}
					break;
				case RECTANGLE:
					completeCurrentRow();
					rowItem = new TiledRowRectangle(mContext, tileItem, mTileItems.size());
					break;

				case OBTS_LEFT_BIG:
				case OBTS_RIGHT_TOP:
				case OBTS_RIGHT_BOTTOM:

					// Group rows fill in any order and are emitted only once all three slots are
					// set. An incomplete group is not flushed by finalizeView.
					if (mOneBigTwoSmallItem == null)
					{
						mOneBigTwoSmallItem = new TiledRowOneBigTwoSmall(mContext);
					}
					mOneBigTwoSmallItem.addNextTileItem(tileItem, mTileItems.size());
					if (mOneBigTwoSmallItem.areAllTilesSet())
					{
						rowItem = mOneBigTwoSmallItem;
						mOneBigTwoSmallItem = null;
					}
					break;

				case TSOB_LEFT_TOP:
				case TSOB_LEFT_BOTTOM:
				case TSOB_RIGHT_BIG:
					if (mTwoSmallOneBigItem == null)
					{
						mTwoSmallOneBigItem = new TiledRowTwoSmallOneBig(mContext);
					}
					mTwoSmallOneBigItem.addNextTileItem(tileItem, mTileItems.size());
					if (mTwoSmallOneBigItem.areAllTilesSet())
					{
						rowItem = mTwoSmallOneBigItem;
						mTwoSmallOneBigItem = null;
					}
					break;
				case OSOR_LEFT_SQ:
				case OSOR_RIGHT_REC:
					// The pending tile may be a SQUARE or either OSOR half. The tile with shape
					// OSOR_LEFT_SQ goes into the first slot.
					if (mLastShape != null)
					{
						int position = mTileItems.size();
						if (TileItem.Shape.OSOR_LEFT_SQ == mLastShape.getShape())
						{
							// need to manage this possibility when last item in set is 
							// OSOR_LEFT_SQ without an associated OSOR_RIGHT_REC
							rowItem = new TiledRowOneSqOneRect(mContext, mLastShape, position - 1, tileItem, position);
						}
						else
						{
							rowItem = new TiledRowOneSqOneRect(mContext, tileItem, position, mLastShape, position - 1);
						}
						mLastShape = null;
					}
					else
					{
						mLastShape = tileItem;
					}
					break;
			}
			mTileItems.add(item);
			if (rowItem != null)
			{
				mTileRowItems.add(rowItem);
			}
		}
	}

	/**
	 * Group rows being built for one-big/two-small layouts are not reset here.
	 */
	public void clear()
	{
		mTileItems.clear();
		mTileRowItems.clear();
		mLastShape = null;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount()
	{
		return mTileRowItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return (position < mTileRowItems.size() ? mTileRowItems.get(position) : null);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = null;
		if (position < mTileRowItems.size())
		{
			result = mTileRowItems.get(position).getView(position, convertView, parent);
		}
		return result;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Rows handle their own tile clicks, so list rows themselves are not selectable.
		return false;
	}
}
