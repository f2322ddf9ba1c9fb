/*
 * Shows a horizontal gallery of categories and, beneath it, a list of app rows for whichever
 * category is selected. A gallery selection stores the category id and, after a short delay, sends
 * an analytics event, reports the click and rebuilds the list in the parent view.
 * resetApplicationList gets the rows from reshuffleInstalledApps, which puts installed apps after
 * the others and caches the order per category. getItemViews then binds them through a static pool
 * of ItemViewHolder objects that it rewinds before each rebuild. A row tap either starts a
 * ListExpandAnimation on the row's description area or runs the item's action straight away.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdaro.productsolutions.common.view.EmptyView;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.BannerItem;
import com.evdaro.zone.lib.core.BannerSubItem;
import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.entertainment.util.RatingUtil;
import com.evdaro.zone.lib.util.ListExpandAnimation;
import com.evdaro.zone.lib.util.Utils;
import com.evdaro.zone.sprint.dev.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Page item shown by category_layout. It keeps the parent view from getView so that later gallery
 * selections can swap the app list under it.
 */
public class CategoryItem extends BannerItem {

    private static final Logger sLog = Logger.getLogger(CategoryItem.class);

    /**
     * One inflated app_list_item_layout row and its child views. Instances are pooled in a static
     * list and handed out in order, so one holder's views are reused for a different item on each
     * rebuild.
     */
    static class ItemViewHolder {

        /**
         * The pool is static, so every CategoryItem shares it. sUsedViews counts the holders
         * handed out since the last InitItemViewHolder call.
         */
        private static ArrayList<ItemViewHolder> sViewHolder = new ArrayList<>();
        private static int sUsedViews = 0;
        private PageActivity mContext = null;

        private TextView mFeatureTitle;
        private TextView mFeatureText;
        private TextView mPrice;
        private RatingBar mRating;
        private TextView mRatingDesc;
        private TextView mFeatureDesc;
        private ImageButton mActionGo;
        private ImageView mFeatureIcon;
        private View mRootView;
        private View mListExtension;
        /**
         * Intrinsic height of the expanded-arrow drawable. processViews uses it as a negative top
         * margin to pull the arrow up into the row.
         */
        private int mArrowImageHeight = 0;
        private boolean mHighlighted;
        private View mHighlight;

        /**
         * The row is inflated at construction, so each new holder costs one inflation and later
         * reuse costs none.
         */
        public ItemViewHolder(PageActivity context) {
            mContext = context;
            initViews();
        }

        private void initViews(){
            mRootView = mContext.getLayoutInflater().inflate(R.layout.app_list_item_layout, null);
            mFeatureIcon = (ImageView) mRootView.findViewById(R.id.feature_icon);
            mFeatureTitle = (TextView) mRootView.findViewById(R.id.feature_title);
            mFeatureText = (TextView) mRootView.findViewById(R.id.feature_text);
            mPrice = (TextView) mRootView.findViewById(R.id.price);
            mRating = (RatingBar) mRootView.findViewById(R.id.rating);
            mRatingDesc = (TextView) mRootView.findViewById(R.id.feature_rating_desc);
            mFeatureDesc = (TextView) mRootView.findViewById(R.id.feature_desc);
            mActionGo = (ImageButton) mRootView.findViewById(R.id.action_go);
            mListExtension = mRootView.findViewById(R.id.feature_list_ext);
            mHighlight = mRootView.findViewById(R.id.highlight);
            Drawable arrowImage = mContext.getResources().getDrawable(R.drawable.and_line_arrow_expanded);
            mArrowImageHeight = arrowImage.getIntrinsicHeight();
        }

        /**
         * Drops every pooled holder, so the next getView inflates fresh rows with the current
         * activity. onResume calls it.
         */
        public static void Clean() {
            sViewHolder.clear();
        }

