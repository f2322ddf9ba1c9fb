/*
 * Lists the current content's notifications. refreshContentImpl rebuilds only when the content
 * object changed or a refresh is forced. It wraps each notification in a NotificationItem, marks
 * unviewed ones as viewed and saves them in one database call. refreshView then shows either the
 * list or an empty message. A click runs the notification's action and records it as a click or an
 * error; onStart and onDestroy switch highlighting on and off.
 */
package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.core.slidingmenu.SlidingActivityHelper;
import com.evdaro.zone.lib.core.style.TextViewStyle;

import java.util.ArrayList;
import java.util.LinkedList;

public class NotificationsPageActivity
    extends PageActivity {
    public static final String PAGE_TYPE = "notification_list";

    // Default TextViewStyle
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    // Keep a reference to the content
    private Content mContent = null;

    private ListView mListView = null;
    private View mEmptyView = null;
    private DisplayableItemListAdapter mListAdapter = null;

    private final AdapterView.OnItemClickListener mOnItemClick =
        new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < mListAdapter.getCount()) {
                    Notification notification = (Notification)mListAdapter
                        .get(position).getUserViewableItem();
                    //Get page and check to make sure its successful
                    Page page = null;
                    // Defaults to empty so the "web" comparison below works when no content is
                    // loaded.
                    String action = "";
                    Content content = CoreZone.getContent();
                    if (content != null) {
                        // The page lookup only decides how the click is reported; the action below
                        // runs either way.
                        page = content.getPage(notification.getUri());
                        action = notification.getAction();
                    }

                    //do action
                    boolean ret = Action.instance().doAction(NotificationsPageActivity.this,
                        new Params(notification.getAction(), notification.getUri(),
                            notification.getExtra(), null, null));
                    // If the page was not found (and it is not a web action), or the action
                    // failed, report the click as an error.
                    if ((page == null && !action.equals("web")) || !ret) {
                        // E.g. a "web" action with no page that succeeds counts as a click, while
                        // any other action whose page is missing counts as an error even if it
                        // succeeds.
                        reportItemClickedError(position, notification);
                    }
                    else{
                        reportItemClicked(position, notification);
                    }
                }
            }
        };

    @Override
    public void addToView(DisplayableItem item) {
        mListAdapter.addToView(item);
    }

    @Override
    protected void clearView() {
        // The new adapter isn't shown until refreshView attaches it.
        if (mListAdapter != null) {
            mListAdapter.clear();
        }
        mListAdapter = new DisplayableItemListAdapter();
    }

    @Override
    public void onDestroy() {
        // Turn the highlighting control off when leaving the page.
        Notification.HighLightingObserver.getInstance().setHighLightingControl(false);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_page_activity);
        mEmptyView = findViewById(R.id.empty_list);
        mListView = (ListView)findViewById(R.id.page_item_list);
        mListView.setOnItemClickListener(mOnItemClick);
        mZoneActionBar.setActionBarTitle(getResources().getString(R.string.notifications_page_title));
        refreshContent(false, savedInstanceState);

        //Alter the action bar title
        final TextView tv = (TextView) findViewById(R.id.actionbar_title);
        tv.setText(getString(R.string.notifications_label));
    }

    @Override
    public void updateItemView(DisplayableItem item) {
    }

    @Override
    public SlidingActivityHelper getHelper(){
      return mHelper;
    }

    @Override
    protected void refreshView() {
        // When empty, the list is hidden and a message styled with the shared feature_text style
        // is shown instead.
        if (mListAdapter.isEmpty()) {
            mListView.setVisibility(View.GONE);
            TextView tv = (TextView)findViewById(R.id.empty_message);
            sTextStyle.apply(tv);
            tv.setText(getString(R.string.empty_notifications_message));
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        // The adapter is attached in both cases so an empty list is cleared too.
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onResume() {
        // Not forced, so nothing is rebuilt unless CoreZone returns a different content instance.
        refreshContent(false, null);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Turn the highlighting control on while the page is shown.
        Notification.HighLightingObserver.getInstance().setHighLightingControl(true);
    }

    @Override
    public void refreshContentImpl(boolean refresh, Bundle savedInstanceState) {
        Content content = CoreZone.getContent(this);
        // Compared by reference; on the first call mContent is null, so any loaded content
        // triggers a build.
        if (content != mContent || refresh) {
            mContent = content;
            clearItems();
            clearView();

            LinkedList<UserViewable> storeViews = new LinkedList<UserViewable>();
            ArrayList<Notification> notifications = mContent.getNotifications();
            if (notifications != null) {
                NotificationItem displayItem = null;
                for (Notification notification : notifications) {
                   displayItem = new NotificationItem(notification);
                   addItem(displayItem);

                   // If this item hasn't been viewed, then store it in the database
                   if (!notification.hasBeenViewed()) {
                     // Marked viewed before saving so a later rebuild does not store it again.
                     notification.setViewed(true);
                     storeViews.add(notification);
                   }
                }

                //if viewing need to update them
                if (!storeViews.isEmpty()) {
                    // All newly viewed notifications are saved in one call sharing one timestamp.
                    ContentDB.addToView(this, storeViews, System.currentTimeMillis());
                }

                // Only runs when there are notifications; refreshView below still runs to show the
                // empty state.
                initializeItems(savedInstanceState);
            }

            refreshView();
        }
    }

    protected void reportItemClicked(int index, NotificationItem notificationItem) {
        // The report position is one-based, so index 0 is stored as 1.
        ReportItem event =
                ReportItem.createItemClicked(notificationItem.getNotification(), index + 1, System.currentTimeMillis());
        ReportingDB.insert(this, event);
    }
}
