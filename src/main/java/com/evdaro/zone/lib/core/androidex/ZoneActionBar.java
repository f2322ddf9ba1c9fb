/*
 * Wraps an Activity's platform ActionBar in a custom view and switches it between two modes: a
 * care mode with a title or home logo, a navigation icon and a diagnostics drawer icon, and a fun
 * mode with its own title container, background and notification-count icon. The constructor
 * inflates the custom view and caches its child views. setActionBarTitle then chooses the mode
 * from the fromCare flag and whether a title was given, and records isHomePage for later icon
 * updates. The drawer-alert flag is static, so every instance shares it and a new bar picks up an
 * alert raised on an earlier screen.
 */
package com.evdaro.zone.lib.core.androidex;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.FunZoneMainActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.util.CoreZoneHelper;
import com.evdaro.zone.lib.util.Utils;
import com.evdaro.zone.lib.util.ZoneUtils;

import java.lang.reflect.Field;

import org.apache.log4j.Logger;

public class ZoneActionBar {

    private static Logger sLog = Logger.getLogger(ZoneActionBar.class);

    private final ActionBar mActionBar;
    private ImageView mNotificationIcon, mRightNavDrawerIcon;
    private ImageView mZoneTitleLogo;
    private TextView mZoneTitle;
    private LogoClickListener mLogoClickListener;
    protected final Activity mActivity;
    private View mBottomBar;
    /**
     * Static, so the alert state outlives a single Activity and is read by customizeForHomePage
     * and customizeForSecondaryPage of any later instance.
     */
    private static boolean mDrawerMenuAlert = false;
    /**
     * Holds the value mDrawerMenuAlert had before the latest setDrawerMenuAlert call.
     */
    private static boolean mDrawerMenuAlertPrevVal = false;
    /**
     * Set to true when setActionBarTitle runs in care mode with a null or empty title; it decides
     * which icon set setDrawerMenuAlert, setAlertForActionBar and setRightNavDrawerIcon use.
     */
    private boolean isHomePage = false;

   private static final String PREFS_NAME = "zone_action_bar_pref";
  
    private ImageView mRightFunzoneNoti;
    private TextView mFunTitle;
    /**
     * Defaults to care mode; chooses which title container, icons and background setActionBarTitle
     * applies and which title view getActionBarTitle reads.
     */
    private boolean mFromCare = true;
    /**
     * Upper bound for the image level of the fun notification icon in updateNotificationsAlert.
     */
    private static int MAX_NOTIFICATION_ALERTS  =  9;

   

