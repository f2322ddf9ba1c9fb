/*
 * Shows banner sub items as swipeable pages in a ViewPager with a dot indicator and flips them on
 * a Handler timer. populateFrom builds one SwipeableImageFragment per sub item, or one when there
 * are none, plus a FragmentStatePagerAdapter over them. getView attaches pager, indicator,
 * listeners and adapter, then posts the animateViewPager runnable. Templates give the sub item key
 * (first element), an optional flip interval in milliseconds (second) and a "random_banner" tag
 * for a random start page. Auto-flipping stops on touch, pause or enabled accessibility, onResume
 * can rebuild and restart it, and reflection swaps the pager's scroller to set flip speed.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.evdaro.zone.lib.core.BannerItem;
import com.evdaro.zone.lib.core.BannerSubItem;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.util.Utils;
import com.evdaro.zone.sprint.dev.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SwipeableBannerItem extends BannerItem implements ViewPager.OnPageChangeListener,View.OnTouchListener {

    public static final String  ITEM_TYPE = "ent_promo_banner";
    public static final String TEMPLATE_SEPARATOR = "!";

    private static Logger log = Logger.getLogger(SwipeableBannerItem.class);

    private static final int    LAYOUT_ID = R.layout.swipeable_promo_banner_layout;
    private final int           IX_FLIP_INTERVAL = 1;

    /**
     * Milliseconds between automatic flips; checkFlipIntervalOverride replaces it with a positive
     * value from the second template element.
     */
    private int                 mFlipIntervalOverride = 5000;  // 5 secs by default

    private ViewPager           mPager;
    private SwipeableBannerIndicator  mDotIndicator;
    private ArrayList<SwipeableImageFragment>   mFragments;
    private PagerAdapter                        mSwipeableAdapter;

    private Handler             handler;
    private Field               mScroller;
    /**
     * True while the timer may flip pages; animateViewPager checks it on every run, so setting it
     * false stops the loop at the next tick.
     */
    private Boolean				isAutomate = true;

    /**
     * Set by populateFrom and read by the adapter's page and dot counts, the offscreen limit and
     * the random start page.
     */
    private int                 totalFragments=0;

    /**
     * imageState holds the pager's latest scroll state; backToFront shifts it into currentState
     * and currentState into previousState to compare two samples.
     */
    private int                 imageState, currentState, previousState;

    private View                row;

    public SwipeableBannerItem(Page page, Item item) {
        super(page, item);
        setLayoutId(LAYOUT_ID);
    }

    @Override
    public void onCreate(DisplayableActivity displayableActivity, Bundle savedInstanceState) {
        super.onCreate(displayableActivity, savedInstanceState);
        log.debug("onCreate()" + getItem().toString());
        getContext().addToLifecycle(this);

        handler = new Handler();
        checkFlipIntervalOverride();
        // Auto-flipping starts off whenever Utils reports accessibility enabled.
        isAutomate = !Utils.isAccessibilityEnabled(getContext());
    }

    @Override
    public void onPause() {
    	super.onPause();
    	// Removes the pending flip and marks automation off, which makes onResume take its restart
    	// path.
    	handler.removeCallbacks(animateViewPager);    		
		isAutomate = false;
		
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Restarts only after automation was stopped by a pause or touch, and only when
    	// accessibility is off; restoreView then rebuilds the pages and posts a new flip.
    	if (isAutomate == false){
	    	if (Utils.isAccessibilityEnabled(getContext())){
	    		isAutomate = false;
	    	}else{
	    		isAutomate = true;
	    		restoreView(this);
	    	}
    	}
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A recycled row keeps the fragments and adapter already built; populateFrom runs only
    	// after a fresh inflate.
    	row = convertView;
		if(row == null) {
            row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
			populateFrom(this);
		}

		mPager = (ViewPager) row.findViewById(R.id.pager);
        mDotIndicator = (SwipeableBannerIndicator) row.findViewById(R.id.footer);
        mPager.setOnPageChangeListener(this);
        mPager.setOnTouchListener(this);
        mPager.setAdapter(mSwipeableAdapter);
        // An offscreen limit equal to the page count keeps every page's fragment alive, so looping
        // back to the first page does not recreate it.
        mPager.setOffscreenPageLimit(totalFragments);
        mDotIndicator.setViewPager(mPager);
        mDotIndicator.setOnPageChangeListener(this);
    	if(isAutomate == true) {
            // Any pending flip is removed before posting, so only one timer is queued at a time.
            handler.removeCallbacks(animateViewPager);
            handler.postDelayed(animateViewPager, mFlipIntervalOverride);
        }
        // Runs after setAdapter, so the random index applies to the pages just attached.
        checkRandomOverride();
    	return row;
    }
    
    @Override
    public int getViewType() {
        return -1;
    }
    
    /**
     * While isAutomate is true, a run installs the slower scroller, advances one page and wraps
     * from the last to the first (with three pages: 0, 1, 2, 0), then re-posts itself after
     * mFlipIntervalOverride milliseconds.
     */
    private Runnable animateViewPager = new Runnable() {

        @Override
        public void run() {
        	if (isAutomate == true){
                   ViewPagerScrollSlower scroller = new ViewPagerScrollSlower(mPager.getContext(),
                           new DecelerateInterpolator());
                   scrollerSpeed(scroller);
	            if (mPager.getCurrentItem() == mFragments.size()-1) {
	                mPager.setCurrentItem(0, true);
	
	            } else {
	                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
	            }
	            
	            handler.postDelayed(this, mFlipIntervalOverride);
	            backToFront();
            }
        }
    };

	@Override
	public boolean onTouch(View v, MotionEvent event) {
    	// A touch installs the faster scroller for manual swipes and stops auto-flipping until
    	// onResume restarts it; returning false lets the pager still handle the event.
    	ViewPagerScrollFaster scroller = new ViewPagerScrollFaster(mPager.getContext(), null);
    	scrollerSpeed(scroller);
		isAutomate = false;
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
				// Kept for backToFront, which looks for the change from ViewPager's dragging state
				// (1) to idle (0).
				imageState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}
	
    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            container.addPageItem(page, item, new SwipeableBannerItem(page, item));
        }
    }
    
    @Override
    public void onStop()
    {
        log.debug("swipeableBannerItem Dummy OnStop=" + itemKey());
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        //clear the fragment list
        log.debug("swipeableBannerItem OnDestroy clear Fragments list" + itemKey());
        super.onDestroy();
        clearResources();
        mPager = null;
    }
    
    private void clearResources()
    {
        
        // Uses the first template element, the same key populateFrom and the fragments use, to
        // find the sub items whose cached bitmaps are released.
        Vector<BannerSubItem> subItems = BannerSubItem.getVector(itemKey());
       
        //clear the cached Image

        if (subItems != null)
        {
            for (BannerSubItem subItem : subItems)
            {
                if (subItem.getItem().getImage() != null)
                {
                    // With the bitmap null, a later SwipeableImageFragment view takes its
                    // loadBitmap path instead of the cached one.
                    subItem.getItem().getImage().setBitmap(null);
                    log.debug("swipeableBannerItem OnStop clear image cache="+subItem.getItem().getImage().getImageUrl());
                }
            }
        }
        
        
        if(mFragments != null)
        {
            mFragments.clear();
        }
        mSwipeableAdapter = null;

        
    }
    
    /**
     * Replaces the cached row, rebuilds fragments and adapter, and posts one flip; onPause already
     * removed the pending one, so a single loop runs again.
     */
    private void restoreView(SwipeableBannerItem pageItem){
    	row = null;
        row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
        populateFrom(this);
        handler.postDelayed(animateViewPager, mFlipIntervalOverride);
    }

    
    /**
     * Reads the interval from the second template element: "3000" gives 3000 ms, while "0", "-5"
     * or "abc" keep the current value because non-positive numbers are ignored and parse errors
     * are caught.
     */
    private void checkFlipIntervalOverride()
    {
        String[] templates = getTemplates();

        if (templates.length >= 2)
        {
            if (templates[1].length() > 0)
            {
                //The case where we have flip interval in the template at the 2nd position
                try
                {
                    int flipInterval=Integer.parseInt(templates[1]);
                    if(flipInterval > 0)
                    {
                        mFlipIntervalOverride=flipInterval;
                    }

                }
                catch(Exception e)
                {

                }
            }
        }
    }
    
    /**
     * Splits the raw template on "!" and, for each element containing "random_banner", moves the
     * pager to an index from Utils.randomizeItem(totalFragments).
     */
    private  void checkRandomOverride()
    {
        Item item=getItem();
        int randomIndex;
        String itemTemplate = item.getTemplate();
        String[] first_slicerElements = itemTemplate.split(TEMPLATE_SEPARATOR);
        
        for (String template : first_slicerElements)
        {
            if (template.contains("random_banner"))
            {
                    randomIndex=Utils.randomizeItem(totalFragments);
                    log.debug("random swipeable banner"+ template + " +" + randomIndex);
                    mPager.setCurrentItem(randomIndex);             
            }
        }
    }

    //the first template element is the key of the banner sub items
    String itemKey()
    {
        String[] tempString=getTemplates();
        return tempString[0];
    }

    /**
     * Acts only on the last page: it records the last two scroll states and, on a change from
     * dragging (1) to idle (0), jumps to page 0, so the last of three pages goes to index 0; with
     * a single page index 0 is also the last, so it stays there.
     */
    private void backToFront(){
    int currentPage = mPager.getCurrentItem();
	if(currentPage == mFragments.size()-1){
		previousState = currentState;
		currentState = imageState;
		if(previousState == 1 && currentState == 0){                      
			if(currentPage == 0){                      
				mPager.setCurrentItem(mFragments.size()-1);
			}
			else{
				mPager.setCurrentItem(0);								}
			}
		}
	}
    
    /**
     * Overwrites ViewPager's private mScroller through reflection so later scrolls use the given
     * scroller's timing; the Field is looked up again on every call.
     */
    private void scrollerSpeed(Object scroller){
	    try {
	        mScroller = ViewPager.class.getDeclaredField("mScroller");
	    } catch (NoSuchFieldException e) { }
	    mScroller.setAccessible(true);
	    try {
	        mScroller.set(mPager, scroller);
	    } catch (IllegalArgumentException | IllegalAccessException e) { }    	
    }
    

    //here we are preforming the task of populateFrom
    private void populateFrom(SwipeableBannerItem pageItem)
    {
          
    	Vector<BannerSubItem> subItems = BannerSubItem.getVector(pageItem.itemKey());
        FragmentManager fragmentManager = pageItem.getContext().getSupportFragmentManager();
        // find out how many fragments there should be; without sub items one shows the item itself
        totalFragments = subItems != null ? subItems.size() : 1;
        // build up metadata for each fragment
        mFragments = new ArrayList<SwipeableImageFragment>();
        for(int i=0; i<totalFragments; i++) {
            Bundle args = new Bundle();
             args.putInt(SwipeableImageFragment.IMAGE_POSITION, i);
            SwipeableImageFragment frag = new SwipeableImageFragment();
            // The owner reference goes on the fragment directly and the position into its
            // arguments, which onCreateView reads back.
            frag.setPageItem(pageItem);
            frag.setArguments(args);
            mFragments.add(frag);
        }
        // get a pager adapter
        mSwipeableAdapter = new SwipeablePromoAdapter(fragmentManager);
    }
    
    
    /**
     * getCount reads totalFragments and getItem indexes mFragments, so both must come from the
     * same populateFrom call.
     */
    public class SwipeablePromoAdapter extends FragmentStatePagerAdapter implements
            SwipeableDotsPagerAdapter {

        ArrayList<Integer> mDots = new ArrayList<Integer>();

        public SwipeablePromoAdapter(FragmentManager fm) {
            super(fm);
            for(int i=0; i< totalFragments; i++) {
                mDots.add(R.drawable.banner_dots_selector);
            }
        }

        /**
         * Wraps the index by the dot count, so index 5 with four dots returns entry 1; every entry
         * is the same selector drawable.
         */
        public int getIconResId(int index) {
            return mDots.get(index % mDots.size());
        }

        public Fragment getItem(int position) {
            return (Fragment)mFragments.get(position);

        }

        public int getCount() {
            return totalFragments;
        }
    }

}