        /**
         * Binds one ItemInfo into this holder's row and returns the root view. Every field is set
         * again on each bind because the row may still show values from an earlier item.
         */
        public View processViews(ItemInfo info) {
            Item item = info.getItem();

            // getItemViews reads this flag right after the bind to decide whether to highlight the
            // row.
            mHighlighted = Notification.HighLightingObserver.getInstance().isItemHighLightRequested(item.getId());
            final Image image = info.getItem().getImage();
            if(image != null) {
                // The icon is tagged with its URL before any load starts, so the view records
                // which image it should end up showing.
                mFeatureIcon.setTag(image.getImageUrl());
                final Bitmap bitmap = image.getBitmap();
                if(bitmap != null) {
                    mFeatureIcon.setImageBitmap(bitmap);
                } else {
                    // There is no cached bitmap, so the default icon shows while
                    // PageItem.loadBitmap fetches the image.
                    info.setImageTag(image.getImageUrl());
                    mFeatureIcon.setImageBitmap(BitmapFactory.decodeResource(mFeatureIcon.getResources(), R.drawable.ic_default));
                    PageItem.loadBitmap(mFeatureIcon, image, R.drawable.ic_default);
                }
            } else {
                // A tag that matches no URL makes a late load for an earlier item count as stale.
                mFeatureIcon.setTag("");
                mFeatureIcon.setImageResource(R.drawable.ic_default);
            }

            // Clears a highlight left on from an earlier use of this pooled row. getItemViews
            // turns it back on if needed.
            if(mHighlight.getVisibility()  == View.VISIBLE) {
                mHighlight.setVisibility(View.INVISIBLE);
            }
            mFeatureTitle.setText(item.getTitle());
            setText(item, mFeatureText, TYPE_TEXT);

            setPrice(item, mPrice, info.isInstalled());
            setRating(info.getItem(), mRating, mRatingDesc, mFeatureText);
            // The go button carries the ItemInfo, and doAction reads it back from the clicked
            // view's tag.
            mActionGo.setTag(info);
            setText(info.getItem(), mFeatureDesc, TYPE_DESC);
            mRootView.measure(-1, -2);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListExtension.getLayoutParams();
            params.bottomMargin = 0;
            // The bottom margin is the negative of the row's measured height, so a 120 px row
            // gives -120. The extension is hidden and collapsed when bound, and the click listener
            // hands it to ListExpandAnimation.
            params.bottomMargin = 0 - mRootView.getMeasuredHeight();

            // Hidden on every bind so that a pooled row never keeps an expansion from a previous
            // item.
            mListExtension.setVisibility(View.GONE);
            View expandArrow = mRootView.findViewById(R.id.feature_expand_arrow_layout);
            String descText = mFeatureDesc.getText().toString();
            ((LinearLayout.LayoutParams) expandArrow.getLayoutParams()).topMargin = 0;
            // The arrow shows only when the description part is non-empty, which is the same test
            // the click listener uses to choose expanding over acting.
            if(Util.isNonEmptyString(descText)) {
                ((LinearLayout.LayoutParams) expandArrow.getLayoutParams()).topMargin -= mArrowImageHeight;
                expandArrow.setVisibility(View.VISIBLE);
            } else {
                expandArrow.setVisibility(View.GONE);
            }

            return mRootView;
        }

