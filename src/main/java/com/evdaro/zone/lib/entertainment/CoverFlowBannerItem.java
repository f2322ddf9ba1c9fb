package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.BannerItem;
import com.evdaro.zone.lib.core.BannerSubItem;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.entertainment.widget.CoverFlow;
import com.evdaro.zone.sprint.dev.R;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Banner row that shows the sub items of this item's first template in a CoverFlow, with the
 * selected entry's title and subtitle under it.
 */
public class CoverFlowBannerItem extends BannerItem
{
	private static Logger log = Logger.getLogger(CoverFlowBannerItem.class);

	public static final String ITEM_TYPE = "ent_coverflow_banner";
	private static int LAYOUT_ID = R.layout.coverflow_banner_layout;
	private CoverFlowAdapter mCoverFlowAdapter;


	public CoverFlowBannerItem(Page page, Item item)
	{
		super(page, item);
		setLayoutId(LAYOUT_ID);
	}


	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState)
	{
		super.onCreate(context, savedInstanceState);
		log.debug("onCreate(): " + getItem().toString());
		// The adapter is created here, so getView() must not run before onCreate() or the holder
		// binds a null adapter.
		mCoverFlowAdapter = new CoverFlowAdapter(this);
	}


	@Override
	public int getViewType()
	{
		// The layout id doubles as the view type, so rows of this kind are only recycled into each
		// other.
		return LAYOUT_ID;
	}


	@Override
	public View getView(int position, View contentView, ViewGroup parent)
	{
		log.debug("getView()");
		View row = contentView;
		ViewHolder holder;

		if (row == null)
		{
			row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(row);
		}
		else
		{
			// A recycled row normally carries its holder as the tag, set in the ViewHolder
			// constructor; a row without one gets a fresh holder.
			holder = (ViewHolder) row.getTag();
			if (holder == null)
			{
				holder = new ViewHolder(row);
			}
		}

		holder.populateFrom(this, position);

		return (row);
	}

	
	/**
	 * Throws if getTemplates() is empty, since index 0 is read unconditionally.
	 */
	public String itemKey()
	{
		// the key is the item's first template
		return getTemplates()[0];
	}
	

	/**
	 * One per inflated row; populateFrom() rebinds it to whatever item and position the row now
	 * shows.
	 */
	static class ViewHolder
	{
		private CoverFlowBannerItem mPageItem = null;
		private int		mPosition = -1;


		AdapterView.OnItemSelectedListener mCoverFlowItemSelected = new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id)
			{
				// we grab the vector of sub items and get the one that was just selected
				Vector<BannerSubItem> bv = BannerSubItem.getVector(mPageItem.itemKey());
				// position is used directly as an index into the vector, so the adapter must list
				// sub items in the same order as this vector.
				if (bv != null && bv.size() > 0)
				{
					BannerSubItem bsi = bv.elementAt(position);
					if (bsi != null)
					{
						// report analytics
						mPageItem.getContext().reportItemClicked(mPosition, bsi.getItem(), bsi.getItem().getUri());
						
						// set the title
						mFeaturedTitle.setText(bsi.getItem().getTitle());
						// Selected state is what lets a marquee title scroll.
						mFeaturedTitle.setSelected(true);
	
						// set the subtext
						String subTitle = bsi.getItem().getText();
						if (subTitle != null && subTitle.length() > 0)
						{
							mFeaturedSubTitle.setVisibility(View.VISIBLE);
							mFeaturedSubTitle.setText(subTitle);
						}
						else
						{
							mFeaturedSubTitle.setVisibility(View.GONE);
						}
					}
				}
			}


			public void onNothingSelected(android.widget.AdapterView<?> parent)
			{

			}
		};


		/**
		 * listener for the cover flow item clicks
		 */
		AdapterView.OnItemClickListener mCoverFlowItemClickListener = new AdapterView.OnItemClickListener()
		{

			// Reports the click twice: first against the banner item with the view's tag (the text
			// "null" when no tag is set), then against the clicked sub item.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// we grab the vector of sub items and get the one that was just clicked on by the user
				Vector<BannerSubItem> bv = BannerSubItem.getVector(mPageItem.itemKey());

				// report analytics
				mPageItem.getContext().reportItemClicked(mPosition, mPageItem.getItem(), "" + view.getTag());
				
				if (bv != null && bv.size() > 0)
				{
					BannerSubItem bsi = bv.elementAt(position);
					if (bsi != null)
					{
						mPageItem.getContext().reportItemClicked(mPosition, bsi.getItem());
						Action.instance().doAction(mPageItem.getContext(), bsi.createActionParams());
					}
				}
			}

		};

		private final CoverFlow mCoverFlow;

		private final TextView mFeaturedTitle;
		private final TextView mFeaturedSubTitle;


		ViewHolder(View row)
		{
			row.setTag(this);

			// setup the basic displays
			mCoverFlow = (CoverFlow) row.findViewById(R.id.coverflow);
			mFeaturedTitle = (TextView) row.findViewById(R.id.featured_title);
			mFeaturedSubTitle = (TextView) row.findViewById(R.id.featured_subtitle);
		}


		// this is where we setup and link up data
		void populateFrom(CoverFlowBannerItem pageItem, int position)
		{
			// store the page item this container uses
			mPageItem = pageItem;
			mPosition = position;

			// attach the listeners and the parent page item's adapter
			mCoverFlow.setCallbackDuringFling(false);
			mCoverFlow.setOnItemSelectedListener(mCoverFlowItemSelected);
			mCoverFlow.setOnItemClickListener(mCoverFlowItemClickListener);
			mCoverFlow.setAdapter(pageItem.mCoverFlowAdapter);

			// sets up the fading edge which shows there is something more if you can scroll
			// the gallery a bit, the number just sets how long the fade will last
			mCoverFlow.setHorizontalFadingEdgeEnabled(true);
			mCoverFlow.setFadingEdgeLength(75);

			// grab the vector, if any items, select the most central one
			Vector<BannerSubItem> v = BannerSubItem.getVector(pageItem.itemKey());
			// Picks the middle index, taking the left of the two middles for an even count: 4
			// items selects 1, 5 items selects 2.
			if (v != null && v.size() > 0)
			{
				// get the most center location for the gallery
				if (v.size() % 2 == 0)
				{
					mCoverFlow.setSelection((v.size() / 2) - 1);
				}
				else
				{
					mCoverFlow.setSelection((v.size() / 2));
				}
			}

		}


		/**
		 * Returns the page item this view holder is bound to.
		 */
		PageItem getPageItem()
		{
			return mPageItem;
		}

	}


	public static class Factory extends PageItemFactory
	{
		public Factory()
		{}


		public void createPageItem(Page page, Item item, PageItemContainer page_item, Intent intent)
		{
			page_item.addPageItem(page, item, new CoverFlowBannerItem(page, item));
		}
	}

}
