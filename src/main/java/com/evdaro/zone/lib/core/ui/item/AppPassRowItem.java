package com.evdaro.zone.lib.core.ui.item;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.util.Utils;

/**
 * App row of template "app_pass": shows "installed" when App Pass is on the device, else the cost.
 */
public class AppPassRowItem extends AppTemplateItem {

	public static final String TEMPLATE_TYPE = "app_pass";

	public AppPassRowItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public boolean isInstalled() {
		return Utils.checkAppPassInstalled(getContext());
	}
}
