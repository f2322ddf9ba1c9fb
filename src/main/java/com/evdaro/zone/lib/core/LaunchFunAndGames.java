/*
 * Launcher activity that decides on each start which screen to open: an airplane-mode screen, a
 * warning dialog for unbranded devices, the privacy statement, a loading spinner while feed
 * content arrives, or the main content page. It also keeps a static, app-wide stack of page
 * activities that other screens push and pop through the static depth methods, and that clearDepth
 * finishes in bulk. onCreate forwards to onNewIntent, and onResume then calls dispatchPages. Feed
 * callbacks, dialog buttons and activity results all re-enter dispatchPages, so its instance flags
 * carry state between those calls.
 */
package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdaro.psdg.android.commons.PrivacyStatement;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.util.CoreZoneHelper;
import com.evdaro.zone.lib.util.Messaging;
import com.evdaro.zone.lib.util.ZoneDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implements the feed listener so content arriving or failing re-runs dispatch, and the dialog
 * listener so the retry dialog's buttons re-run dispatch or finish.
 */
public class LaunchFunAndGames extends Activity implements FeedUpdateListener, ZoneDialogFragment.ZoneDialogListener {

    private static Logger log = Logger.getLogger(LaunchFunAndGames.class);

    /**
     * Error text from a failed feed update or a thrown dispatch. While it is non-null, the next
     * dispatchPages skips the content check and shows the retry dialog, then resets it to null.
     */
    private String mLastErrorMsg = null;
    /**
     * Set true once the main page is started, so the next onResume finishes this activity instead
     * of dispatching again. Reset on every create and every non-exit new intent.
     */
    private boolean mPagesDispatched = false;
    /**
     * Set when this activity first opens the privacy page, so a later dispatch finding the
     * statement launched but not acknowledged exits instead of reopening it.
     */
    private boolean mPrivacyLaunched = false;
    /**
     * Set by onActivityResult for the airplane-mode request, so the onResume that follows skips
     * dispatch exactly once.
     */
    private boolean mResultHandled = false;
    /**
     * Counts dispatches that found no content. Dispatches 1 to 4 show the spinner; the fifth gives
     * up, shows the retry dialog and resets the count to 0.
     */
    private int mShowLoadingCount = 0;
    /**
     * Taken from the KILL_APP extra of an exit intent in onCreate; onDestroy then kills the whole
     * process.
     */
    private boolean mKillThisApp = false;

    private Prefs mPrefs;
    /**
     * Holds whichever dialog is on screen, either the progress spinner or the warning alert. Both
     * show paths dismiss the previous one first.
     */
    private AlertDialog mLoadingDialog = null;
    
    private Tracker mTracker;
    
    /**
     * Static, insertion-ordered stack shared across activities. Each entry is either an Activity
     * or a Map from page name to a list of activities. A Map is added only when none is present,
     * so the set holds at most one Map, which collects the lists for all page names.
     */
    private static LinkedHashSet<Object> sFunActivities = new LinkedHashSet<Object>();

    /**
     * Holds a reference to the class used to launch the FUN or CARE Zone
     * Activities.
     */
    private static Class<?> sLaunchZoneClass = LaunchFunAndGames.class;

    /**
     * @return the sLaunchZoneClass
     */
    public static Class<?> getLaunchZoneClass() {
        return sLaunchZoneClass;
    }

