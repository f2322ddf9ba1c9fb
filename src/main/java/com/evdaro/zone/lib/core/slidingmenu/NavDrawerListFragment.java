/*
 * Shows a navigation drawer list built from the items of one content page and runs an item's
 * action when it is tapped while the sliding menu is open. The items live in a static list shared
 * by all instances, which updateNavDrawerItems rebuilds only when the content version changes. On
 * resume, refresh either rebuilds the adapter from a new list or first recomputes folded states
 * around currentPageId from the fragment arguments. buildListItems flattens the top-level items,
 * plus the subitems of unfolded ones, into a NavAdapter that highlights the row for the current
 * page.
 */
package com.evdaro.zone.lib.core.slidingmenu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.NotificationsPageActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class NavDrawerListFragment extends ListFragment
{

	private static final Logger log = Logger.getLogger(NavDrawerListFragment.class);
	private static final String NAV_DRAWER_PAGE_ITEM = "nav_drawer_list_item";
	private static final String NAV_DRAWER_FUN_PAGE_ID = "nav_drawer_fun";
	private static final String NAV_DRAWER_SUBITEM_KEY = "subitem";
	private static final String SUB_ITEM_INDENT = "   ";
	private static final String NAV_DRAWER_PAGE_ID = "fun_nav_drawer";
	/**
	 * Shared by every instance and replaced as a whole on each content update, so the new items
	 * start folded again.
	 */
	private static List<NavDrawerItem> sItems = null;
	/**
	 * Starts null, so the first update with any non-null content version counts as a change.
	 */
	private static String sLastContentVersion = null;
	/**
	 * Cleared after each list build; other code can set it through setNeedReloadNavList.
	 */
	private static boolean needReloadNavList = false;
	private String currentPageId = null;

	public static final String TEMPLATE_SEPARATOR = "!";

	@Override
	public void setArguments(Bundle args) {
		// args must be non-null, because currentPageId is read before the bundle is stored.
		currentPageId = args.getString("currentPageId");
		super.setArguments(args);
	}

	private void refresh()
	{
		// Only Reload the whole nav list for NavDraw updated after last refresh, otherwise keep the old nav list
		if (!(updateNavDrawerItems() && (getActivity() != null))){
			if ( isNavDrawerAvailable() && (getActivity() != null)) {
				for (NavDrawerItem item : sItems) {
					// just update the folded state
					adjustItemFoldedStates(item);
				}
				buildListItems();
				needReloadNavList = false;
			}
		}
		else {
			buildListItems();
			needReloadNavList = false;
		}
	}

	/**
	 * Returns true when this item or any descendant points to the current page. Ancestors of a
	 * match are unfolded, the matching item itself is folded, and other branches are folded. For a
	 * parent P with subitems S1 (uri "a") and S2 (uri "b") and current page "b": S1 returns false,
	 * S2 returns true, so P is unfolded and returns true.
	 */
	private boolean adjustItemFoldedStates(NavDrawerItem item) {
		boolean result = true;
		if (item.getParams().getUri() != null && item.getParams().getUri().equals(currentPageId)) {
			if (item.getSubitems() != null && item.getSubitems().size() > 0) {
				item.setFolded(true);
			}
		} else {
			if (item.getSubitems() != null) {
				boolean expand = false;
				for (NavDrawerItem subItem : item.getSubitems()) {
					// The non-short-circuit |= makes every subitem get visited and adjusted, even
					// after one has already matched.
					expand |= adjustItemFoldedStates(subItem);
				}
				if (expand) result = false;
				item.setFolded(result);
				result = expand;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	public static boolean isNavDrawerAvailable()
	{
		return ((sItems != null) && (sItems.size() > 0));
	}
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id)
	{
		SlidingMenu menu = null;
		// The host activity must be a NotificationsPageActivity or a PageActivity, since the cast
		// has no other branch.
		if (getActivity() instanceof NotificationsPageActivity) {
			menu = ((NotificationsPageActivity)getActivity()).getHelper().getSlidingMenu();
		} else {
		 	menu = ((PageActivity)getActivity()).getHelper().getSlidingMenu();
		}
		 if (menu != null && menu.isMenuShowing())
		 {
			 NavDrawerItem item = (NavDrawerItem) lv.getItemAtPosition(position);
			 // Each click is recorded in ReportingDB with the item id, its list position and the
			 // current time.
			 ReportItem r = new ReportItem(2, "click", System.currentTimeMillis(),
					 item.getId(), null, Integer.valueOf(position));
			 ReportingDB.insert(this.getActivity(),r);

			 if (item.getParams().getAction() != null) {
				 Bundle mExtras = item.getParams().getExtras();
				 // The current page id is added to the item's own Params extras, so it stays on
				 // that shared item for later clicks.
				 if (mExtras == null) mExtras = new Bundle();
				 mExtras.putString("currentPageId", currentPageId);
				 log.debug("NavDrawerListFragment :: item.getParams().setExtras() currentPageId == " + mExtras.getString("currentPageId"));
				 item.getParams().setExtras(mExtras);
				 Action.instance().doNavAction(getActivity(),
                         item.getParams());
			 }			
		 }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.nav_drawer_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// With sItems still null, no adapter is set here; onResume's refresh may fill it.
		buildListItems();
		needReloadNavList = false;
	}

	@Override
	public void onResume()
	{
		// refresh runs before super.onResume, and focus is requested once the list view exists.
		refresh();
		super.onResume();
		getListView().requestFocus();
	}

	public void buildListItems()
	{
		if (sItems != null) {
			// A fresh adapter is built on every call, so rows always match the current folded
			// states.
			NavAdapter adapter = new NavAdapter(getActivity()); // use custom adapter
			setListAdapter(adapter);
			for (NavDrawerItem item : sItems) {
				log.debug(item);
				adapter.add(item);
				if (item.getSubitems() != null && !item.isFolded()){
					List<NavDrawerItem> subitemList = item.getSubitems();
					for (NavDrawerItem subitem : subitemList ) {
						adapter.add(subitem);
					}
				}
			}
		}
	}

	/**
	 * 1st time load and/or content update
	 */
	public boolean updateNavDrawerItems()
	{
		return updateNavDrawerItems(false);
	}
	
	public boolean updateNavDrawerItems(boolean force)
	{
		boolean changed = false;

		Content content = CoreZone.getContent();
		// Rebuilds when forced, or when content exists and its version differs from the last one
		// seen.
		if (force ||
				(content != null && !content.getVersion().equals(sLastContentVersion)))
		{
			Page page = content.getPage(NAV_DRAWER_PAGE_ID);
			List<NavDrawerItem> items = new ArrayList<NavDrawerItem>();
			if (page != null)
			{
				for (Item item : page.getItems())
				{
					// Only items whose type contains "nav_drawer_list_item" are kept; if the page
					// is missing the list becomes empty, so isNavDrawerAvailable returns false.
					if (item.getType().contains(NAV_DRAWER_PAGE_ITEM)) // filter out non-nav items
					{
						NavDrawerItem navItem = new NavDrawerItem(item, false);
						items.add(navItem);
					}
				}
			}
			sItems = items;
			changed = true;
			// Recording the version stops later calls from rebuilding until the content changes.
			sLastContentVersion = content.getVersion();
		}

		return changed;
	}

	// Currently not used.
	private String getSubitemPage(String template)
	{
		String subitemPageId = null;

		// look for subpage names in the templates
		String[] templates = template.split(TEMPLATE_SEPARATOR);
		for (String t:templates)
		{
			String[] s = t.split(":=");
			if (s.length == 2)
			{
				if (s[0].equals(NAV_DRAWER_SUBITEM_KEY))
				{
					subitemPageId =s[1];
					break;
				}
			}
		}
		
		return subitemPageId;
	}
	
	public static boolean isNeedReloadNavList() {
		return needReloadNavList;
	}

	public static void setNeedReloadNavList(boolean needUpdate) {
		NavDrawerListFragment.needReloadNavList = needUpdate;
	}

	public class NavAdapter extends ArrayAdapter<NavDrawerItem> {

		public NavAdapter(Context context) {
			super(context, 0);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows are reused, so every property below is set again on each call.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.nav_drawer_list_row, null);
			}
			NavDrawerItem item = getItem(position);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			// Subitems are indented by three spaces.
			title.setText(item.isSubitem() ? SUB_ITEM_INDENT + item.getTitle() : item.getTitle());
			// set default color
			title.setTextColor(Color.WHITE);
			if (item.getParams().getUri() != null && item.getParams().getUri().equals(currentPageId)) {
				title.setTextColor(getResources().getColor(R.color.nav_highlight_color));
			}

			// remove the divider for last item
			convertView.findViewById(R.id.row_divider_line).setVisibility(getCount() - 1 == position ? View.GONE : View.VISIBLE);

			return convertView;
		}
	}

}
