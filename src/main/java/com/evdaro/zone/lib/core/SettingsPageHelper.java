package com.evdaro.zone.lib.core;

import android.text.TextUtils;

import com.evdaro.psdg.android.eggs.MultiTapTouchListener;
import com.evdaro.zone.lib.core.ui.item.SettingsItem;
import com.evdaro.zone.lib.util.CoreZoneHelper;
import com.evdaro.zone.lib.util.Utils;

import org.apache.log4j.Logger;

/**
 * Special processing of the "|Setting" and "|About" headers: the marker is cut from the shown title,
 * three taps on an About header's title show the debug info, and a Setting header shows only the
 * settings of the current zone (fun or care).
 */
public class SettingsPageHelper {
	private static final Logger log = Logger.getLogger(SettingsPageHelper.class);

	public static void preProcessSettingsPage(final HeaderItem header) {
		// Only the part before the first "|" is shown. For example, "Help|About" shows "Help", and
		// a title without "|" shows whole.
		header.getTitle().setText(TextUtils.split(header.getItem().getTitle(), "\\|")[0]);
		if (HeaderItem.isAboutHeader(header)) {
			// Three taps turn debug mode on and redraw. The debug info is added only when this
			// runs again with isDebug true.
			header.getTitle().setOnTouchListener(new MultiTapTouchListener(3, header.getContext(), new Runnable() {
				public void run() {
					log.info("Enabling debug mode");
					header.setDebug(true);
					header.refreshViews();
				}
			}));
			if (header.isDebug()) {
				header.getCustomPage().addView(new AboutPageDebugInfo(header.getContext()).getView(0, null, header.getCustomPage()));
			}
		}
	}

	/**
	 * @return false for a setting that only the other zone has (e.g. call intercept on the fun zone)
	 */
	public static boolean processSettingsHeader(DisplayableItem subItem) {
		// Items that are not settings, or that have no extra, are always shown.
		if (!(subItem instanceof SettingsItem) || ((SettingsItem) subItem).getItem().getExtra() == null) {
			return true;
		}
		String name = ((SettingsItem) subItem).getItem().getExtra().toUpperCase();
		boolean fun = isSetting(CoreZoneHelper.FUN_SETTINGS.class, name);
		boolean care = isSetting(CoreZoneHelper.CARE_SETTINGS.class, name);
		// A setting named in neither enum, or in both, shows in either zone. It is hidden only
		// when listed just for the other zone.
		return Utils.checkIsFun() ? (fun || !care) : (care || !fun);
	}

	private static <E extends Enum<E>> boolean isSetting(Class<E> settings, String name) {
		try {
			// valueOf throws for an unknown name, and that exception is the "no match" answer.
			Enum.valueOf(settings, name);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