        /**
         * Strips HTML from the item text and splits it at the first '|'. TYPE_TEXT takes the part
         * before it and TYPE_DESC the part after, so "Fast|More info" gives "Fast" and "More
         * info". Without a separator the text gets the whole string and the description gets "".
         * Null text clears the view.
         */
        void setText(Item item, TextView text, int type) {
            if(text != null) {
                String originalText = item.getText();
                if(originalText != null) {
                    originalText = Html.fromHtml(originalText).toString();
                    int separatorIndex = originalText.indexOf(SEPARATOR_CHAR);
                    if (separatorIndex != -1) {
                        if (type == TYPE_TEXT) {
                            originalText = originalText.substring(0, separatorIndex);
                        } else if (type == TYPE_DESC) {
                            originalText = originalText.substring(separatorIndex + 1, originalText.length());
                        } else {
                            sLog.debug("Undefined Item Type in SetText");
                        }
                        text.setText(originalText);
                    } else {
                        if(type == TYPE_TEXT) {
                            text.setText(originalText);
                        } else if (type == TYPE_DESC) {
                            text.setText("");
                        }
                    }
                } else {
                    text.setText("");
                }

            }
        }
        /**
         * An installed app shows the installed label instead of a price. A null cost makes the
         * view INVISIBLE, which keeps its space in the layout.
         */
        private void setPrice(Item item, TextView price, boolean isInstalled){
            if(price!=null){
                if(isInstalled){
                    price.setText(R.string.feature_app_installed);
                    price.setVisibility(View.VISIBLE);
                }else{
                    String cost = item.getCost();
                    if (cost != null) {
                        price.setText(cost);
                        sTextStyle.apply(price);
                        price.setVisibility(View.VISIBLE);
                    } else {
                        price.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        /**
         * A null rating hides both rating views and leaves the feature text layout as it is.
         */
        void setRating(Item item, RatingBar rating, TextView ratingDesc, TextView featureText) {
            Integer ratingInt = item.getRating();
            if(ratingInt==null){
                rating.setVisibility(View.GONE);
                ratingDesc.setVisibility(View.GONE);
            }else{
                // The feature text is placed left of whichever rating view is visible. addRule
                // replaces any earlier LEFT_OF rule on the same params, so a reused row switches
                // cleanly between the two.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)featureText.getLayoutParams();
                // Ratings from 1 to 10 are shown as stars at half value, so 7 becomes 3.5. Other
                // values show as text from RatingUtil.
                if((ratingInt >= 1) && (ratingInt <= 10)) {
                    rating.setVisibility(View.VISIBLE);
                    ratingDesc.setVisibility(View.GONE);

                    float ratingValue = (float)((ratingInt * 1.0) / 2);
                    rating.setRating(ratingValue);
                    rating.setContentDescription(item.getRatingDesc(rating.getResources()));
                    params.addRule(RelativeLayout.LEFT_OF, R.id.rating);
                } else {
                    String ratingString = RatingUtil.getRatingString(ratingInt);
                    rating.setVisibility(View.GONE);
                    ratingDesc.setVisibility(View.VISIBLE);
                    ratingDesc.setText(ratingString);
                    params.addRule(RelativeLayout.LEFT_OF, R.id.feature_rating_desc);
                }
                featureText.setLayoutParams(params);
            }
        }

        /**
         * Rewinds the pool cursor so the next getView calls hand out holders from index 0 again.
         * getItemViews calls it before each rebuild.
         */
        public static void InitItemViewHolder() {
            sUsedViews = 0;
        }

        /**
         * Returns the next pooled holder or appends a new one. With 3 pooled and 5 rows needed,
         * holders 0 to 2 are reused and 2 are created, so the pool grows to 5.
         */
        public static ItemViewHolder getView(PageActivity context) {
            ItemViewHolder itemViewHolder;

            if(sUsedViews < sViewHolder.size()) {
                itemViewHolder = sViewHolder.get(sUsedViews);
            }
            else {
                itemViewHolder = new ItemViewHolder(context);
                sViewHolder.add(itemViewHolder);
            }
            ++sUsedViews;
            return itemViewHolder;
        }
    }

    /**
     * Holds the gallery header views of a category_layout row. It stores itself as the row's tag
     * so getView can reuse it with a recycled convertView.
     */
    class ViewHolder {

        private CategoryItem mPageItem = null;

        private final TextView mFeaturedTitle;
        private final TextView mFeaturedSubTitle;
        private final Gallery  mGallery;
        private final ImageView mPointer;
        /**
         * The last selected sub-item. The delayed runnable reads it when it runs, not when it was
         * posted.
         */
        private BannerSubItem bsi;

        ViewHolder(View row) {
            row.setTag(this);

            mGallery = (Gallery) row.findViewById(R.id.gallery);
            mFeaturedTitle = (TextView) row.findViewById(R.id.featured_title);
            mFeaturedSubTitle = (TextView) row.findViewById(R.id.featured_subtitle);

            mPointer = (ImageView) row.findViewById(R.id.pointer);
            // Draws the pointer above the gallery that shares its layout.
            mPointer.bringToFront();
        }

        void populateFrom(CategoryItem pageItem, int position) {
            mPageItem = pageItem;
            // With this off, Gallery reports a selection only when a fling settles, not for each
            // item passed during it.
            mGallery.setCallbackDuringFling(false);
            mGallery.setAdapter(pageItem.mCategoryAdapter);
            mGallery.setOnItemSelectedListener(mCategoryItemSelected);
            // Setting the selection fires the listener, so the first list is built without any
            // user input.
            mGallery.setSelection(getCategoryPosition());
        }

        /**
         * On a selection it updates the header text and stores the category id at once. The slower
         * list rebuild and the reporting are posted to run later.
         */
        AdapterView.OnItemSelectedListener mCategoryItemSelected = new AdapterView.OnItemSelectedListener() {

            // implement OnItemSelectedListener
            public void onItemSelected(AdapterView<?> av, View v, int position, long id) {
                final int pos = position;
                // The gallery position is used directly as an index into the sub-item vector kept
                // under itemKey.
                Vector<BannerSubItem> bv = BannerSubItem.getVector(mPageItem.itemKey());
                if(bv != null && bv.size() > 0) {

                    bsi = bv.get(pos);
                    // The outer field reshuffleInstalledApps uses as the page id and cache key.
                    mItemCategory = bsi.getItem().getId();
                    bsi = bv.elementAt(pos);

                    if(bsi != null)
                        mFeaturedTitle.setText(bsi.getItem().getTitle());

                    String subTitle = bsi.getItem().getText();

                    if(subTitle != null && subTitle.length() > 0) {
                        mFeaturedSubTitle.setVisibility(View.VISIBLE);
                        mFeaturedSubTitle.setText(subTitle);
                    } else {
                        mFeaturedSubTitle.setVisibility(View.GONE);
                    }

                    // Each selection posts its own runnable and none is cancelled, so quick
                    // selections each run. Each one reads the current bsi and mItemCategory, while
                    // the position is captured per post, giving an action of the form "2~" plus
                    // the title.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PageActivity context = getContext();
                            Tracker tracker = context.getActivityTracker();
                            String category = context.getString(R.string.action_gallery);
                            StringBuilder actionBuilder = new StringBuilder().append(position);
                            actionBuilder.append("~").append(bsi.getItem().getTitle());
                            sLog.info("Carousel Category Clicked: " + actionBuilder.toString());
                            tracker.send(new HitBuilders.EventBuilder(category, actionBuilder.toString()).build());

                            mPageItem.getContext().reportItemClicked(position,bsi.getItem(),mItemCategory, true);
                            mPageItem.resetApplicationList();
                        }
                    }, GALLERY_LIST_LOAD_DELAY);
                }
            }

            // implement OnItemSelectedListener
            public void onNothingSelected(AdapterView<?> av) {
            }

        };

    }
    /**
     * The first template of the item is the key under which its BannerSubItem vector is stored.
     */
    public String itemKey() {
        return getTemplates()[0];
    }

