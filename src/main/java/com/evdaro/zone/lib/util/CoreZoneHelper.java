/*
 * Holds the shared lookup tables and constant sets for the zone library. ZONE_TEMPLATE_TO_CLASS
 * maps template name strings to the item classes that render them, and the enums supply category
 * labels and setting keys. The map is filled once in the static block when the class loads. The
 * CARE_CATEGORY and FUN_CATEGORY labels are read from string resources when each enum is first
 * used, so the application context must be reachable at that moment.
 */
package com.evdaro.zone.lib.util;

import com.evdaro.zone.lib.core.DisclaimerItem;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.ZoneApplication;
import com.evdaro.zone.lib.core.ui.item.AboutItem;
import com.evdaro.zone.lib.core.ui.item.AppPassBannerImageItem;
import com.evdaro.zone.lib.core.ui.item.AppPassRowItem;
import com.evdaro.zone.lib.core.ui.item.AppTemplateItem;
import com.evdaro.zone.lib.core.ui.item.BannerImage01TemplateItem;
import com.evdaro.zone.lib.core.ui.item.BannerImageTemplateItem;
import com.evdaro.zone.lib.core.ui.item.FeatureNoViewItem;
import com.evdaro.zone.lib.core.ui.item.LargeImageTemplateItem;
import com.evdaro.zone.lib.core.ui.item.LearnMore01TemplateItem;
import com.evdaro.zone.lib.core.ui.item.ListRow01TemplateItem;
import com.evdaro.zone.lib.core.ui.item.ListRow02TemplateItem;
import com.evdaro.zone.lib.core.ui.item.ListRow03TemplateItem;
import com.evdaro.zone.lib.core.ui.item.ListRow04TemplateItem;
import com.evdaro.zone.lib.core.ui.item.ListRow06TemplateItem;
import com.evdaro.zone.lib.core.ui.item.ListRow07TemplateItem;
import com.evdaro.zone.lib.core.ui.item.ListRow09TemplateItem;
import com.evdaro.zone.lib.core.ui.item.ListRow10TemplateItem;
import com.evdaro.zone.lib.core.ui.item.ListRow11TemplateItem;
import com.evdaro.zone.lib.core.ui.item.ListRow17TemplateItem;
import com.evdaro.zone.lib.core.ui.item.ListRow18TemplateItem;
import com.evdaro.zone.lib.core.ui.item.ListRow19TemplateItem;
import com.evdaro.zone.lib.core.ui.item.ListRow20TemplateItem;
import com.evdaro.zone.lib.core.ui.item.NoImageTemplateItem;
import com.evdaro.zone.lib.core.ui.item.SettingsItem;
import com.evdaro.zone.lib.core.ui.item.SmallImageTemplateItem;
import com.evdaro.zone.lib.core.ui.item.TextTemplateItem;

import java.util.HashMap;
import java.util.Map;

public class CoreZoneHelper {

    /**
     * Keys are exact, case-sensitive template names, and get returns null for any name not
     * registered below, so callers need their own fallback. The map is a public mutable HashMap,
     * so entries added at runtime are seen by every later lookup.
     */
    public static final Map<String, Class<?>> ZONE_TEMPLATE_TO_CLASS = new HashMap<String, Class<?>>();

    static {
        // Each key maps to one class. A second put with an existing key replaces the earlier class
        // without error, so a new template name must differ from every name below.
        ZONE_TEMPLATE_TO_CLASS.put("app", AppTemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("banner_image", BannerImageTemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("banner_image_01", BannerImage01TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("apppass_banner_image", AppPassBannerImageItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("large_image", LargeImageTemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("no_image", NoImageTemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("small_image", SmallImageTemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("text", TextTemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("listrow_01", ListRow01TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("listrow_02", ListRow02TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("listrow_03", ListRow03TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("listrow_04", ListRow04TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("listrow_06", ListRow06TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("listrow_07", ListRow07TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("listrow_09", ListRow09TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("listrow_10", ListRow10TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("listrow_11", ListRow11TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("listrow_17", ListRow17TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("listrow_18", ListRow18TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("listrow_19", ListRow19TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("listrow_20", ListRow20TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("about", AboutItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("settings", SettingsItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("learnmore_01", LearnMore01TemplateItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("app_pass", AppPassRowItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("selfservice_disclaimer", DisclaimerItem.class);
        ZONE_TEMPLATE_TO_CLASS.put("feature", FeatureNoViewItem.class);
    }

    /**
     * Each constant carries a label for grouping zone content. Every label except two comes from a
     * string resource, resolved once when the enum is initialized and then kept in a field, so a
     * later locale change does not update it.
     */
    public enum CARE_CATEGORY {
        ACCOUNT(ZoneApplication.getContext().getString(R.string.category_my_account)),
        SUPPORT(ZoneApplication.getContext().getString(R.string.category_support)),
        DEVICE(ZoneApplication.getContext().getString(R.string.category_my_device)),
        NEWS(ZoneApplication.getContext().getString(R.string.category_sprint_news)),
        NETWORK(ZoneApplication.getContext().getString(R.string.category_network)),
        SETTING_CARE(ZoneApplication.getContext().getString(R.string.category_settings)),
        APPOINTMENT(ZoneApplication.getContext().getString(R.string.category_my_appointment)),
        APPS(ZoneApplication.getContext().getString(R.string.category_apps)),
        GAMES(ZoneApplication.getContext().getString(R.string.category_games)),
        /**
         * Unlike its neighbours, this label is a fixed literal and reads the same in every locale.
         */
        SUGGESTED_APPS("Suggested Apps"),
        CARE(ZoneApplication.getContext().getString(R.string.category_care)),
        /**
         * GENERAL has an empty label rather than null, so getValue returns a non-null string for
         * every constant.
         */
        GENERAL("");

        /**
         * The field is public and not final, so callers can read it directly or overwrite it for
         * every user of the constant; getValue returns this same field.
         */
        public String value;

        CARE_CATEGORY(String val) {
            value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * A single-constant counterpart to CARE_CATEGORY, with its label loaded from resources the
     * same way but with no getter, so callers read value directly.
     */
    public enum FUN_CATEGORY {
        FUN(ZoneApplication.getContext().getString(R.string.category_fun_zone));

        public String value;

        FUN_CATEGORY(String val) {
            value = val;
        }
    }

    /**
     * These name-only constants mark the settings that apply to care content, and FUN_SETTINGS
     * below offers only NOTIFICATION. Neither enum carries a key; SETTINGS supplies those.
     */
    public enum CARE_SETTINGS {

        NOTIFICATION,
        INTERCEPT
    }


    public enum FUN_SETTINGS {

        NOTIFICATION
    }

    /**
     * Each constant pairs a setting with a fixed, non-localized string key. NOTIFICATION and
     * NOTIFICATION_FUN use distinct keys, so the care and fun notification choices stay separate.
     */
    public enum SETTINGS {

        NOTIFICATION("displayNotifications"),
        NOTIFICATION_FUN("displayNotifications_fun"),
        INTERCEPT("interceptCareCalls"),
        UPDATE("autoUpdateZone"),
        NETWORK("networkPerformanceData");

        public String value;

        SETTINGS(String val) { value = val; }
    }
}
