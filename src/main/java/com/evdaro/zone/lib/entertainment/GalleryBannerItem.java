package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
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
import com.evdaro.zone.sprint.dev.R;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Banner row that shows the sub items of this item's first template in a Gallery, with the
 * selected entry's title and subtitle under it.
 */
public class GalleryBannerItem extends BannerItem
{
	public static final String ITEM_TYPE = "ent_gallery_banner";
	private static int LAYOUT_ID = R.layout.gallery_banner_layout;
	private GalleryAdapter mGalleryAdapter;

	Logger log = Logger.getLogger(GalleryBannerItem.class);



	public GalleryBannerItem(Page page, Item item)
	{
		super(page, item);
		setLayoutId(LAYOUT_ID);
	}



	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState)
	{
		super.onCreate(context, savedInstanceState);
		log.debug("onCreate(): " + getItem().toString());
		mGalleryAdapter = new GalleryAdapter(this);
		// Registering with the lifecycle is what lets onDestroy() run and drop the adapter.
		getContext().addToLifecycle(this);
	}
	
	@Override
	public int getViewType()
	{
		return LAYOUT_ID;
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		log.debug("GallerBannerItem OnStop=" + getItem().getId());
		// After this, a getView() call would bind a null adapter to the gallery.
		mGalleryAdapter = null;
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

	static class ViewHolder
	{
		private GalleryBannerItem mPageItem = null;

		// listener for the gallery item selection
		AdapterView.OnItemSelectedListener mGalleryItemSelected = new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id)
			{
				// position indexes the vector directly, so adapter order and vector order must
				// agree.
				Vector<BannerSubItem> bv = BannerSubItem.getVector(mPageItem.itemKey());
				if (bv != null && bv.size() > 0)
				{
					BannerSubItem bsi = bv.elementAt(position);
					if (bsi != null)
					{
						mFeaturedTitle.setText(bsi.getItem().getTitle());
						mFeaturedTitle.setSelected(true);
						// Unlike the cover flow version, this reports the gallery position, not
						// the row position.
						mPageItem.getContext().reportItemClicked(position, bsi.getItem(), bsi.getItem().getUri());
	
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
		 * listener for the gallery item clicks
		 */
		AdapterView.OnItemClickListener mGalleryItemClickListener = new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				Vector<BannerSubItem> bv = BannerSubItem.getVector(mPageItem.itemKey());
				if (bv != null && bv.size() > 0)
				{
					BannerSubItem bsi = bv.elementAt(position);
					if (bsi != null)
					{
						String pageID = mPageItem.getPage().getId();
						// A missing page id is reported as a fixed placeholder so the report
						// always carries a value.
						if (pageID == null || pageID.length() == 0)
						{
							pageID = "page_alternate_id_notset";
						}

						mPageItem.getContext().reportItemClicked(position, bsi.getItem() , pageID);

						Action.instance().doAction(mPageItem.getContext(), bsi.createActionParams());
					}
				}
			}

		};

		private final Gallery mGallery;
		private final TextView mFeaturedTitle;
		private final TextView mFeaturedSubTitle;

		ViewHolder(View row)
		{
			row.setTag(this);

			// set the gallery by hand
			mGallery = (Gallery) row.findViewById(R.id.gallery);
			mFeaturedTitle = (TextView) row.findViewById(R.id.featured_title);
			mFeaturedSubTitle = (TextView) row.findViewById(R.id.featured_subtitle);
		}

		// this is where we setup and link up data
		void populateFrom(GalleryBannerItem pageItem, int position)
		{
			// store the page item this container uses
			mPageItem = pageItem;

			// attach the listeners and the parent page item's adapter
		    mGallery.setCallbackDuringFling(false);
		    mGallery.setOnItemSelectedListener(mGalleryItemSelected);
			mGallery.setOnItemClickListener(mGalleryItemClickListener);
			mGallery.setAdapter(pageItem.mGalleryAdapter);
			
			// sets up the fading edge which shows there is something more if you can scroll
			// the gallery a bit, the number just sets how long the fade will last
		    mGallery.setHorizontalFadingEdgeEnabled(true);
		    mGallery.setFadingEdgeLength(75);
		    
		    // set the spacing between items in the gallery
		    mGallery.setSpacing(10);


			// grab the vector, if any items, select the most central one
			Vector<BannerSubItem> v = BannerSubItem.getVector(pageItem.itemKey());
			// Picks the middle index, taking the left middle for even counts: 6 items selects 2, 7
			// selects 3.
			if (v != null && v.size() > 0)
			{
				// get the most center location for the gallery
				if (v.size()%2 == 0)
				{					
					mGallery.setSelection((v.size()/2) - 1); 
				}
				else
				{					
					mGallery.setSelection((v.size()/2)); 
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
			page_item.addPageItem(page, item, new GalleryBannerItem(page, item));
		}
	}


}