    /**
     * Splits an item's text into the short line before it and the expandable description after it.
     */
    private static final char SEPARATOR_CHAR = '|';
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_DESC = 1;
    /**
     * Delay in milliseconds, passed to postDelayed, between a gallery selection and the list
     * rebuild.
     */
    private static final int GALLERY_LIST_LOAD_DELAY = 100;

    public static final String ITEM_TYPE = "category_controller";

    /**
     * Used both as the inflated layout and as the view type, so rows of this kind are recycled
     * only among themselves.
     */
    private static int sLayoutId = R.layout.category_layout;
    /**
     * Applied to the price text when a cost is shown.
     */
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    private CategoryAdapter mCategoryAdapter;
    private ViewGroup mParent;
    /**
     * Rows of the current category under keys 0 to n-1, with apps that are not installed first. It
     * is null when the category has no items.
     */
    private SparseArray<ItemInfo> mItemInfo;
    private String mItemCategory = null;
    /**
     * Row order per category id. Each entry is built once per CategoryItem, so install state stays
     * as it was first checked for that category.
     */
    private final HashMap<String, SparseArray<ItemInfo>> mSortedAppsList
            = new HashMap<String, SparseArray<ItemInfo>>();
    /**
     * Container inflated once and refilled by getItemViews on every rebuild.
     */
    private ViewGroup mItemsList;
    /**
     * Nearest ScrollView ancestor of mParent. It is found once on first rebuild and used for
     * scrolling and for the expand animation.
     */
    private View mScrollView;
    /**
     * Created with the item, so posted runnables run on the thread that built it.
     */
    private final Handler mHandler = new Handler();

