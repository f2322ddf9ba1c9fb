/*
 * Builds a page item that shows its banner sub items in a grid, with apps already installed on the
 * device moved behind those not yet installed. onCreate reorders the sub items once into mItems,
 * which every later step reads. getView binds the row through the outer ViewHolder, which attaches
 * a fresh ItemAdapter and a click listener to the GridView. It also resizes the grid after its
 * first layout. ItemAdapter and its own ViewHolder fill each cell from the same list, so a clicked
 * position maps straight back to its sub item.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdaro.zone.lib.core.BannerItem;
import com.evdaro.zone.lib.core.BannerSubItem;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.sprint.dev.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class GridViewItem extends BannerItem {
	private static Logger log = Logger.getLogger(GridViewItem.class);
	public static final String ITEM_TYPE = "grid_view_item";
	private static final String PAGE_ID_DEFAULT = "page_alternate_id_notset";
	private static int LAYOUT_ID = R.layout.grid_view_layout;
	/**
	 * Smallest shift added to the keys of installed apps; the real shift is the larger of this and
	 * the sub item count.
	 */
	private static int INSTALLED_GROUP_OFFSET = 20; // group offset for installed apps.
	
	/**
	 * Display order of the sub items; empty until onCreate runs reshuffleInstalledApps, and read
	 * by the adapter and the click listener.
	 */
	private final ArrayList<BannerSubItem> mItems = new ArrayList<BannerSubItem>();
	
	@Override
	public void onCreate(DisplayableActivity displayableActivity,
			Bundle savedInstanceState) {
		super.onCreate(displayableActivity, savedInstanceState);
		log.debug("onCreate(): " + getItem().toString());
		// getSubItems returns nothing until this has filled mItems, so the count logged next
		// reflects the reordered list.
		reshuffleInstalledApps();	// move installed apps behind the others
		log.debug("Number of Grid Items = " + getSubItems().size());
	}
	
	/*
	* Fills mItems with the sub items, placing installed apps after the ones not yet installed.
	*/
	private void reshuffleInstalledApps(){
		Vector<BannerSubItem> vSubItems = BannerSubItem.getVector(itemKey());	//get the subbanner item objects
		SortedMap<Integer, BannerSubItem> sortedItems = new TreeMap<Integer, BannerSubItem>();
		// Because the shift is at least the item count, every installed key is larger than every
		// plain index i. With 3 items where only the second is installed, the keys are 0, 21 and
		// 2, so the order becomes first, third, second.
		int installedOffset = Math.max(INSTALLED_GROUP_OFFSET, vSubItems.size());
		int i = 0;
		
		while (i < vSubItems.size()){
			BannerSubItem bsi = vSubItems.get(i);
			String pkgName = bsi.getItem().getUri();
			// A null or empty URI skips the package lookup, and the item stays in the
			// not-installed group.
			if ((pkgName != null) && (pkgName.length() > 0) && isInstalled(pkgName)) {
				log.debug("Package installed = " + pkgName);
				sortedItems.put(new Integer(installedOffset + i), vSubItems.get(i));
			} else {
				sortedItems.put(new Integer(i), vSubItems.get(i));
			}
			i++;
		}
		// sortedItems is ordered by index, with installed apps shifted by the group offset
		// so they end up behind the apps that are not installed yet.
		Set<Integer> keys = sortedItems.keySet();
		Iterator<Integer> iter = keys.iterator();
		while (iter.hasNext()){
			Integer key = iter.next();
			mItems.add(sortedItems.get(key));
		}
	}
	
	/**
	 * Check if app with the given packageName is already installed in the cell phone
	 * @param pkgName
	 * @return true if the package is installed
	 */
	private boolean isInstalled(String pkgName){
		boolean installed = false;
		PackageManager packageManager = getContext().getPackageManager();
		try{
			// getPackageInfo throws NameNotFoundException when the package is absent; reaching the
			// next line means the package was found.
			packageManager.getPackageInfo(pkgName, 0);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException nnfe){
			installed = false;
		} 
		return installed;
	}
	
	@Override
	public int getViewType() {
		return LAYOUT_ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// A recycled row normally carries its holder as a tag, set by the ViewHolder constructor;
		// a missing tag gets a new holder built on that row.
		if (row == null) {
			row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(row);
		} else {
			holder = (ViewHolder) row.getTag();
			if (holder == null) {
				holder = new ViewHolder(row);
			}
		}
		holder.populateFrom(this, position);
		return row;
	}
	
	/**
	 * The first template name is the key BannerSubItem.getVector uses to look up this item's sub
	 * items.
	 */
	public String itemKey() {
		return getTemplates()[0];
	}
	
	public ArrayList<BannerSubItem> getSubItems(){
		return mItems;
	}
	/**
	 * Adapter supplying the sub items of the grid.
	 *
	 */
	static class ItemAdapter extends BaseAdapter {
		private GridViewItem mPageItem = null;
		public ItemAdapter(GridViewItem pageItem){
			mPageItem = pageItem;
		}

		public int getCount() {
			return mPageItem.getSubItems().size();
		}

		public Object getItem(int position) {
			return mPageItem.getSubItems().get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			//view holder
			View row = convertView;
			ViewHolder holder;
			if (row == null) {
				// Inflating against the parent without attaching lets the grid's layout params
				// apply to the cell.
				row = mPageItem.getContext().getLayoutInflater().inflate(R.layout.grid_item, parent, false);
				holder = new ViewHolder(row);
			} else {
				holder = (ViewHolder) row.getTag();
				if (holder == null) {
					holder = new ViewHolder(row);
				}
			}
			holder.populateFrom(this, position);
			return row;
	    }	
		/**
		 * Static class to store the views of the grid layout to avoid calling findViewById
		 * every time a view is updated.
		 *
		 */
		static class ViewHolder{
			ImageView mImage = null;
			TextView gridTitle = null;
			TextView gridText = null;
			BannerSubItem mSubItem;
			
			/**
			 * Storing itself as the row tag is what lets getView find this holder again on a
			 * recycled row.
			 */
			public ViewHolder(View row) {
				mImage = (ImageView) row.findViewById(R.id.image);
				gridTitle = (TextView)row.findViewById(R.id.feature_title);
				gridText = (TextView)row.findViewById(R.id.feature_text);
				row.setTag(this);
			}

			void populateFrom(ItemAdapter adapter, int position) {
				mSubItem = (BannerSubItem)adapter.getItem(position);
				Image image = mSubItem.getItem().getImage();
				gridTitle.setText(mSubItem.getItem().getTitle());
				gridText.setText(mSubItem.getItem().getText());
				// A cached bitmap is shown directly, a known image without a bitmap is loaded
				// through PageItem.loadBitmap, and no image at all shows the default grid
				// drawable; every branch passes the same pressed/focused and selected state sets.
				if(image != null){
					Bitmap bitmap = image.getBitmap();
					if(bitmap != null){
						adapter.mPageItem.setImageView(mImage, bitmap, R.drawable.gallery_pressed,
								new int[] { android.R.attr.state_pressed, android.R.attr.state_focused},
								new int[] { android.R.attr.state_selected});
					}
					else{
						// The view is tagged with the image URL before loadBitmap is called with
						// the view.
						mImage.setTag(image.getImageUrl());
						PageItem.loadBitmap(mImage, image, R.drawable.gallery_pressed, adapter.mPageItem,
								new int[] { android.R.attr.state_pressed, android.R.attr.state_focused},
								new int[] { android.R.attr.state_selected});
					}
				}
				else{
						adapter.mPageItem.setImageView(mImage, R.drawable.grid_image_default, R.drawable.gallery_pressed,
								new int[] { android.R.attr.state_pressed, android.R.attr.state_focused},
								new int[] { android.R.attr.state_selected});
					}
				}	
			}
		}

		/**
		 * Holder for the views in the grid row.
		 *
		 */
		static class ViewHolder{
			GridViewItem mPageItem = null;
			GridView mGrid = null;

			AdapterView.OnItemClickListener onItemClick = null;

			ViewHolder(View row){
				mGrid = (GridView)row.findViewById(R.id.gridview);
				// After layout, the grid's height is set to the bottom edge of its last child, so
				// the grid takes the height of its laid-out cells.
				mGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// size the grid to the bottom of its last child
						mGrid.getViewTreeObserver().removeGlobalOnLayoutListener (this);
						int height = 0;
						int numChildren = mGrid.getChildCount();
						// With no children the index is -1, getChildAt returns null, and the
						// layout params are left as they were.
						View lastChild = mGrid.getChildAt(numChildren - 1);
						if (lastChild != null) {
							height = lastChild.getBottom();
							mGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
						}
					}
				});
				row.setTag(this);
				// Depends on mPageItem, which populateFrom sets, so clicks only work after the row
				// has been bound.
				onItemClick = new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// The position indexes mItems directly, since ItemAdapter serves cells
						// from the same list in the same order.
						BannerSubItem aBsi = mPageItem.getSubItems().get(position);
						if(aBsi != null){
							String pageId = mPageItem.getPage().getId();
							if((pageId != null) && (pageId.length() == 0)) {
							}
							// The click is reported before the sub item's action runs.
							mPageItem.getContext().reportItemClicked(position, aBsi.getItem(), 
									(aBsi.getItem().getUri()));
							Action.instance().doAction(v.getContext(), aBsi.createActionParams());
						}
					}
				};
		
			}
		
			void populateFrom(GridViewItem pageItem, int position) {
				mPageItem = pageItem;
				// Each bind attaches a new adapter, so the grid always reflects the current mItems
				// of the bound item.
				mGrid.setAdapter(new ItemAdapter(mPageItem));
								
				mGrid.setOnItemClickListener(onItemClick);
			}
		}
		
	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item,
				PageItemContainer container, Intent intent) {

			// Each page item of this type is built here and registered with the container under
			// its page and item.
			container.addPageItem(page, item, new GridViewItem(page, item));
		}
	}

	public GridViewItem(Page page, Item item) {
		super(page, item);
		// The same layout is used for the item layout and for getViewType, so rows of this type
		// can be recycled as one view type.
		setLayoutId(LAYOUT_ID);
	}
}