    /**
     * Pushes only PageActivity instances, and any other Activity is ignored. Named pages go into
     * the per-page lists; unnamed ones become direct entries that decreasePageDepth later removes
     * by identity.
     */
    public static void increasePageDepth(Activity act) {
        LinkedHashSet<Object> actStack = getFunOrCareActivityStack();
        if (act instanceof PageActivity) {
            String name = ((PageActivity) act).getPageName();
            if(Util.isNonEmptyString(name)) {
                // if activity has a name (as datatype Page) then add to the stack dedicated to the page
                addActivityForPageInStack((PageActivity)act);
            }else{
                // normal behavior
                actStack.add(act);
            }
        }
    }
    /**
     * Add the activity to a stack assigned to the related page. currently, checking for a Map instance in the act stack and then storing in the linkedList the related act
     * @param activity
     */
    public static void addActivityForPageInStack(PageActivity activity) {
        String name = activity.getPageName();
        LinkedHashSet<Object> actStack = getFunOrCareActivityStack();
        if(Util.isNonEmptyString(name)) {
            Map<String, List<Activity>> curpageMap = null;
            List<Activity> stack = null;
            /*
             * check if there is a page with an activity stack
             */
            for (Object object : actStack) {
                // curpageMap ends up as the last Map seen even when no key matches. A new page
                // name is therefore added to the existing Map rather than to a new one.
                if (object instanceof Map<?,?>) {
                    curpageMap = (Map) object;
                    if (curpageMap.containsKey(name)) {
                        stack = curpageMap.get(name);
                        break;
                    }
                }
            }
            
            if(stack == null) {
                /*
                 * create new stack and storage it into the page map
                 */
                stack = new ArrayList<Activity>();
                // A new Map joins the set only when none exists. It is appended at the end of the
                // insertion order, and that order matters for clearDepth(int, boolean), which
                // removes entries from the front.
                if(curpageMap == null) {
                    curpageMap = new HashMap<String, List<Activity>>();
                    actStack.add(curpageMap);
                }
                curpageMap.put(name, stack);
            }
            // Duplicates are kept: pushing the same activity twice stores it twice in the list.
            stack.add(activity);
        }
    }
    /**
     * Removes the most recently added activity from the stack of the given page.
     * 
     * @param name
     */
    protected static void cleanLastActivityForPageInStack(String name, Activity currentActivity) {
        // Pops by position rather than by identity: the last list entry is removed whatever
        // activity it is. An empty list or an unknown page name changes nothing.
        LinkedHashSet<Object> actStack = getFunOrCareActivityStack();
        if(Util.isNonEmptyString(name)) {
            Map<String, List<Activity>> curpageMap = null;
            /*
             * check if there is a page with an activity stack
             */
            for (Object object : actStack) {
                if (object instanceof Map<?,?>) {
                    curpageMap = (Map) object;
                    if(curpageMap.containsKey(name)) {
                        List<Activity> stack = curpageMap.get(name);
                        // Guards the empty list, where remove(size - 1) would throw
                        // IndexOutOfBoundsException.
                        if(stack.size() > 0) {
                            stack.remove(stack.size()-1);
                        }
                        break;
                    }
                }
            }
        }
    }
    