    public CategoryItem(Page page, Item item) {
        super(page,item);
        setLayoutId(sLayoutId);
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedBundle) {
        super.onCreate(context, savedBundle);
        sLog.debug("onCreate(): " + getItem().toString());
        getContext().addToLifecycle(this);

        mCategoryAdapter = new CategoryAdapter(this);
    }

    /**
     * Empties the row pool before resuming, so rows are inflated again for the resumed activity.
     */
    public void onResume() {
        ItemViewHolder.Clean();
        super.onResume();
    }

    @Override
    public int getViewType() {
        return sLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        sLog.debug("getView()");
        View row = convertView;
        ViewHolder holder;
        // Kept so that resetApplicationList can add the app list to the same parent after a
        // gallery selection.
        mParent = parent;

        if(null == row) {
            row = getContext().getLayoutInflater().inflate(sLayoutId, null);
            holder = new ViewHolder(row);
        } else {
            holder = (ViewHolder) row.getTag();
            if(null == holder) {
                holder = new ViewHolder(row);
            }
        }

        holder.populateFrom(this, position);

        return row;
    }

    /**
     * The adapter is released once the item is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        sLog.debug("categoryItem Dummy OnStop=" + itemKey());
        mCategoryAdapter = null;
    }

    /**
     * Precondition: getView has already set mParent. The old list is removed only when it is the
     * parent's last child with the applications id.
     */
    private void resetApplicationList(){
        final View genView = mParent.getChildAt(mParent.getChildCount() - 1);
        if (genView.getId() == R.id.applications) {
            mParent.removeView(genView);
        }

        // After removal, this last child is the one checked against EmptyView when deciding to
        // scroll back.
        final View emptyView = mParent.getChildAt(mParent.getChildCount() - 1);

        reshuffleInstalledApps();

        if (mItemInfo == null) {
            sLog.debug("No Items to Display, List is empty");
        } else {
            if (mItemsList == null) {
                mItemsList = (LinearLayout) getContext().getLayoutInflater()
                        .inflate(R.layout.category_item_parent, null);
            }

            ViewGroup itemList = getItemViews();
            mParent.addView(itemList);
            // Walks up from mParent until it meets a ScrollView or a parent that is not a View. It
            // runs only until mScrollView is found.
            for(View v = mParent;mScrollView == null && v != null;) {
                final ViewParent p = v.getParent();
                if(p instanceof ScrollView) {
                    mScrollView = (ScrollView)p;
                } else if(p instanceof View) {
                    v = (View)p;
                } else {
                    v = null;
                }
            }
            // Scrolls back only when the view has scrolled past the EmptyView: a scrollY of 900
            // with a top of 600 moves to 600.
            if(emptyView != null && emptyView instanceof EmptyView && mScrollView != null && mScrollView.getScrollY() > emptyView.getTop()) {
                mScrollView.scrollTo(mScrollView.getScrollX(), emptyView.getTop());
            }
        }
    }

