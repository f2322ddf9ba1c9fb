/*
 * Renders a settings row: a ListRow03 row whose checkbox shows and stores one on/off preference,
 * chosen by the item's extra string. The holder maps the extra to a CoreZoneHelper.SETTINGS key
 * and sets the checkbox from Prefs. It then attaches a listener that saves each change and reports
 * it through ZoneUtils. The network performance setting also depends on a second flag and is
 * locked when that flag is off. getView hides the horizontal divider depending on a Utils check.
 */
package com.evdaro.zone.lib.core.ui.item;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.Prefs;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.util.CoreZoneHelper;
import com.evdaro.zone.lib.util.Utils;
import com.evdaro.zone.lib.util.ZoneUtils;

import org.apache.log4j.Logger;

public class SettingsItem extends ListRow03TemplateItem {
	private static Logger log = Logger.getLogger(SettingsItem.class);
	public static final String TEMPLATE_TYPE = "settings";

	private static int TAG_ID = R.string.settings_item_view_holder;

	public SettingsItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
	}

	@Override
	public int getTagId() {
		return TAG_ID;
	}
	
	@Override
	public ListRow03TemplateItem.ViewHolder getViewHolderInstance(View row) {
		return new SettingsViewHolder(row);
	}
	
	private static class SettingsViewHolder extends ListRow03TemplateItem.ViewHolder {
		String key;
		
		SettingsViewHolder(View row) {
			super(row);
		}

		@Override
		void setCheckBox(final Item item) {
			// Example: extra "abc" becomes "ABC", and when checkIsFun() is true and FUN_SETTINGS
			// has an ABC constant, it becomes "ABC_FUN". A missing constant makes valueOf throw;
			// the exception is caught and the name stays as it was.
			String name = item.getExtra().toUpperCase();

			if (Utils.checkIsFun()) {
				try {
					CoreZoneHelper.FUN_SETTINGS.valueOf(name);
					name += "_".concat("fun".toUpperCase());
				} catch(Exception e) { }
			}

			// Reset on each bind so a recycled holder never keeps the previous row's key; a name
			// with no SETTINGS constant leaves it null.
			key = null;
			try {
				CoreZoneHelper.SETTINGS setting = CoreZoneHelper.SETTINGS.valueOf(name);
				key = setting.value;
			} catch(Exception e) { }
			
			if (checkbox != null) {				
				processSettings(key);
			}

			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
				@Override
				public void onCheckedChanged(CompoundButton view, boolean isChecked) {
					Prefs prefs = new Prefs(view.getContext());	

					// Reads the key field at click time, so it uses the key from the latest bind
					// of this holder.
					prefs.setSettings(key, view.isChecked());
					
					ZoneUtils.setZoneReporting(view.getContext(), 11, item.getId(), "" + isChecked, item.getTitle());
				}				
			});
		}

		private void processSettings(String key) {
			Prefs prefs = new Prefs(checkbox.getContext());

			boolean isSettingChecked = prefs.isSettingsEnabled(key);
			checkbox.setEnabled(true);

			if ("networkPerformanceData".equals(key)) {
				// For this key the stored value defaults to false, instead of the default that the
				// one-argument call uses.
				isSettingChecked = prefs.isSettingsEnabled(key, false);
				boolean isZmsChecked = prefs.isZmsNetworkPerfDataEnabled();

				// Both must be true for a true state.
				if (isSettingChecked && isZmsChecked) {
					isSettingChecked = true;
				} else {
					isSettingChecked = false;
				}	

				// Disable user ability to alter state.
				if (!isZmsChecked) {
					// Re-enabled above on every bind, so a recycled checkbox is enabled again.
					checkbox.setEnabled(false);
				}
			}

			checkbox.setChecked(isSettingChecked);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
				
		if (!Utils.isZone5Sprint()) {
			View divider = row.findViewById(R.id.horizontal_divider);
			divider.setVisibility(View.GONE);
		}
		
		return row;
	}
}