    public static void decreasePageDepth(Activity act) {
        LinkedHashSet<Object> actStack = getFunOrCareActivityStack();
        // Direct entries are removed by identity first. Only when that fails is the activity
        // looked up by its page name in the per-page lists.
        if(!actStack.remove(act)) {
            // maybe a paged activity, clean up the related stack
            if(act instanceof PageActivity) {
                String name = ((PageActivity)act).getPageName();
                Map<String, List<Activity>> curpageMap = null;
                /*
                 * check if there is a page with an activity stack
                 */
                for (Object object : actStack) {
                    if (object instanceof Map<?,?>) {
                        curpageMap = (Map) object;
                        if(curpageMap.containsKey(name)) {
                            List<Activity> stack = curpageMap.get(name);
                            // Removes the first occurrence only. The list stays in the Map under
                            // its name even when it becomes empty.
                            stack.remove(act);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishes every tracked activity front to back, including those in the per-page lists, then
     * empties the set. onNewIntent calls it, so each launch starts with an empty stack.
     */
    public static void clearDepth() {
        LinkedHashSet<Object> sActivities = getFunOrCareActivityStack();
        if(sActivities != null) {
            List<Activity> stack;
            for(Object act : sActivities) {
                if(act instanceof Activity) {
                    ((Activity)act).finish();
                }else{
                    // paged activities store in map
                    if(act instanceof Map<?,?>) {
                        Map<String, List<Activity>> page = (Map<String, List<Activity>>) act;
                        for (String key : page.keySet()) {
                            stack = page.get(key);
                            for (Activity activity : stack) {
                                activity.finish();    
                            }
                            // The lists and the Map are cleared as well as the set, so any code
                            // still holding them sees them empty.
                            stack.clear();
                        }
                        page.clear();
                    }
                }
            }
            sActivities.clear();
        }
    }
    
    /**
     * Finishes and drops the older half of the top-level entries, rounding down, and returns the
     * count removed. Example: 5 entries give 5*1/2 = 2 removed.
     */
    public static int clearHalfDepth() {
        return clearDepth(2, false);
    }

    /**
     * Keeps about one third of the entries. Example: 7 entries give 7*2/3 = 14/3 = 4 removed and 3
     * kept.
     */
    public static int clearTwoThirdsDepth() {
        return clearDepth(3, false);
    }

    /**
     * Utility method to clear a portion of the activity stack.
     * 
     * @param depthMod the stack is reduced to 1/depthMod of its size
     */
    private static int clearDepth(int depthMod, boolean clearLast) {
        
        int removeSize = 0;
        LinkedHashSet<Object> sActivities = getFunOrCareActivityStack();
        if(sActivities != null) {
            // With clearLast set and more than one entry, exactly one entry is removed. Because
            // the loop removes from the front, that entry is the oldest.
            if (clearLast && sActivities.size() > 1) {
                removeSize = 1;
            } else {
                // Integer division rounds the removal count down, so a lone entry is never
                // removed: 1*(2-1)/2 = 0. A Map entry counts as one, however many page activities
                // it holds.
                removeSize = (sActivities.size() * (depthMod - 1)) / depthMod;
            }
            List<Activity> stack;
            Iterator<Object> it = sActivities.iterator();
            int i = 0;
            while (it.hasNext()) {
                Object object = it.next();
                // Entries are taken from the head, the oldest pushed, and the loop breaks at the
                // first index not below removeSize.
                if (i < removeSize) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that calling remove on the set would raise during iteration.
                    it.remove();
                    if(object instanceof Activity) {
                        ((Activity)object).finish();
                    }else{
                        if(object instanceof Map<?,?>) {
                            Map<String, List<Activity>> page = (Map<String, List<Activity>>) object;
                            for (String key : page.keySet()) {
                                stack = page.get(key);
                                for (Activity activity : stack) {
                                    activity.finish();    
                                }
                                stack.clear();
                            }
                            page.clear();
                        }
                    }
                } else {
                    break;
                }
                i++;
            }
        }

        return removeSize;
    }

    /**
     * @return the size of sFunActivities
     */
    public static int getFunOrCareActivityStackSize() {
        // Counts top-level entries only, so all named-page activities together count as a single
        // entry.
        return ((getFunOrCareActivityStack() == null) ? 0 : getFunOrCareActivityStack().size());
    }

    /**
     * @return the sFunActivities
     */
    private static LinkedHashSet<Object> getFunOrCareActivityStack() {
        return sFunActivities;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        // Runs before super.onCreate, so the launch source from manifest metadata is already in
        // Params.
        initilizeLaunchSource();
        super.onCreate(icicle);
        Intent intent = getIntent();

        // An exit intent from exitFromApplication finishes at once, with no layout, prefs or
        // analytics. The kill flag is kept for onDestroy.
        if (intent.getBooleanExtra("com.evdaro.extra.EXIT_APPLICATION", false)) {
            mKillThisApp = intent.getBooleanExtra("com.evdaro.extra.KILL_APP", false);
            finish();
        } else {
            setPagesDispatched(false, "LaunchZone.onCreate()");
            log.debug(intent.toUri(0));

            setContentView(R.layout.launch_page);
            mPrefs = new Prefs(this);
            
            Zones zones = new Zones();

            // Saves the current version code as the launch version on every launch. dispatchPages
            // compares it with the version the content was fetched for.
            int thisLaunchVersion = Util.getVersionCode(this);
            int lastLaunchVersion = mPrefs.getLaunchVersion();

            log.debug("LaunchZone launch versions: this = " + thisLaunchVersion + ", last = "
                    + lastLaunchVersion);

            mPrefs.setLaunchVersion(thisLaunchVersion);
            
            // obtain tracker instance and send data
            ZoneApplication application = (ZoneApplication) getApplication();
            // Sends an app-open event and a screen view with custom dimension 1 set to the zone id
            // string.
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Screen~App Launch");
            mTracker.send(new HitBuilders.EventBuilder(getString(R.string.app_open), getString(R.string.funzone_title)).build());
            
            mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, getString(R.string.zone_id)).build());
            
            zones.onLaunch(this);
            
            // Calls onNewIntent directly, so first launch and relaunch share one path: clearing
            // the stack, showing the startup toast and writing the app-start report.
            this.onNewIntent(getIntent());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null) {
            intent = getIntent(); // if no intent is provided, use the default
                                  // intent
        }
        // Every new intent finishes all tracked activities before anything else, exit intents
        // included.
        clearDepth();
        super.onNewIntent(intent);

        if (intent.getBooleanExtra("com.evdaro.extra.EXIT_APPLICATION", false)) {
            finish();
        } else {
            // setIntent makes later getIntent calls in dispatchPages and launchMainPage see this
            // intent's extras.
            setIntent(intent); // Store away the new intent
            // Resetting the flag makes the next onResume dispatch again for the new intent.
            setPagesDispatched(false, "LaunchZone.onNewIntent()");

            log.debug("LaunchZone.onCreate(): firstLaunch=" + mPrefs.isFirstLaunch()
                    + "; isDbInitialized=" + mPrefs.isDbInitialized() + "; intent="
                    + intent.toUri(0) + "; action=" + intent.getAction());

            String launchMsg = intent.getStringExtra("startup_msg");
            if (Util.isNonEmptyString(launchMsg)) {
                
                Messaging.showToast(this, launchMsg);
            }

            String notificationType = intent.getStringExtra("com.evdaro.extra.NOTIFICATION_TYPE");
            log.debug("LaunchZone.onCreate(): notificationType [" + notificationType + "]");
            String source = intent.getStringExtra("com.evdaro.extra.source");
            // Source falls back from com.evdaro.extra.source to com.evdaro.zone.source to
            // "launcher", so every app-start report has a source.
            if (Util.isEmptyString(source)) {
                source = intent.getStringExtra("com.evdaro.zone.source");
                if (Util.isEmptyString(source)) {
                    source = "launcher";
                }
            }

            // Each create or new intent that is not an exit adds one app-start report with the
            // resolved source.
            ReportItem item = ReportItem.createAppStart(source, System.currentTimeMillis());
            ReportingDB.insert(this, item);
        }

    }

    /**
     * Reads the launch.source metadata of this activity's manifest entry into Params. If the
     * component is not found, the stack trace is printed and the launch source stays unset.
     */
    private void initilizeLaunchSource() {
        ActivityInfo ai;

        try {
            ai = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            String metaData = ai.metaData.getString("launch.source");
            Params.setLaunchSource(metaData);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // The branches are exclusive: a just-handled result consumes its flag, an undispatched
        // launch dispatches, and a resume after the main page was started finishes this launcher.
        if (mResultHandled) {
            mResultHandled = false;
        } else if (!mPagesDispatched) {
            dispatchPages();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Unregisters from feed updates and drops any dialog. On the next onResume, dispatch runs
        // again only if pages were not yet dispatched.
        FeedUpdateService.removeUpdateListener(this);
        dismissLoadingDialog();
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only an exit intent seen in onCreate sets this flag, so a normal finish never kills the
        // process.
        if (mKillThisApp) {
            log.debug("Killing process " + android.os.Process.myPid());
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * This is a convenience method which should be overridden in cases where
     * you want to have other launch page logic. This method will return false
     * if any of the following conditions are met:
     * <ul>
     * <li>The application is being run in debug mode</li>
     * <li>The content is resellerable and the resellers have not replaced the
     * Mobile Operator Codes</li>
     * </ul>
     * 
     * Otherwise this method returns true.
     * 
     * @return true if the app should override the default dispatch page
     *         functionality
     */
    protected boolean overrideDispatchPages() {
        boolean forceGeneric = true;
        boolean isDebugging = ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // && binds tighter than ||, so generic handling is skipped when the build is debuggable,
        // or when reseller support is on and operator codes are not generic. Example: a release
        // build with reseller support off returns true.
        if (isDebugging || mPrefs.isResellerSupported() && !mPrefs.isMobileOperatorCodesGeneric()) {
            forceGeneric = false;
        }

        return forceGeneric;
    }

    protected void dispatchPages() {
        Prefs prefs = new Prefs(this);
        
        // Airplane mode is checked first and reported. The result comes back to onActivityResult
        // under request 1234.
        if (Util.isAirplaneMode(this)) {
            ReportItem item = ReportItem.createAirplaneMode(System.currentTimeMillis());
            ReportingDB.insert(this, item);
            // base airplane functionality
            Intent intent = new Intent(this, AirplaneModeActivity.class);
            startActivityForResult(intent, 1234);
        } else {
            // When overridden, at most a warning dialog appears. No page is started and
            // mPagesDispatched stays false.
            if (overrideDispatchPages()) {
                log.debug("LaunchZone-dispatchPages(): Overriding page launch");
                this.handleUnBrandedDevice(prefs);
            } else {
                
                PrivacyStatement statement = PrivacyStatement.instance();
                // Without the agoop statement acknowledged the service should
                // not be
                // running
                if (statement.isAcknowledged() && statement.isAgoopStatementLaunched()) {
                    try {
                        boolean showErrorMsg = false;

                        // A pending error skips the content check and goes straight to the retry
                        // dialog.
                        if (null == mLastErrorMsg) {
                            // Registers before checking content, so an update that completes
                            // meanwhile calls onFeedUpdate, which dismisses the spinner and
                            // dispatches again.
                            FeedUpdateService.addUpdateListener(this);
                            // First check if content is already available
                            Content content = CoreZone.getContent(this);
                            if (null == content) {
                                mShowLoadingCount++;

                                if (mShowLoadingCount < 5) {
                                    this.showLoadingDialog();
                                } else {
                                    FeedUpdateService.removeUpdateListener(this);
                                    mLastErrorMsg = getString(R.string.launchzone_retry_message);
                                    showErrorMsg = true;
                                    mShowLoadingCount = 0;
                                }
                            } else {
                                // Content exists but was fetched for an older app version. The
                                // update service is started, while the existing content is shown
                                // at once.
                                if (prefs.getLaunchVersion() > prefs.getLastAppVersionForContent()) {
                                    FeedUpdateService.startUpdateService(this, true);
                                }
                                FeedUpdateService.removeUpdateListener(this);
                                this.dismissLoadingDialog();
                                launchMainPage(getIntent());
                                // Marked after starting the page, so the onResume that follows a
                                // return from it finishes this activity.
                                this.setPagesDispatched(true, "LaunchZone.dispatchPages()");
                            }
                        } else {
                            showErrorMsg = true;
                        }

                        if (showErrorMsg) {
                            this.dismissLoadingDialog();
                            String msg = getString(R.string.content_update_error);
                            // Details are appended only when prefs allow. Either way mLastErrorMsg
                            // is cleared, so Try again re-checks content instead of showing this
                            // dialog again.
                            if (prefs.showErrorDetails()) {
                                msg = msg + " " + mLastErrorMsg;
                            }
                            mLastErrorMsg = null;
                            ZoneDialogFragment mDialogFragment = ZoneDialogFragment.newInstance(
                                    R.string.content_update_error_title, msg,
                                    R.string.button_try_again, -1, R.string.button_exit, this);
                            // Not cancelable, so the user must pick Try again
                            // (onDialogPositiveClick, which dispatches again) or Exit
                            // (onDialogNegativeClick, which finishes).
                            mDialogFragment.setCancelable(false);
                            mDialogFragment.show(getFragmentManager(), "content_update_error");
                        }
                    } catch (Throwable t) {
                        // Any throwable becomes mLastErrorMsg, so the recursive call below takes
                        // the error branch and shows the retry dialog instead of repeating the
                        // content check. Error details are logged only when prefs allow.
                        mLastErrorMsg = getString(R.string.content_update_error);
                        if (prefs.showErrorDetails()) {
                            mLastErrorMsg += " ";
                            mLastErrorMsg += t.toString();
                            log.error("dispatch page error", t);
                        }
                        this.dispatchPages(); // a recursive call to retrydialog
                                              // in showErrorMsg
                    }
                } else {
                    // check if we have the same version of needed content
                    if (prefs.getLaunchVersion() > prefs.getLastAppVersionForContent()) {
                        FeedUpdateService.addUpdateListener(this);
                        // we are updated, but we need to run the agoop service
                        // because we have not the content yet
                        FeedUpdateService.startUpdateService(this, true);
                        this.showLoadingDialog();
                    } else {
                        // The privacy page was already opened by this activity, and the agoop
                        // statement is launched but not acknowledged, so the app exits.
                        if (mPrivacyLaunched && statement.isAgoopStatementLaunched()) {
                            this.finish();
                            // Starts this launcher class again with the exit extra, which finishes
                            // it and clears the depth stack.
                            this.exitFromApplication(this);
                        } else {
                            // Set before starting the page, so the next dispatch takes the exit
                            // branch above if the statement is still unacknowledged.
                            mPrivacyLaunched = true;
                            PrivacyStatement.initialize(this, true);
                            // no need to pass data to a Play page, null should
                            // be fine
                            Params params = new Params("privacy_policy_fun", null, null,
                                    null, null);
                            try {
                                Intent intent = com.evdaro.zone.lib.core.action.Action.instance()
                                        .createIntent(this, params);
                                // Together these flags open the privacy page as the root of a new,
                                // cleared task, which removes this launcher as well.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                // The requested content page and, for notification launches, the
                                // notification uri and action are copied onto the privacy intent.
                                // Other launches are tagged funStart as their source.
                                if (this.getIntent() != null
                                        && this.getIntent().getStringExtra(
                                                "com.evdaro.extra.CONTENT_PAGE") != null) {
                                    intent.putExtra("com.evdaro.extra.CONTENT_PAGE", this.getIntent()
                                            .getStringExtra("com.evdaro.extra.CONTENT_PAGE"));
                                }
                                if ("notification".equals(this.getIntent()
                                        .getStringExtra("com.evdaro.extra.source"))) {
                                    intent.putExtra("com.evdaro.extra.source",
                                            "notification");
                                    intent.putExtra("com.evdaro.extra.notification.uri", this.getIntent()
                                            .getStringExtra("com.evdaro.extra.notification.uri"));
                                    intent.putExtra("com.evdaro.extra.notification.action", this.getIntent()
                                            .getStringExtra("com.evdaro.extra.notification.action"));
                                } else {
                                    intent.putExtra("com.evdaro.extra.source", "funStart");
                                }
                                startActivity(intent);
                            } catch (Throwable t) {
                                Messaging.showToast(this, R.string.privacy_policy_error);
                                log.error("dispatch privacy policy error", t);
                                // Marking the statement as acknowledged and launched after a
                                // failure keeps the recursive call below from opening the privacy
                                // page again.
                                statement.setPrivacyStatementAcknowledged(true);
                                statement.setAgoopStatementLaunched(true);
                                // a recursive call, but since we set the flag to
                                // true
                                // we shouldn't end in a infinite loop
                                this.dispatchPages();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With the default overrideDispatchPages, reseller support is off or codes are generic by the
     * time this runs. Example: reseller support on, generic codes and MVNO verified gives the MVNO
     * warning; not verified gives the operator warning.
     */
    private void handleUnBrandedDevice(Prefs prefs) {
        /** If this is a generic app then make sure the operator codes are not reseller specific **/
        if (
        		// 1st case: generic app and not MVNO validation
        		(prefs.isMobileOperatorCodesGeneric() && !prefs.isMVNOVerified()) || 
        		// 2nd case: not resellers supported
        		!prefs.isResellerSupported()) {
                this.showZoneWarningDialog(R.string.mobile_zone_error_title,
                        R.string.mobile_operator_error_msg);
        } else {
        		// 3rd case: MVNO verification
        		if(prefs.isMVNOVerified()) {
        			    this.showZoneWarningDialog(R.string.mobile_zone_error_title,
                        R.string.mvno_error_msg);
        		}
        }
    }

    /**
     * Launch the activity defined byt the current content.
     * 
     * @param intent
     */
    private void launchMainPage(Intent intent) {
        // The page comes from the CONTENT_PAGE extra of getIntent(), falling back to the content's
        // main page or funStart. The intent argument supplies the source, the notification id and
        // the extras to forward.
        Params params = null;
        Content content = CoreZone.getContent(this);
        Notification info = null;

        String page = getIntent().getStringExtra("com.evdaro.extra.CONTENT_PAGE");
        if (Util.isEmptyString(page)) {
            if (content == null) {
                page = "funStart";
            } else {
                page = content.getMainPage();
            }
        }

        // Clears any posted notifications on every main-page launch.
        Notifier.clearNotifications(this);

        if ("notification".equals(intent.getStringExtra("com.evdaro.extra.source"))) {
            log.info("Launching from notification");
            String id = intent.getStringExtra("com.evdaro.extra.NOTIFICATION_ID");
            // See if the notification event should be launched immediately
            if (null != id && null != content && null != content.getNotifications()) {

                // Looks up the notification by id among the current content's notifications. info
                // stays null when the id, the content or the list is missing, or when no id
                // matches.
                for (Notification notification : content.getNotifications()) {
                    if (notification.getId().equals(id)) {
                        info = notification;
                        break;
                    }
                }
            }

            Bundle payload = new Bundle();

            if (info != null) {
                payload.putString("com.evdaro.extra.source", "notification");
                // Page actions receive only the destination part of a pipe-separated extra; other
                // actions receive the extra unchanged.
                params = new Params(info.getAction(), info.getUri(), "page".equals(info.getAction()) ? processParamsExtra(info.getExtra()) : info.getExtra(),
                        null, payload);
                // The action runs right away, and the try block only decides which report to
                // store.
                boolean successfulAction = Action.instance().doAction(this, params);
                try {
                    Page notificationPage = content.getPage(info.getUri());
                    String action = info.getAction();
                    // A missing page counts as failure, except for web actions. On success params
                    // and info are nulled, so nothing more starts below. On failure the same
                    // params go through createIntent again, with an added click report.
                    if ((notificationPage == null && !action.equals("web"))
                            || !successfulAction) {
                        ReportingDB.insert(this,
                                ReportItem.createItemClickedError(info, 0, System.currentTimeMillis()));
                    } else {
                        ReportingDB.insert(this,
                                ReportItem.createItemClicked(info, 0, System.currentTimeMillis()));
                        ContentDB.addToView(this, info, System.currentTimeMillis());
                        params = null; // the action was already performed, no
                                       // need to do another one
                        info = null;
                    }
                } catch (Exception e) {
                    log.error("Error storing notification to invoke:", e);
                }
            } else {
                // With no matching notification, this falls back to the page named notification
                // with the FUN category as its extra. It builds a Notification with id
                // notification so the click is still reported.
                params = new Params("page", "notification",
                        CoreZoneHelper.FUN_CATEGORY.FUN.name(), null, null);
                info = constructNotification(params); 
            }
        } else {
            // With an empty page name, nothing is started here.
            if (page.length() > 0) {
                params = new Params("page", page, null, null, null);
            }
        }

        if (params != null) {
            try {
                Intent newIntent = Action.instance().createIntent(this, params);
                if (newIntent != null) {
                    if (intent != null) {
                        if (!"web".equals(params.getAction())) {
                            // passing intents to web action won't work.
                            newIntent.putExtras(intent);
                        }
                    }
                    // Adds the page extra for page actions, reduced to its destination part when
                    // it contains a pipe.
                    addExtraIfPageAction(newIntent, params);
                    // Request 2345 makes onActivityResult finish this launcher when the page
                    // returns.
                    startActivityForResult(newIntent, 2345);

                    if (info != null) {
                        reportAdditionalNotificationClick(info);
                    }
                }
            } catch (Exception e) {
                // Any failure while creating or starting the intent shows an error and finishes
                // this launcher.
                Messaging.showError(this, R.string.dispatch_error);
                finish();
                log.error("dispatch error", e);
            }
        }
    }

    private void addExtraIfPageAction(Intent newIntent, Params params) {
        if("page".equals(params.getAction())) {
            if (null != params.getExtra()) {
                newIntent.putExtra("com.evdaro.extra.PAGE_EXTRA", processParamsExtra(params.getExtra()));
            }
        }
    }

    /**
     * Example: a|b|c gives b. A null extra, or one without a pipe, is returned unchanged.
     */
    private String processParamsExtra(String extra) {
        if(extra != null && extra.contains("|")) {
            String[] splitedTokens = TextUtils.split(extra, "\\|");// we need to escape the pipe here
            /*
             * index 1 holds the destination page
             */
            extra = splitedTokens[1];
        }
        return extra;
    }

    /**
     * Stores one more item-clicked report with position 0 and the current time.
     */
    private void reportAdditionalNotificationClick(Notification info) {
        ReportItem reportItem = ReportItem.createItemClicked(info, 0, System.currentTimeMillis());
        ReportingDB.insert(this, reportItem);
    }

    private Notification constructNotification(Params params) {
        return constructNotification(params, null);
    }

    /**
     * Builds a Notification from the action, uri and extra of params, with 0L and nulls elsewhere.
     * Since these overloads are private and only the one-argument form is called, the id here is
     * always notification.
     */
    private Notification constructNotification(Params params, String id) {
        Notification info;
        if(id != null) {
            info = new Notification(id,
                null, null, null, null, params.getAction(), params.getUri(), params.getExtra(), 0L,
                null);
        }else{
            info = new Notification("notification",
                null, null, null, null, params.getAction(), params.getUri(), params.getExtra(), 0L,
                null);
        }
        return info;
    }

    /**
     * @param pagesDispatched the pagesDispatched to set
     */
    protected void setPagesDispatched(boolean pagesDispatched, String from) {
        log.debug("setPagesDispatch(" + pagesDispatched + "," + from + ")");
        // Only the flag changes; the from text appears only in the debug log.
        mPagesDispatched = pagesDispatched;
    }

    public String getMainPage() {
        return "funStart";
    }

    /**
     * Up and the right nav drawer both just finish the given activity. Neither touches the depth
     * stack.
     */
    public static void handleUpArrow(Activity activity) {
        activity.finish();        
    }
    
    public static void handleRightNavDrawer(Activity activity) {
    	activity.finish();    	
    }
 
    /**
     * Starts the launcher class with CLEAR_TOP and the exit extra, so the launcher finishes in
     * onCreate or onNewIntent. When it is created fresh, killApp true also makes onDestroy kill
     * the process.
     */
    public static void exitFromApplication(Context context, boolean killApp) {
        Intent i = new Intent(context, sLaunchZoneClass);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("com.evdaro.extra.EXIT_APPLICATION", true);
        i.putExtra("com.evdaro.extra.KILL_APP", killApp);
        context.startActivity(i);
    }

    public static void exitFromApplication(Context context) {
        exitFromApplication(context, false);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.debug("################################## LaunchZone.onActivityResult("
                + requestCode + ", " + resultCode + ", " + (data != null ? data.toUri(0) : "null")
                + ") ##################################");

        switch (requestCode) {
            case 1234:
                // A cancelled airplane-mode screen ends the launch; any other result tries
                // dispatch again. Either way the onResume that follows leaves dispatch alone.
                mResultHandled = true;
                if (resultCode == RESULT_CANCELED) {
                    log.error("Airplane mode result was canceled: (" + requestCode + ")");
                    finish();
                } else {
                    log.error("Airplane mode result was NOT canceled: (" + requestCode + ")");
                    dispatchPages();
                }
                break;

            case 2345:
                // maybe it is a safe-assumption to always call finish() from here
                // we need to check it to avoid showing an out-of-content empty splash screen
                finish();
                break;

            // Any other request code also finishes this launcher.
            default:
                finish();
                break;
        }
    }

    /**
     * Replaces any dialog on screen with a non-cancelable spinner. dispatchPages calls it for each
     * of the first four dispatches that find no content.
     */
    protected void showLoadingDialog() {
        
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        ProgressDialog dialog = new ProgressDialog(this, R.style.Refresh_Spinner);
        mLoadingDialog = dialog;
        dialog.setMessage(getText(R.string.dialog_loading));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Clears the field even when the dialog was already hidden, so repeated calls do nothing.
     */
    protected void dismissLoadingDialog() {
        if (null != mLoadingDialog) {
            if (mLoadingDialog.isShowing())
                mLoadingDialog.dismiss();

            mLoadingDialog = null;
        }
    }

    /**
     * Reuses mLoadingDialog for the alert, so onPause dismisses it too. Its only button finishes
     * this activity.
     */
    protected void showZoneWarningDialog(int titleId, int msgId) {

        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        mLoadingDialog = new AlertDialog.Builder(this).create();
        mLoadingDialog.setTitle(getString(titleId));
        mLoadingDialog.setMessage(getString(msgId));
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setIcon(R.drawable.ic_launcher_app);
        mLoadingDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_exit),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        mLoadingDialog.show();
    }

    /**
     * Checks whether the given service is running on the device
     * 
     * @param clazz
     *            Service class to check if running
     * @return true if the service is running
     */
    public boolean isServiceRunning(Class<? extends Service> clazz) {
        // Compares fully qualified class names against each running service, and the
        // Integer.MAX_VALUE limit asks for every entry.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (clazz.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.evdaro.zone.lib.core.FeedUpdateListener#onFeedUpdate(boolean, int)
     */
    @Override
    public void onFeedUpdate(boolean hasNewContent, int versionCode) {
        // Any feed completion re-runs dispatch, and the content check in dispatchPages decides
        // what happens next.
        this.dismissLoadingDialog();
        this.dispatchPages();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.evdaro.zone.lib.core.FeedUpdateListener#onFeedUpdateError(boolean,
     * int, java.lang.String)
     */
    @Override
    public boolean onFeedUpdateError(boolean hasNewContent, int versionCode, String errorMsg) {
        // Storing the message first makes the re-run dispatch show the retry dialog. hasNewContent
        // is returned unchanged.
        this.mLastErrorMsg = errorMsg;
        this.dismissLoadingDialog();
        this.dispatchPages();
        return hasNewContent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.evdaro.zone.lib.util.ZoneDialogFragment.ZoneDialogListener#onDialogPositiveClick
     * (android.content.DialogInterface)
     */
    @Override
    public void onDialogPositiveClick(DialogInterface dialog) {
        // On Try again, mLastErrorMsg is already null, so dispatch re-checks content and the
        // no-content counter continues from its current value.
        dialog.dismiss();
        this.dismissLoadingDialog();
        this.dispatchPages();

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.evdaro.zone.lib.util.ZoneDialogFragment.ZoneDialogListener#onDialogNeutralClick
     * (android.content.DialogInterface)
     */
    @Override
    public void onDialogNeutralClick(DialogInterface dialog) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.evdaro.zone.lib.util.ZoneDialogFragment.ZoneDialogListener#onDialogNegativeClick
     * (android.content.DialogInterface)
     */
    @Override
    public void onDialogNegativeClick(DialogInterface dialog) {
        // On Exit, the launcher finishes without dispatching.
        finish();
    }
}