    /**
     * Fills mItemInfo from the cache or builds it. Apps that are not installed keep their order
     * from key 0 and installed apps follow. For [A installed, B, C installed, D], B goes to 0 and
     * D to 3-2=1, then A to 2 and C to 3, flagged installed.
     */
    private void reshuffleInstalledApps() {
        mItemInfo = null;
        int installedAppCount = 0;
        if (mItemCategory != null) {
            mItemInfo = mSortedAppsList.get(mItemCategory);
            if (mItemInfo != null) {
                return;
            }
        }
        Content content = CoreZone.getContent();
        Page page = content.getPage(mItemCategory);
                List<Item> items = page.getItems();
                // An empty page leaves mItemInfo null and caches nothing, so the next selection
                // tries the page again.
                if (items == null || items.size()== 0) {
            return;
        }
        mItemInfo = new SparseArray<ItemInfo>(items.size());
        int[] installedList = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            String pkgName = item.getUri();
            if (pkgName != null  && pkgName.length() > 0 && isInstalled(pkgName)) {
                sLog.debug("Package installed = " + pkgName);
                // Only the item's index is kept here. The installed rows are appended after the
                // loop, once the count of other rows is known.
                installedList[installedAppCount] = i;
                installedAppCount++;
            } else {
                int index = i - installedAppCount;
                mItemInfo.put(index, new ItemInfo(index, items.get(i)));
            }
        }

        final int currentInfoListSize = mItemInfo.size();
        for (int i = 0; i < installedAppCount; i++) {
            final int index = currentInfoListSize + i;
            mItemInfo.put(index, new ItemInfo(index, items.get(installedList[i]), true));
        }
        // Later selections of the same category reuse this order and these flags without querying
        // PackageManager again.
        mSortedAppsList.put(mItemCategory, mItemInfo);
    }

