/*
 * Fills a HeaderItem's custom page with one row per notification in the category named by the
 * activity's PAGE_EXTRA intent extra. The header's title comes from whichever of CARE_CATEGORY or
 * FUN_CATEGORY matches the upper-cased extra. If the header's item has an action, the header is
 * hidden and no rows are built. Notifications not yet viewed are marked viewed and then saved by a
 * background task.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.core.ui.item.ListRow01TemplateItem;
import com.evdaro.zone.lib.util.CoreZoneHelper;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class NotificationsPageHelper {

  private static final Logger log = Logger.getLogger(NotificationsPageHelper.class);

	public NotificationsPageHelper() {
	}

	/**
	 * Builds a list of notification items in the feature panel area
	 *
	 * @param headerItem
	 */
	public static void build(HeaderItem headerItem) {
		LinkedList<UserViewable> viewsToSave = null;
		PageActivity activity = headerItem.getContext();
		String extra =
				activity.getIntent().getStringExtra("com.evdaro.extra.PAGE_EXTRA");

		// A header with an action shows nothing: both its title and the header itself are hidden.
		if (!TextUtils.isEmpty(headerItem.getItem().getAction())) {
			headerItem.getTitle().setVisibility(View.GONE);
			headerItem.setVisibility(View.GONE);
		} else {
			// This Item is filled in for one row and then replaced, so each row keeps its own
			// Item.
			Item item = new Item(extra, "feature", "listrow_01", "", null, "",
					null, null, null, null, null, null, null);
			if (!TextUtils.isEmpty(extra)) {
				Content c = CoreZone.getContent();
				log.debug("Notification extra=" + extra);
				List<Notification> list = c.getNotifications(extra.toUpperCase(), false);
				try{
				// valueOf throws when no constant matches, so CARE_CATEGORY is tried first, then
				// FUN_CATEGORY; if neither matches, the title is left unchanged.
				CoreZoneHelper.CARE_CATEGORY category =
				          CoreZoneHelper.CARE_CATEGORY.valueOf(extra.toUpperCase());
				  headerItem.getTitle().setText(category.value);
				} catch (Exception e) {
                    try{
                      CoreZoneHelper.FUN_CATEGORY category =
                            CoreZoneHelper.FUN_CATEGORY.valueOf(extra.toUpperCase());
                        headerItem.getTitle().setText(category.value);
					} catch (Exception e2) {
						//do nothing
					}
				}
				if(list != null){
					int size = list.size();
					viewsToSave = new LinkedList<UserViewable>();
					for (int i = 0; i < size; i++) {
						Notification n = list.get(i);
						item.setTitle(n.getTitle());
						item.setText(n.getText());
						item.setAction(n.getAction());
						item.setExtra(n.getExtra());
						item.setUri(n.getUri());
						ListRow01TemplateItem row = new ListRow01TemplateItem(
								headerItem.getPage(), item);
						row.setContext(activity);
						// A null convertView makes the row build a new view each time.
						View view = row.getView(i, null,
								headerItem.getCustomPage());
						headerItem.getCustomPage().addView(view);
						// Recording the view lets the header sub-item path of updateItemView
						// redraw this row later.
						row.setLastView(view);
						// remove the divider from the last item
						if ((i + 1) == size) {
							// Only the last row loses its divider, e.g. with 3 notifications when
							// i is 2.
							HeaderItem.removeHorizontalDivider(view);
						}

						//If n hasn't been viewed, then store it in the database
          	if (!n.hasBeenViewed()) {
            	//Now that its viewed, set it as viewed so that it doesn't get stored again
            	n.setViewed(true);
     	        //Add to list in bulk
    	        viewsToSave.add(n);
	          }

						log.debug("Adding notifications subview title = "+item.getTitle()+
								" text="+item.getText());
						// A fresh Item so the next row does not overwrite the one just built.
						item = new Item(extra, "feature", "listrow_01", "", null,
								"", null, null, null, null, null, null, null);
					}
				}
			}
		}

    //if viewing need to update them
    if(viewsToSave != null && viewsToSave.size() > 0){
      // The save runs off the UI thread so building the header does not wait for the database.
      UserViewHelper runner = new UserViewHelper(activity,viewsToSave);
      runner.execute();
    }

  }

 //our async task to set views
  private static class UserViewHelper extends AsyncTask<Void, Void, Void> {

    /**
     * Holds the list passed in, the same one filled during build.
     */
    LinkedList<UserViewable> viewsToSave;
    Context c;

    public UserViewHelper(Context context,LinkedList<UserViewable> items) {
      this.viewsToSave = items;
      this.c = context;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        if (viewsToSave != null) {
          log.debug("save views =");
          // The whole batch is saved with one timestamp.
          ContentDB.addToView(c, viewsToSave, System.currentTimeMillis());
        }
      return null;
    }

  }

}
