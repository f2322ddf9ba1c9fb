/*
 * Feeds a list view with app search results in pages of 15, showing sponsored results first under
 * a separator row. refreshContent swaps in a new result list, inserts a null placeholder where
 * sponsored results end, and reveals the first page. Each later loadMoreResults call reveals up to
 * 15 more rows and shows or hides the load-more button. getItemViewType treats the placeholder's
 * index as the separator row, and getView binds every other row from its QuixeyResultData, with a
 * name, developer, rating, price or installed label, and icon.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.style.CustomTypeface;
import com.evdaro.zone.lib.data.QuixeyResultData;
import com.evdaro.zone.sprint.dev.R;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

   /**
   * The adapter for the list.
   *
   */
  public class QuixeySearchAdapter extends BaseAdapter {
  
	  private static Logger log = Logger.getLogger(QuixeySearchAdapter.class);	  
	  /**
	   * Number of rows that each loadMoreResults call adds to the visible count.
	   */
	  private static final int MAX_RESULTS_PER_LOAD = 15;
	  private static final int LIST_LAYOUT_COUNT = 2;
	  private static final int TYPE_ITEM = 0;
	  private static final int TYPE_SEPARATOR = 1;

	  /**
	   * The text "null" in a rating field counts as no rating at all.
	   */
	  private static final String NULL = "null";
	  /**
	   * Number of leading sponsored results, which is also the index of the separator placeholder;
	   * 0 means no separator.
	   */
	  private int mSponsoredResultCount = 0;

	  ExecutorService threadPool = Executors.newFixedThreadPool(5);
	  private final LayoutInflater myInflater;
	
	  /**
	   * Rows currently exposed through getCount; never more than the list size, counting the
	   * separator placeholder.
	   */
	  private int numberOfResultsDisplayed = 0;
	  private View loadMoreButton = null;
	
	  LinkedList<QuixeyResultData> mContentList;
	  Context mContext;
	
	  public QuixeySearchAdapter(Context ctxt, LinkedList<QuixeyResultData> contentList) {
		  	myInflater = LayoutInflater.from(ctxt);
			mContext = ctxt;
			mContentList = contentList;
		}

	  public QuixeySearchAdapter(Context ctxt, LinkedList<QuixeyResultData> contentList, View loadMoreButton) {
		  	myInflater = LayoutInflater.from(ctxt);
			mContext = ctxt;
			mContentList = contentList;
			this.loadMoreButton = loadMoreButton;
		}
	
	@Override
	public int getCount() {
		return numberOfResultsDisplayed;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Empties the shared list in place and hides the button, so the list shows no rows until the
	 * next refresh.
	 */
	public void clearContent(){
		mContentList.clear();
		numberOfResultsDisplayed = 0;
		if(loadMoreButton !=null) 
			loadMoreButton.setVisibility(View.GONE);
	}
	
	public void refreshContent(LinkedList<QuixeyResultData> contentList){ 
		mContentList = contentList;
		numberOfResultsDisplayed = 0;
		// The header has to go in before the first page is counted, so the placeholder is included
		// in the list size loadMoreResults uses.
		addSectionHeader();
		loadMoreResults();
	}
	
	// A separator will be added only if Sponsored Results are part of the result set
	private void addSectionHeader(){
		try{
		if((mContentList == null) || (mContentList.size() == 0)){
			mSponsoredResultCount = 0;
			return;
		}
		
		// Stops at the first null or non-sponsored entry; its index equals the number of sponsored
		// results in front of it.
		for(int count = 0; count < mContentList.size(); count++){
			QuixeyResultData qData = mContentList.get(count);
			if(qData == null) {
				mSponsoredResultCount  = count;
				break;
			}
			
			if(qData.isSponsored == false){
				mSponsoredResultCount  = count;
				break;
			}
		}
		//add a dummy item to the list to represent the separator
		if (mSponsoredResultCount > 0){
			QuixeyResultData qData = mContentList.get(mSponsoredResultCount);
			if (qData != null) mContentList.add(mSponsoredResultCount, null);
			}
		} catch (Exception e) {
			log.debug("Error Adding Section Header");
		}
	}
	
	public int getSponsoredResultCount(){
		return mSponsoredResultCount;
	}
	
	public void loadMoreResults() {
		// With 40 entries, successive calls show 15, then 30, then 40 rows; the button stays
		// visible until the last call.
		numberOfResultsDisplayed = Math.min(numberOfResultsDisplayed + MAX_RESULTS_PER_LOAD, mContentList.size());
		if(loadMoreButton != null) {
			if(numberOfResultsDisplayed < mContentList.size()) {
			loadMoreButton.setVisibility(View.VISIBLE);
		} else {
			loadMoreButton.setVisibility(View.GONE);
		 }
		}	
	}
	

    @Override
    public int getItemViewType(int position) {
    	// Only the row at the sponsored count is a separator, and only when there are sponsored
    	// results.
    	return (mSponsoredResultCount == 0 ? TYPE_ITEM : ((mSponsoredResultCount == position) ? TYPE_SEPARATOR : TYPE_ITEM));
    }
 
    @Override
    public int getViewTypeCount() {
        return LIST_LAYOUT_COUNT;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		ViewHolder holder = null;
		
		int type = getItemViewType(position);
		
		if (convertView == null) {
			// New rows are inflated by type. Item rows get a holder, fonts and the list selector
			// background; separator rows return at once with their own layout's background.
			switch (type) {
			case TYPE_ITEM:
				convertView = myInflater.inflate(R.layout.feature_item_app, null);
				holder = new ViewHolder();
				holder.tvAppName = (TextView) convertView.findViewById(R.id.feature_title);
				holder.tvMaker = (TextView) convertView.findViewById(R.id.feature_text);
				holder.rbRating = (RatingBar) convertView.findViewById(R.id.rating);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.price);
				holder.tvAppName.setTextColor(Color.BLACK);
				convertView.setTag(holder);
				CustomTypeface.applyFonts(convertView, mContext);
				break;
			case TYPE_SEPARATOR:
				convertView = myInflater.inflate(R.layout.feature_item_app_ex, null);
				// use the default background
				return convertView;
			default:
				break;
			}
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.main_list_selector));
		}else {
			// A recycled separator needs no binding, since its position holds only the null
			// placeholder.
			if (type == TYPE_SEPARATOR) return convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		QuixeyResultData qData = mContentList.get(position);
		
		String name = qData.editions_name;
		String dev_name = qData.developer_name;
		float rbRating = getRate(qData);
		String tvPrice = getPrice(qData);
					
		if(holder!=null){
			holder.tvAppName.setText(name);
			holder.tvAppName.setTag(qData);
			holder.tvMaker.setText(dev_name);
			holder.rbRating.setRating(rbRating);
			holder.tvPrice.setText(tvPrice);
			}
		ImageView ivAppIcon = (ImageView)convertView.findViewById(R.id.feature_icon);		
		// A cached icon is shown directly; otherwise the default icon appears at once while
		// PageItem.loadBitmap fetches the icon from the result's URL.
		if(qData.icon_bitmap != null) {
			ivAppIcon.setImageBitmap(qData.icon_bitmap);
		} else {
			ivAppIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_default));
			Image image = new Image(qData.editions_icon_url);
			PageItem.loadBitmap(ivAppIcon, image, R.drawable.ic_default);	
		}
		return convertView;
	}

	
    private float getRate(QuixeyResultData qData){
		float result = 0;
		// Missing, "null", NaN or negative ratings all become 0 stars.
		if(qData.editions_rating != null && !qData.editions_rating.equals(NULL)) {
			result = Float.valueOf(qData.editions_rating);
			if(Float.isNaN(result) || (result < 0)){
				result = 0;
			}
		}
		return result;
	}
	
	private String getPrice(QuixeyResultData qData){
		String result = "";
		// Installed apps show the installed label instead of a price. Otherwise "0" cents reads as
		// free, and null cents gives an empty string.
		if (isInstalled(qData)) {
			result = mContext.getString(R.string.feature_app_installed);
		} else if((qData.editions_cents != null)&&( qData.editions_cents.equals("0"))) {
			result = mContext.getString(R.string.free);
		} else if(qData.editions_cents != null){
			String currencySymbol = mContext.getString(R.string.currency_symbol);
			DecimalFormat df = new DecimalFormat ( "0.00" );
	        // Cents are divided by 100 and formatted with two decimals; "199" gives the currency
	        // symbol followed by "1.99".
	        String format = df.format(Float.valueOf(qData.editions_cents)/100);
			result = currencySymbol + format ;
		}
		return result;
	}
	
	private boolean isInstalled(QuixeyResultData qData){
		boolean isInstalled = false;
		try {
				PackageManager manager = mContext.getPackageManager();
				// Android's getInstallerPackageName throws IllegalArgumentException for a package
				// that is not installed, which the catch below turns into false.
				String name =  manager.getInstallerPackageName(qData.editions_package_name);
				// A null installer name, which Android returns when the installer is not recorded,
				// also counts as not installed.
				if(name != null && Util.isNonEmptyString(name)) 
				isInstalled = true;
		} catch(Exception e) {			
			log.debug("QuixeySearchAdapter: Package not Installed" + qData.editions_package_name);
		}
		return isInstalled;
	}
	
    /**
     * Caches the four text and rating views of an item row so binding needs no lookups; separator
     * rows have no holder.
     */
    static class ViewHolder {
    	RatingBar rbRating;
    	TextView tvAppName;
    	TextView tvMaker;
    	TextView tvPrice;
	}
}
