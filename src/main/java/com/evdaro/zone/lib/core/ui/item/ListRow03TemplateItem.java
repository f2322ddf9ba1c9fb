/*
 * Builds list rows that show an item's title, an HTML description and a checkbox, reusing recycled
 * rows through a view holder kept as a tag under this template's key. getView inflates a new row
 * or takes the holder from a recycled one, then fills title, text and checkbox from the item. The
 * checked state is one static flag shared by every instance and by the static isChecked and
 * setChecked accessors, so ticking any row changes what every row shows on its next binding.
 * onCreate registers the item in the activity lifecycle so that onResume can ask the activity to
 * rebind this row.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import org.apache.log4j.Logger;

/**
 * The listrow_03 template.
 * This template represents a row with title and text/description, and a checkbox.
 */
public class ListRow03TemplateItem extends FeatureItem {
  public static final String TEMPLATE_TYPE = "listrow_03";
  private static Logger log = Logger.getLogger(ListRow03TemplateItem.class);
  private static int LAYOUT_ID = R.layout.vizd_listrow_03;
  private static int TAG_ID = R.string.listrow_03_template_item_view_holder;
  /**
   * Static, so it holds the context passed to the most recent onCreate of any instance of this
   * class.
   */
  private static Context sContext;
  /**
   * One flag for the whole class: every row's checkbox listener writes it and every binding reads
   * it.
   */
  private static boolean sIsChecked = false;

  public ListRow03TemplateItem(Page page, Item item) {
    super(page, item);
  }

  @Override
  public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
    super.onCreate(context, savedInstanceState);
    // Registering with the activity lifecycle is what delivers onResume below to this item.
    context.addToLifecycle(this);
    sContext = context;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Asks the activity to rebind this item's row, so state changed while paused, such as the
    // checked flag, shows again on return.
    getContext().updateItemView(this);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * @see FeatureItem#getViewType()
   */
  @Override
  public int getViewType() {
    return LAYOUT_ID;
  }

  /**
   * Key under which the view holder is stored as a tag on the row.
   */
  public int getTagId() {
    return TAG_ID;
  }

  /**
   * Creates a view holder for the given row.
   */
  public ViewHolder getViewHolderInstance(View row) {
    return new ViewHolder(row);
  }

  /**
   * @see FeatureItem#inflateRow()
   */
  @Override
  protected View inflateRow() {
    return getContext().getLayoutInflater().inflate(getViewType(), null);
  }

  /**
   * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    PageActivity context = (PageActivity) parent.getContext();
    Item item = getItem();
    ViewHolder holder;

    // A null convertView means there is no row to recycle, so a fresh row and holder are made.
    if (row == null) {
      row = context.getLayoutInflater().inflate(LAYOUT_ID, null);

      holder = getViewHolderInstance(row);
    } else {
      // A recycled row that has no holder under this template's key gets a new one below instead
      // of a cast of some other object.
      holder = (ViewHolder) row.getTag(getTagId());
      
      if (holder == null) {
        holder = getViewHolderInstance(row);
      }
    }

    // Stored on every bind, so a holder made for a recycled row is found the next time that row is
    // reused.
    row.setTag(getTagId(), holder);

    holder.setTitle(item);
    holder.setText(item);
    // Attaches the change listener, then sets the checkbox's checked state from the shared state.
    holder.setCheckBox(item);

    return row;
  }
  
  public static boolean isChecked() {
    return sIsChecked;
  }
  
  /**
   * Changes only the stored flag; on-screen checkboxes show it when their rows are bound again.
   */
  public static void setChecked(boolean isChecked) {
    sIsChecked = isChecked;
  }
  
  
  /**
   * view holder
   */
  protected static class ViewHolder {
    TextView title;
    TextView desc;
    CheckBox checkbox;

    ViewHolder(View row) {
      this.title = (TextView) row.findViewById(R.id.text_title);
      this.desc = (TextView) row.findViewById(R.id.text_description);
      this.checkbox = (CheckBox) row.findViewById(R.id.checkbox);

      if (checkbox != null) {
      }
    }

    void setTitle(Item item) {
      if (title != null) {
        title.setText(item.getTitle());
      }
    }

    void setText(Item item) {
      if (null != desc) {
        String decodedText = item.getText();
        if (null != decodedText) {
          // The text is parsed as HTML, so markup renders styled; a null text clears the field so
          // a recycled row drops the old text.
          desc.setText(Html.fromHtml(decodedText));
        } else {
          desc.setText("");
        }
      }
    }
    
    void setCheckBox(Item item) {
      if (checkbox != null) {
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            sIsChecked = isChecked;
          }
        });
        // Set after the listener, so a listener left from an earlier binding of the row sees no change.
        checkbox.setChecked(sIsChecked);
      }
    }
  }
}