    /**
     * Attached to the fun notification icon only on FunZoneMainActivity; opens the notification
     * page in the FUN category through Action and records a click report.
     */
    private final View.OnClickListener mFunZoneNotiListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            Params param = new Params("page", "notification", CoreZoneHelper.FUN_CATEGORY.FUN.name(), null, null);
            Action.instance().doAction(mActivity, param);
            ZoneUtils.setZoneReporting(mActivity, 2, "FZ : NOT :", "click", "notification");
        }
    };

    public ZoneActionBar(final Activity activity) {
        this(activity, true);
    }

    /**
     * The Activity must already have an ActionBar, because initActionBar uses it straight away.
     */
    public ZoneActionBar(final Activity activity, final boolean fromCare) {
        mFromCare = fromCare;
        mActivity = activity;
        mActionBar = activity.getActionBar();
        initActionBar();
        
    }

   /**
    * Within setActionBarTitle, care mode calls this first, and the home or secondary customization
    * then replaces the background, so the transparent drawable does not survive that call.
    */
   public void setBackgroundTransparent(){
        if (mActionBar != null  && mActivity != null ) {
            mActionBar.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.transparent));
            
        }
    } 

    private void initActionBar() {

        // Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false; any
        // exception, such as the field not existing on the running platform, is printed and setup
        // continues.
        try {
            ViewConfiguration config = ViewConfiguration.get(mActivity);
            final Field menuKey = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKey != null) {
                menuKey.setAccessible(true);
                menuKey.setBoolean(config, false);
            }

        }
        catch (final Exception e) {
            e.printStackTrace();
        }

        // The custom layout must contain every id looked up below; a missing view leaves a null
        // field, and later calls on it will throw.
        mActionBar.setCustomView(R.layout.action_bar_customview);

        // DISPLAY_SHOW_CUSTOM alone replaces all other display option flags, so only the custom
        // view is shown.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        mNotificationIcon = (ImageView)mActionBar.getCustomView().findViewById(R.id.imv_navigation_icon);
        mZoneTitleLogo = (ImageView)mActionBar.getCustomView().findViewById(R.id.imv_zone_title);
        mZoneTitle = (TextView)mActionBar.getCustomView().findViewById(R.id.actionbar_title);

         mRightNavDrawerIcon = (ImageView)mActionBar.getCustomView().findViewById(R.id.imv_diagnostic);
         mBottomBar = mActionBar.getCustomView().findViewById(R.id.view_actionbar_bottom_bar);
            mRightFunzoneNoti = (ImageView)mActionBar.getCustomView().findViewById(R.id.funzone_imv_noti);
            mFunTitle = (TextView)mActionBar.getCustomView().findViewById(R.id.funzone_actionbar_title);
             
                mNotificationIcon.setContentDescription(mActivity.getResources().getString(R.string.nav_icon_content_desc));
                
                mRightNavDrawerIcon.setContentDescription(mActivity.getResources().getString(R.string.nav_diag_drawer_desc));
                
            // Read after the reflective change above, so the padding follows whatever
            // hasPermanentMenuKey reports at this point.
            final ViewConfiguration logoConfiguration = ViewConfiguration.get(mActivity.getApplicationContext());
            if (logoConfiguration.hasPermanentMenuKey()) {
                // leave room on the right of the logo (48dp)
                final float width_of_menu_key_in_center = 48.0f * mActivity.getResources().getDisplayMetrics().density;

                // 48dp converted to pixels: at density 2.0 this is 96 px of right padding; the
                // cast drops fractions, so density 1.3 gives 62.4, which becomes 62.
                mZoneTitleLogo.setPadding(0, 0, (int)width_of_menu_key_in_center, 0);
            }
            else {
                // make sure to reset the logo

                mZoneTitleLogo.setPadding(0, 0, 0, 0);

            }
    }

    /**
     * Shows or hides the diagnostics icon and the bottom bar together; when enabled, the
     * background is first made transparent.
     */
    private void enableCareActionBar(final boolean enable){
          mRightNavDrawerIcon.setVisibility(enable?View.VISIBLE: View.GONE);
            mBottomBar.setVisibility(enable?View.VISIBLE: View.GONE);
            if (enable){
             setBackgroundTransparent();
            }
    }
    /**
     * When enabled, shows the notification icon and sets the fun icon and background; when
     * disabled, only the notification icon is hidden and the icon and background are left as they
     * were.
     */
    private void enableFunActionBar(final boolean enable){
         mRightFunzoneNoti.setVisibility(enable?View.VISIBLE: View.GONE);
            if (enable){            
         mActionBar.setIcon(mActivity.getResources().getDrawable(R.drawable.ic_fun_and_games));
                final Drawable actionbarBg = mActivity.getResources().getDrawable( R.drawable.bkg_funzone_action_bar);
                mActionBar.setBackgroundDrawable(actionbarBg);
            }
    }

    protected ActionBar getActionBar() {
        return mActionBar;
    }

    /**
     * With notifications off, both the navigation and diagnostics icons become invisible. With
     * them on, a null listener is only logged, and the icon gets a click handler that does
     * nothing.
     */
    public void setActionBarAttributes(final String actionBarTitle, final boolean isNotificationNeeded,
            final LogoClickListener listener) {
        setActionBarTitle(actionBarTitle);
        if (!isNotificationNeeded) {
            disableNotificationIcon();
        }
        else {
            if (listener == null) {
                sLog.warn("Enabled the notification icon without listener...FIX IT");
            }
            setLogoClickListener(listener);
        }
    }

    /**
     * Each call reapplies the whole mode: title containers, care and fun parts, then the
     * title-dependent customization. The order matters because the home and secondary
     * customizations overwrite the background that enableCareActionBar sets.
     */
    public void setActionBarTitle(final String actionBarTitle) {
       
       sLog.info("is it from care zone"+mFromCare);
     
        switchToFunCareTitleContainer(mFromCare);
        enableCareActionBar(mFromCare);
        enableFunActionBar(!mFromCare);
        if (mFromCare) {
            if (actionBarTitle != null && !actionBarTitle.isEmpty()) {
                isHomePage = false;
                customizeForSecondaryPage(actionBarTitle);
            }
            else {
                isHomePage = true;
                customizeForHomePage();
            }
        }
        else {
            HanldleFunCustomization(actionBarTitle);
        }

    }
    /**
     * Only acts on a secondary page with no notification, resetting the navigation icon to the
     * plain standard image; on the home page, or when there is a notification, the icon is left as
     * it is.
     */
    public void setAlertForActionBar(final boolean hasNotification){
        if(!isHomePage){
            if(!hasNotification){
                mNotificationIcon.setImageResource(R.drawable.action_bar_standard_navigation);
            }
        }
     }

    
    /**
     * Clears the bar background drawable and picks the home navigation image according to the
     * shared alert flag.
     */
    private void customizeForHomePage() {
            mZoneTitleLogo.setVisibility(View.VISIBLE);
            mZoneTitleLogo.setImageResource(R.drawable.home_action_logo);
            mZoneTitle.setVisibility(View.GONE);
            mActionBar.setBackgroundDrawable(null);
            if (mDrawerMenuAlert) {
                mNotificationIcon.setImageResource(R.drawable.action_bar_home_alert_notification);
            }
            else {
                mNotificationIcon.setImageResource(R.drawable.action_bar_home_navigation);
            }

          setRightNavDrawerIcon();
          mBottomBar.setBackgroundColor(mActivity.getResources().getColor(R.color.action_home_bar_color)); 
            
    }

    /**
     * Depends on isHomePage having been set before it runs, as setActionBarTitle does.
     */
    private void setRightNavDrawerIcon(){
        if(isHomePage){
             mRightNavDrawerIcon.setImageResource(R.drawable.action_bar_home_diagnostics);
        }else{
        mRightNavDrawerIcon.setImageResource(R.drawable.action_bar_standard_diagnostics);
        }
    }

    /**
     * Updates the shared alert flag, so bars built later see it, and redraws the navigation icon
     * at once, using the icon set that matches this instance's isHomePage.
     */
    public void setDrawerMenuAlert(final boolean status, final boolean isHome) {
        
        mDrawerMenuAlertPrevVal = mDrawerMenuAlert;
        mDrawerMenuAlert = status;
        if (isHomePage) {
            if (status) {
                mNotificationIcon.setImageResource(R.drawable.action_bar_home_alert_notification);
            } else {
                mNotificationIcon.setImageResource(R.drawable.action_bar_home_navigation);
            }
        } else{
            if (status){
                    mNotificationIcon.setImageResource(R.drawable.action_bar_standard_navigation_alert);
                }else{
                    mNotificationIcon.setImageResource(R.drawable.action_bar_standard_navigation);
                }
            }      
    }
    
     /**
      * Forces the home navigation image whatever the page type or alert flag; the alert flag
      * itself is not changed.
      */
     public void setDrawerMenuNotificationIcon() {
        
        mNotificationIcon.setImageResource(R.drawable.action_bar_home_navigation);

    }

    public boolean getDrawerMenuAlert() {
        return mDrawerMenuAlert;
    }

    /**
     * Sets the title text and a solid background color; the logo image is changed, but its
     * visibility is left as it was.
     */
    private void customizeForSecondaryPage(final String actionBarTitle) {          
            mZoneTitle.setVisibility(View.VISIBLE);
            mZoneTitle.setText(actionBarTitle);
            mZoneTitleLogo.setImageResource(R.drawable.and_ic_sprint_fin);
            mActionBar.setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(
                    R.color.action_bar_background_color)));

            setRightNavDrawerIcon();
            if (mDrawerMenuAlert) {
                mNotificationIcon.setImageResource(R.drawable.action_bar_standard_navigation_alert);
            }
            else {
                mNotificationIcon.setImageResource(R.drawable.action_bar_standard_navigation);
            }
            mBottomBar.setBackgroundColor(mActivity.getResources().getColor(R.color.action_standard_bar_color)); 
         
    }

    /**
     * Reads the title view of the current mode; returns an empty string when that view was not
     * found in the layout.
     */
    public final String getActionBarTitle() {
        if (mFromCare){
            if (mZoneTitle != null) {
                return mZoneTitle.getText().toString();
            }
            
        }else{
            if ( mFunTitle!= null) {
                return mFunTitle.getText().toString();
            }
            
         }
        return "";
        
    }

    /**
     * Uses INVISIBLE rather than GONE, so the icons keep their space, and detaches the click
     * handler; setLogoClickListener re-attaches a handler but does not make the icon visible
     * again.
     */
    public void disableNotificationIcon() {
        mNotificationIcon.setVisibility(View.INVISIBLE);
        mNotificationIcon.setOnClickListener(null);
         mRightNavDrawerIcon.setVisibility(View.INVISIBLE);

    }

    /**
     * The wrapper reads mLogoClickListener at click time, so a later call replaces the target, and
     * a null listener turns clicks into no-ops.
     */
    public void setLogoClickListener(final LogoClickListener listener) {
        mLogoClickListener = listener;
        mNotificationIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (mLogoClickListener != null) {
                    mLogoClickListener.onActionBarLogoClick(view);
                }
            }
        });
    }

    public interface LogoClickListener {
        public void onActionBarLogoClick(View view);
    }

    // Menu methods
    public void onCreateOptionsMenu(final Menu menu) {
        onCreateOptionsMenu(R.menu.main_menu, menu);
    }

    /**
     * Inflates the given menu resource with the Activity's inflater; the items are added to
     * whatever the menu already holds.
     */
    public void onCreateOptionsMenu(final int menuId, final Menu menu) {
        final MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(menuId, menu);

    }

    /**
     * Always returns true so that the menu is shown; the menu itself is not changed.
     */
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        sLog.debug("Menu item: title=" + item.getTitle() + ", id=" + item.getItemId());

        // No item ids are handled: every item is logged as unknown, and false is returned so the
        // Activity can handle the selection itself.
        switch (item.getItemId()) {
        default:
            sLog.error("Unknown menu item: title='" + item.getTitle() + "', id=" + item.getItemId());
        }

        return false;
    }
    public void updateNotificationsAlert(){
        // The count is fetched on each call; the icon is only touched when Utils.checkIsFun() is
        // true and the fun icon exists.
        int unviewdCount = CoreZone.getUnviewedNotificationsCount(mActivity);
        sLog.info("unviewdCount is "+unviewdCount);
        if (Utils.checkIsFun()){
            if(mRightFunzoneNoti != null){
                // Level is capped at MAX_NOTIFICATION_ALERTS: 3 unviewed gives level 3, and 14
                // gives level 9.
                mRightFunzoneNoti.setImageLevel(Math.min(unviewdCount, MAX_NOTIFICATION_ALERTS ));
                // The content description tells accessibility services whether any notifications
                // are waiting.
                if(unviewdCount>0){
                    mRightFunzoneNoti.setContentDescription(mActivity.getResources().getString(R.string.nav_fun_notification_avail_desc));
                }else{
                    mRightFunzoneNoti.setContentDescription(mActivity.getResources().getString(R.string.nav_notification_desc2));
                }
            }
        }
    
    }
    
    /**
     * A null title becomes an empty string. Outside FunZoneMainActivity, the notification icon and
     * fun title image are hidden and the title text is set. On FunZoneMainActivity, the
     * notification icon is shown with its click handler, and the title text is left unchanged.
     */
    private void HanldleFunCustomization(final String actionBarTitle){
        final CharSequence text = actionBarTitle == null ? "" : actionBarTitle;
        mNotificationIcon.setImageResource(R.drawable.action_bar_home_navigation);
        if (!(mActivity instanceof FunZoneMainActivity)) {
            mRightFunzoneNoti.setVisibility(View.GONE);
            mRightFunzoneNoti.setOnClickListener(null);
            mFunTitle.setText(text);
            mActionBar.getCustomView().findViewById(R.id.imv_funzone_title).setVisibility(View.GONE);
            
        } else{
            mRightFunzoneNoti.setVisibility(View.VISIBLE);
            mRightFunzoneNoti.setOnClickListener(mFunZoneNotiListener);
            
          }
         // On the two named main pages, the fun title gets 40dp of left padding, for example 120
         // px at density 3.0; other pages keep their existing padding.
         if(mActivity instanceof PageActivity){
             if("zone_games_main".equals(((PageActivity)mActivity).getPageId()) || "zone_dis_main".equals(((PageActivity)mActivity).getPageId())){
            float density = mActivity.getResources().getDisplayMetrics().density;
            mFunTitle.setPadding((int)(40.0f*density), 0 , 0 , 0);
             }
         }
        
    
    }
    /**
     * Exactly one of the two title containers is visible at a time.
     */
    private void switchToFunCareTitleContainer(final boolean careTitle){
         mActionBar.getCustomView().findViewById(R.id.title_container_care).setVisibility(careTitle? View.VISIBLE: View.GONE);
         mActionBar.getCustomView().findViewById(R.id.title_container_funzone).setVisibility(careTitle? View.GONE: View.VISIBLE);
        
    }
    

}
