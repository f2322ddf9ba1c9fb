/*
 * Draws one page of the swipeable banner. onCreateView reads the page position from the arguments
 * and finds the matching sub item through the owning SwipeableBannerItem's key. It then shows the
 * cached bitmap or hands the load to PageItem.loadBitmap. A tapped image opens a
 * ContentLauncherDialog when the sub item's templates contain "content_dialog"; otherwise it
 * reports the click, sends an analytics event and runs the sub item's action. setPageItem must be
 * called before the view is created, and without an owner the bare layout is returned.
 */
package com.evdaro.zone.lib.entertainment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdaro.zone.lib.core.BannerSubItem;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.entertainment.widget.ContentLauncherDialog;
import com.evdaro.zone.sprint.dev.R;

import java.util.Vector;

import org.apache.log4j.Logger;

public class SwipeableImageFragment extends Fragment {

    private static Logger log = Logger.getLogger(SwipeableImageFragment.class);

    // keys for args bundle
    public static final String  PAGE_ITEM = "pageItem";
    public static final String  IMAGE_POSITION = "imagePosition";
    public static final String  IMAGE_DATA_EXTRA = "resId";
    public static final String  IMAGE_DATA_EXTRA_KEY = "itemKey";
    public static final String  IMAGE_DATA_EXTRA_BITMAP = "imageUri";

    private Vector<BannerSubItem> subItems;
    private BannerSubItem bsi;
    private Image image;

    private Bundle args;
    private int position;
    private SwipeableBannerItem myItem;
    private Bitmap bitmap;


    public SwipeableImageFragment() {
        log.debug("SwipeableImageFragment.CTOR()");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log.debug("onCreateView() - "+ container.getClass().getName());
        View view = inflater.inflate(R.layout.swipeable_ent_banner_image, container, false);
        ImageView imageView = (ImageView)view.findViewById(R.id.promoImage);

        args = getArguments();
        // Position comes from populateFrom, 0 up to the page count minus one, and must be below
        // the sub item vector's size for elementAt.
        position = args.getInt(SwipeableImageFragment.IMAGE_POSITION);
        if (myItem != null) {
            subItems = BannerSubItem.getVector(myItem.itemKey());
            if (subItems != null) {
                bsi = subItems.elementAt(position);
                image = bsi.getItem().getImage();
            } else {
                // With no sub item vector there is no bsi, so the steps below that need it are
                // skipped.
                bsi = null;
                // Without sub items the single page shows the banner item's own image, with no
                // content description or click handler.
                image = myItem.getItem().getImage();
            }

            if (image != null) {
                bitmap = image.getBitmap();
                if (bitmap != null) {
                    // image already available
                    myItem.setImageView(imageView, bitmap, R.drawable.ad_banner_pressed,false);
                    if (bsi != null) {
                        imageView.setContentDescription(bsi.getItem().getTitle());
                    }
                } else {
                    // image needs to be retrieved
                    if (bsi != null) {
                        // Tags the sub item with the image URL and marks the Image cached before
                        // PageItem.loadBitmap fills the view.
                        bsi.setImageTag(image.getImageUrl());
                    }
                    image.setCached(true);
                    PageItem.loadBitmap(imageView, image, R.drawable.ad_banner_pressed, myItem, bsi);
                    if (bsi != null) {
                        imageView.setContentDescription(bsi.getItem().getTitle());
                    }
                }
                if (bsi != null) {
                    decorateImageView(imageView, bsi);
                }
            } else {
            	// No image: the default banner drawable is shown and tag and click listener are
            	// cleared, so the view has no click target.
            	undecorateImageView(imageView);
            }
        }
        return view;
    }
    
    public void setPageItem(SwipeableBannerItem item) {
        this.myItem = item;
    }

    private void decorateImageView(ImageView iv, final BannerSubItem bsi) {
        // The tag carries the sub item to the click handler and to ContentLauncherDialog, which
        // receives it cast to PageItem.
        iv.setTag(bsi);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BannerSubItem aBsi = (BannerSubItem)v.getTag();
                // The dialog test uses the captured bsi and the other branch uses the view's tag;
                // both are the sub item set just above.
                if (bsi.doesTagExistInTemplates("content_dialog")) {
                    ContentLauncherDialog d = ContentLauncherDialog.newInstance
                            (myItem.getContext(), (PageItem) v.getTag(), position);
                    d.show(getFragmentManager(), "content_launcher_dialog_layout");
                } else if (aBsi != null) {
                    myItem.getContext().reportItemClicked(position, aBsi.getItem(),
                            aBsi.getItem().getUri());
                    PageActivity context = myItem.getContext();
                    Tracker tracker = context.getActivityTracker();
                    String category = context.getString(R.string.action_banner);
                    // The event label is title and URI joined by "~", so title "Summer" and URI
                    // "u" give "Summer~u"; the category is the action_banner string.
                    StringBuilder aBuilder = new StringBuilder(aBsi.getItem().getTitle());
                    aBuilder.append("~").append(aBsi.getItem().getUri());
                    log.info("Banner item clicked: "+ aBuilder.toString());
                    tracker.send(new HitBuilders.EventBuilder(category,aBuilder.toString()).build());
                    // After reporting and tracking, the sub item's own action parameters decide
                    // what runs.
                    Action.instance().doAction(myItem.getContext(), aBsi.createActionParams());
                }
            }
        });
    }
    
    private void undecorateImageView(ImageView iv){
        iv.setImageDrawable(myItem.getContext().getResources().getDrawable(R.drawable.ent_ad_default));
        iv.setTag(null);
        iv.setOnClickListener(null);
    }
}