    void setTitle(Item item, TextView title) {
        if(title != null) {
            title.setText(item.getTitle());
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * leaves the result false. An empty name is not looked up.
     */
    private boolean isInstalled(String pkgName){
        boolean installed = false;
        if(pkgName != null && pkgName.length() != 0) {
            PackageManager packageManager = getContext().getPackageManager();
            try {
                packageManager.getPackageInfo(pkgName, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException ignore) {}
        }
        return installed;
    }

    /**
     * The view's tag must be an ItemInfo, set either on the go button by processViews or on the
     * row by getItemViews. It reports the click, sends a "title~uri" event and runs the item's
     * action.
     */
    private void doAction(View v) {
        ItemInfo info = (ItemInfo) v.getTag();
        if(info != null) {
            Item item = info.getItem();
            getContext().reportItemClicked(info.getPosition(), info.getItem(), info.getItem().getUri());

            PageActivity context = getContext();
            Tracker tracker = context.getActivityTracker();
            String category = context.getString(R.string.action_item);
            String action = item.getTitle() + "~" + item.getUri();

            sLog.info("Category item clicked: " + action);

            tracker.send(new HitBuilders.EventBuilder(category, action).build());

            Params params = new Params(item.getAction(), item.getUri(), item.getExtra(), null, null);
            Action.instance().doAction(getContext(), params);
        }
    }

    /**
     * Picks the first gallery position. First comes the sub-item whose id contains the lowercased
     * PAGE_EXTRA, then a random sub-item whose template contains random_cat, then the middle item.
     * Size 5 gives 2 and size 4 gives 1. It returns -1 when there are no sub-items.
     */
    private int getCategoryPosition() {
        int position = -1;
        Vector<BannerSubItem> bv = BannerSubItem.getVector(itemKey());
        int size = 0;
        Intent i = getContext().getIntent();
        Bundle b = i.getExtras();
        ArrayList<Integer> subCatList = new ArrayList<Integer>();
        if(bv != null && bv.size() != 0) {
            size = bv.size();
            if(b != null){
                String nType = b.getString("com.evdaro.extra.PAGE_EXTRA");
                if(nType != null && nType.length() > 0) {
                    for(int x=0;x<size;x++) {
                        BannerSubItem bannerSubItem = bv.get(x);
                        // Only the extra is lowercased, so a match needs the id to contain that
                        // lowercase text.
                        if(bannerSubItem.getItem().getId().contains(nType.toLowerCase())) {
                            position = x;
                            sLog.debug("Category Notification position" + position);
                            return position;
                        }
                    }
                }
            }
            for(int x=0; x<size;x++){
                BannerSubItem bannerSubItem = bv.get(x);
                if(bannerSubItem.getItem().getTemplate().contains("random_cat"))
                {
                    subCatList.add(x);
                }
            }
            if(subCatList.size() > 0) {
                // The result is used as an index into subCatList, so it is expected to fall within
                // its size.
                int itemCat = Utils.randomizeItem(subCatList.size());
                Log.e("TEST",itemCat +" random item");
                position = (int) subCatList.get(itemCat);
                subCatList.clear();
            }
            else{
                // For an even count this halves and steps back one, choosing the lower of the two
                // middle items.
                position = (size/2);
                if(size%2 == 0){
                    position -= 1;
                }
            }
        }
        return position;
    }

    /**
     * Clears the old rows and refills the container from mItemInfo with pooled holders. Pooled row
     * views must be detached first, because addView rejects a child that already has a parent.
     */
    public ViewGroup getItemViews(){
        int nCount = mItemsList.getChildCount();
        for(int x=0; x < nCount; x++)
        {
            // Each of the nCount passes looks at whichever child is first at that moment and
            // removes it if it is an app row.
            View view = mItemsList.getChildAt(0);
            if(view.getId() == R.id.list_item_layout) {
                mItemsList.removeView(view);
            }
        }

        ItemViewHolder.InitItemViewHolder();

        // get(i) relies on keys 0 to size-1 being contiguous, which reshuffleInstalledApps
        // ensures.
        for(int i=0; i<mItemInfo.size();i++){
            ItemInfo info = mItemInfo.get(i);
            ItemViewHolder viewHolder = ItemViewHolder.getView(getContext());
            View convertedView = viewHolder.processViews(info);

            Item item = info.getItem();
            // Highlighting comes after processViews, which hid any earlier highlight on this
            // pooled row.
            if(viewHolder.mHighlighted){
                doHighLighting(convertedView);
            }

            // doAction reads this tag when a row without a description is tapped.
            convertedView.setTag(info);
            convertedView.setOnClickListener(mCategoryItemClickListener);
            mItemsList.addView(convertedView);
        }
        return mItemsList;
    }

    /**
     * A row with a description starts a ListExpandAnimation on its extension and arms the go
     * button to run the action. A row without one runs its action at once.
     */
    View.OnClickListener mCategoryItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sLog.debug("onClick()");
            TextView desc = (TextView) view.findViewById(R.id.feature_desc);
            String descText = desc.getText().toString();
            if(Util.isNonEmptyString(descText)) {

                final View listExtension = view.findViewById(R.id.feature_list_ext);

                // add an onclick listener for the go button
                final ImageButton go = (ImageButton) view.findViewById(R.id.action_go);
                // The listener is set again on every tap and replaces the previous one. The
                // button's ItemInfo tag comes from processViews.
                go.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doAction(v);
                    }
                });
                ListExpandAnimation expandAni = new ListExpandAnimation(mScrollView, getContext(), listExtension, 250);
                listExtension.startAnimation(expandAni);
            } else {
                doAction(view);
            }
        }
    };

    /**
     * Adds one CategoryItem for each item it is given to the page's container.
     */
    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(final Page page, final Item item, final PageItemContainer out, Intent intent) {
            out.addPageItem(page, item, new CategoryItem(page, item));
        }
    }
}
