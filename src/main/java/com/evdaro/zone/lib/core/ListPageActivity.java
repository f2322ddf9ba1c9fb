/*
 * Shows a page's displayable items in a ListView through a DisplayableItemListAdapter. Items
 * arrive through addToView, and moveAfter, moveBefore and remove can rearrange them later; when
 * asked, these methods reattach and invalidate the adapter. Whenever the adapter is attached, it
 * is wrapped in a SlideExpandableListAdapter if the stored template is one of the five animated
 * expandable types. clearView swaps in a fresh empty adapter, and refreshView attaches it.
 * onCreate finds the list and sets the click listener before the first refreshContent, and
 * onResume refreshes again.
 */
package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.androidex.ZoneRefreshView;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.ui.slideexpandable.SlideExpandableListAdapter;
import com.evdaro.zone.lib.util.Messaging;
import com.evdaro.zone.lib.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ListPageActivity extends PageActivity implements ZoneRefreshView.RefreshListener {
  private final Logger log = Logger.getLogger(ListPageActivity.class);
  public static final String PAGE_TYPE = "item_list";
  /**
   * add new expandable template here
   */
  public static final String ANIMATED_EXPANDABLE_ITEM_TYPE="animated_expandable_item";
  /**
   * These template values, with the one above, choose the SlideExpandableListAdapter wrapper; each
   * must appear in all five comparison chains below to take effect everywhere.
   */
  public static final String ANIMATED_POWER_EXPANDABLE_ITEM_TYPE="power_animate_exp_item";
  public static final String BATTERY_ANIMATED_EXPANDABLE_ITEM_TYPE = "battery_ani_exp_item";
  public static final String ANIMATED_POWER_CHART_EXPANDABLE_ITEM_TYPE = "pow_ani_chart_exp_item";
  public static final String ANIMATED_POWER_MODE_EXPANDABLE_ITEM_TYPE="pow_mod_animate_exp_item";
  /**
   * Set only by addToView(item, template) and kept for later calls; the empty default matches no
   * expandable type, so the plain adapter is used.
   */
  private String template = "";
  private ListView mListView = null;
  /**
   * Null until clearView first runs; each clearView replaces it with a new empty adapter.
   */
  private DisplayableItemListAdapter mListAdapter = null;

  final AdapterView.OnItemClickListener onItemClick =
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Positions at or past the adapter's count are ignored, so such a click runs no action
          // and reports nothing.
          if (position < mListAdapter.getCount()) {
            DisplayableItem displayableItem = mListAdapter.get(position);
            Item item = (Item)displayableItem.getUserViewableItem();
            // The click is recorded before the action runs.
            reportItemClicked(position, item);
            Action.instance().doAction(ListPageActivity.this, displayableItem.createActionParams());
          }
        }
   };

  @Override
   public void onBackPressed() {

    boolean isMsdpSecondaryPage = false;
    if (!isMsdpSecondaryPage) {
      super.onBackPressed();
    }
  }

    @Override
    public void addToView(DisplayableItem item) {
        if (item instanceof PageItem) {
            PageItem pi = (PageItem)item;

            // In this mode items of type "feature" are not added at all, and others go before a
            // trailing padding row; e.g. empty gives [pad], then A at index 0 gives [A, pad], then
            // B at index 1 gives [A, B, pad].
            if (Utils.isZone5All(this, true)) {
               if (!"feature".equals(pi.getItem().getType())) {
                 // insert padding at bottom of page
                 if (mListAdapter.isEmpty()) {
                   mListAdapter.addToView(new PageBottomPaddingItem(this));
                 }
                 mListAdapter.addToView(mListAdapter.getCount()-1, item);
               }
            } else {
               // Here every PageItem is appended; items that are not PageItem are ignored in both
               // modes.
               mListAdapter.addToView(item);
            }
        }
    }

  /**
   * Allows for adding animatable(expandable list) custom template.
   */
  public void addToView(DisplayableItem item, String template) {
    // The template is stored before adding so later moves, removals and refreshView pick the
    // matching adapter wrapper.
    this.template = template;
    addToView(item);
  }

  /**
   * Moves the given displayable item (child) to be after the given (parent) DisplayableItem. If the
   * given parent item does not exist, the child item is moved last in the list.
   *
   * @param child The DisplayableItem to move.
   * @param parent The DisplayableItem to move the child after.
   * @param moveOnlyInView If true, the list view adapter is reset and invalidated after the move.
   */
  @Override
  public void moveAfter(DisplayableItem child, DisplayableItem parent, boolean moveOnlyInView) {
    // A parent that isn't in the adapter comes back as -1, which moveAfterImpl turns into "append
    // at end".
    int pos = mListAdapter.getIndexOf(parent);
    moveAfterImpl(child, moveOnlyInView, pos);
  }

  /**
   * Supporting moveAfter functionality
   */
  private void moveAfterImpl(DisplayableItem child, boolean moveOnlyInView, int pos) {
      // E.g. parent at index 3 puts the child at 4; with no parent and 5 items the child goes to
      // 5, the end.
      if (pos == -1) {
          // The parent is not in this view, so place the item last
          pos = mListAdapter.getCount();
      }
      else {
          // Place the given child item directly after the parent item
          ++pos;
      }

      mListAdapter.moveTo(child, pos);
      // Only when this flag is true is the adapter reattached and invalidated here.
      if (moveOnlyInView) {
          if (ANIMATED_EXPANDABLE_ITEM_TYPE.equals(template)
             || ANIMATED_POWER_EXPANDABLE_ITEM_TYPE.equals(template)
             || BATTERY_ANIMATED_EXPANDABLE_ITEM_TYPE.equals(template)
             || ANIMATED_POWER_CHART_EXPANDABLE_ITEM_TYPE.equals(template)
             || ANIMATED_POWER_MODE_EXPANDABLE_ITEM_TYPE.equals(template)){
              // Wraps the same adapter, passing the row's toggle-button id and the id of the area
              // that slides open.
              mListView.setAdapter(new SlideExpandableListAdapter(mListAdapter,
                      R.id.expandable_toggle_button,
                      R.id.expandable));
          }else{
              mListView.setAdapter(mListAdapter);
          }
          mListAdapter.notifyDataSetInvalidated();
      }
  }

  @Override
  public void scrollToBottom() {
      // Posted so the selection runs after pending layout; ListView.getCount() counts rows in the
      // attached adapter.
      mListView.post(new Runnable() {
          @Override
          public void run() {
            // Select the last row so it will scroll into view...
            int last = mListView.getCount();
            if (last > 0) {
                mListView.setSelection(last - 1);
            }
          }
      });
  }

    @Override
    public int getCurrentPosition(DisplayableItem parent) {
        // Index in the adapter, as used by the move methods; -1 when the item is absent.
        int pos = mListAdapter.getIndexOf(parent);
        return pos;
    }

    @Override
    public void scrollToPosition(final int index) {
        mListView.post(new Runnable() {
          @Override
            public void run() {
                // Indexes at or past the row count are skipped.
                if (index < mListView.getCount()) {
                    mListView.setSelection(index);
                }
            }
        });
    }


    @Override
    public void scrollItemToTop(final int index) {
        mListView.post(new Runnable() {
              @Override
                public void run() {
                 // No range check here; setSelection places the given row at the top of the list.
                 mListView.setSelection(index);
               }
          });
      }


  @Override
  public void moveAfter(DisplayableItem child, String parentID, boolean moveOnlyInView) {
      // Same as the other moveAfter, but the parent is looked up by its ID string.
      int pos = mListAdapter.getIndexOf(parentID);
      moveAfterImpl(child, moveOnlyInView, pos);
  }

  @Override
  public void moveBefore(DisplayableItem child, DisplayableItem parent, boolean moveOnlyInView) {
    // Moving the child to the parent's current index places it just before the parent; unlike
    // moveAfter, no substitution is made when the index is -1.
    int pos = mListAdapter.getIndexOf(parent);
    mListAdapter.moveTo(child, pos);
    if (moveOnlyInView) {
      if (ANIMATED_EXPANDABLE_ITEM_TYPE.equals(template)
              || ANIMATED_POWER_EXPANDABLE_ITEM_TYPE.equals(template)
              || ANIMATED_POWER_CHART_EXPANDABLE_ITEM_TYPE.equals(template)
              || BATTERY_ANIMATED_EXPANDABLE_ITEM_TYPE.equals(template)
              || ANIMATED_POWER_MODE_EXPANDABLE_ITEM_TYPE.equals(template)){
          mListView.setAdapter(new SlideExpandableListAdapter(mListAdapter,
                R.id.expandable_toggle_button,
                R.id.expandable));
      }else {
        mListView.setAdapter(mListAdapter);
      }
      mListAdapter.notifyDataSetInvalidated();
    }
  }

  @Override
  public void remove(DisplayableItem parent, boolean moveOnlyInView) {
    // If nothing was removed, the view is left alone.
    if (mListAdapter.remove(parent)) {
      if (moveOnlyInView) {
        if (ANIMATED_EXPANDABLE_ITEM_TYPE.equals(template)
                || ANIMATED_POWER_EXPANDABLE_ITEM_TYPE.equals(template)
                || ANIMATED_POWER_CHART_EXPANDABLE_ITEM_TYPE.equals(template)
                || BATTERY_ANIMATED_EXPANDABLE_ITEM_TYPE.equals(template)
                || ANIMATED_POWER_MODE_EXPANDABLE_ITEM_TYPE.equals(template)){
          mListView.setAdapter(new SlideExpandableListAdapter(mListAdapter,
                  R.id.expandable_toggle_button,
                  R.id.expandable));
        }else{
          mListView.setAdapter(mListAdapter);
        }
        mListAdapter.notifyDataSetInvalidated();
      }
    }
  }

  @Override
  protected void refreshView() {
    log.debug("ListPageActivty.refreshView(), pageId=" + getPage().getId());
    // An empty list shows an error and finishes the activity; finish() only schedules the close,
    // so the adapter is still attached below.
    if (mListAdapter.isEmpty()) {
      Messaging.showError(this, getString(R.string.no_items));
      log.error("No items to display, pageId=" + getPage().getId());
      finish();
    }
    if (ANIMATED_EXPANDABLE_ITEM_TYPE.equals(template)
            || ANIMATED_POWER_EXPANDABLE_ITEM_TYPE.equals(template)
            || BATTERY_ANIMATED_EXPANDABLE_ITEM_TYPE.equals(template)
            || ANIMATED_POWER_CHART_EXPANDABLE_ITEM_TYPE.equals(template)
            || ANIMATED_POWER_MODE_EXPANDABLE_ITEM_TYPE.equals(template)){
      mListView.setAdapter(new SlideExpandableListAdapter(mListAdapter,
              R.id.expandable_toggle_button,
              R.id.expandable));
    }else{
      mListView.setAdapter(mListAdapter);
    }
  }

  @Override
  protected void clearView() {
    // The old adapter is invalidated before clearing so the view drops its rows; the new adapter
    // is shown only once refreshView attaches it.
    if (mListAdapter != null) {
        mListAdapter.notifyDataSetInvalidated();
        mListAdapter.clear();
    }
    mListAdapter = new DisplayableItemListAdapter();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Subclasses can supply another layout through getLayoutId, but it must contain
    // R.id.page_item_list.
    setContentView(getLayoutId());
    mListView = (ListView)findViewById(R.id.page_item_list);
    mListView.setOnItemClickListener(onItemClick);
    // mListView and its listener must be set first because refreshView and updateItemView use it.
    refreshContent(false, savedInstanceState);
  }

  protected int getLayoutId() {
    return R.layout.list_page_activity;
  }

  /**
   * Return's the list view, can be used by subclasses to perform additional customizations.
   *
   * @return ListView
   */
  public ListView getListView() {
    return mListView;
  }

  @Override
  public void onResume() {
    // Not a forced refresh; it runs before super.onResume so the title below reads the current
    // page.
    refreshContent(false, null);

    if (mZoneActionBar != null &&  getPage() != null) {
      mZoneActionBar.setActionBarTitle(getPage().getTitle());
    }

    super.onResume();
  }

  public void removeDividerLines() {
    // Posted to the UI thread so this can be called from any thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
      }
    });

  }

  public boolean dividerLinesOff() {
    boolean off = false;
    // True only for the exact state removeDividerLines sets: no divider drawable and zero height.
    if (mListView.getDivider() == null && mListView.getDividerHeight() == 0) {
      off = true;
    }

    return off;
  }

  @Override
  public void updateItemView(DisplayableItem item) {
    boolean isInHeaderItem = false;
    // -1 means the item isn't a top-level row; a sub-item of a HeaderItem is then located through
    // its header's row.
    int index = mListAdapter.getIndexOf(item);
    /**
     * Check if the item is a sub item within a header item.
     */
    if (index < 0) {
        if (item.getParentItem() instanceof HeaderItem) {
            index = mListAdapter.getIndexOf(item.getParentItem());
            isInHeaderItem = true;
        }
    }
    /**
     * Invalidate only view that need updating.
     */
    else {
        // Only top-level rows are invalidated here; header sub-items are redrawn in place below.
        item.invalidateView();
    }

    if (index >= 0) {
      /**
       * The index is the underlying ListAdapter index. Need to use the same index to access the
       * child so we don't get mixed up with list items that are being recycled for performance
       * purposes.
       */
      int deltaIndex = index - mListView.getFirstVisiblePosition();
      if (deltaIndex >= 0) {
        View v = mListView.getChildAt(deltaIndex);
        if (v != null) {
            if (isInHeaderItem) {
              // For a header sub-item the visible row only proves the header is on screen; the
              // sub-item's own last view is redrawn inside the header's custom page.
              int subItemIndex = findItemPostionInHeader(item);
              v = item.getLastView();
              if (subItemIndex > -1) {
                item.updateView(subItemIndex, v, ((HeaderItem) item.getParentItem()).getCustomPage());
              }
            }
            else {
              item.updateView(index, v, mListView);
              // Tagging the recycled view and recording it as the last view ties the row to this
              // item.
              v.setTag(R.string.displayable_item_identity, item);
              item.setLastView(v);
            }
        }
      }
    }
  }

  /**
   * Find the index of the sub item within the header item.
   */
  private int findItemPostionInHeader(DisplayableItem item) {
    // Linear scan by reference identity, e.g. the third sub-item gives 2; a missing list or no
    // match gives -1.
    int subItemIndex = 0;
    boolean success = false;
    /**
     * Check the sub item list from the header item.
     */
    if (null != item.getParentItem().getSubListItems()) {
        for (DisplayableItem subItem : item.getParentItem().getSubListItems()) {
            if (subItem == item) {
                success = true;
                break;
            }
            subItemIndex ++;
        }
    }
    if (!success) {
        subItemIndex = -1;
    }
    return subItemIndex;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu){
      boolean status = super.onCreateOptionsMenu(menu);
      // Pull-to-refresh is wired up only for the page with id "zone_help_dashboard".
      if ("zone_help_dashboard".equals(getPageId())) {
          mZoneRefreshView.registerOnRefreshListener(this);
      }
      return status;
  }

  @Override
  public void onZoneRefresh() {
      // Saved state is cleared first so the forced refresh rebuilds from the content, not a
      // restored state.
      clearStateHolder();
      refreshContent(true, null);
  }

  /**
   * Get list of displayable items in this page
   * @return displayable items
   */
  public List<DisplayableItem> getDisplayableItems() {
      // Copies into a new list, so changing the returned list does not change the adapter.
      int length = mListAdapter.getCount();
      List<DisplayableItem> dpItems = new ArrayList<DisplayableItem>();

      for (int i = 0; i < length; i++) {
          dpItems.add(mListAdapter.get(i));
      }

      return dpItems;
  }

}
