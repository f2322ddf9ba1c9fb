package com.evdaro.zone.lib.core.style;

import android.graphics.Color;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.BrandData;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Base class for styles that come from the brand
 * UI configuration data.
 * 
 * Conventions:
 * - All variables contain null by default. null implies that
 *     the field is not configured.
 * - All constructors and parseXxxx methods allow styles to be
 *     configured independently from one another.
 */
abstract public class CachedStyle {
    private final Logger log = Logger.getLogger(CachedStyle.class);
    private BrandData mData = null;
    private final String mKey;

    /**
     * Creates a new stylable instance using the given #key
     * to look up the associated style data in the brand data
     */
    public CachedStyle(String key) {
        mKey = key;
    }

    /**
     * Updates the style configuration if necessary
     */
    protected void checkCache() {
        BrandData data = BrandData.instance();
        // Compared by reference, so styles are reparsed only when BrandData.instance() returns a
        // different object, and once more if it becomes null.
        if (data != mData) {
            // Reread style configuration
            mData = data;
            // Stays null when brand data, its root object or the key is absent, so subclasses
            // reset to unconfigured.
            JSONObject styleObject = null;
            if (mData != null) {
                JSONObject rootObject = mData.getData();
                if (rootObject != null) {
                    try {
                        // getJSONObject throws when the key is missing or not an object; that
                        // counts as not configured.
                        styleObject = rootObject.getJSONObject(mKey);
                    } catch (Throwable t) {
                        // Do nothing
                    }
                }
            }
            updateStyles(styleObject);
        }
    }

    /**
     * Updates all of the style parameters from
     * the supplied style object.
     */
    protected abstract void updateStyles(JSONObject styleObject);
    
    /**
     * Parses a size value with the specified name from
     * the supplied style object.
     * 
     *  @see #parseColor(JSONObject, String, Integer)
     */
    protected Float parseSize(JSONObject styleObject, String name, Float def) {
        Float newValue = def;
        String size = styleObject.optString(name, null);
        if (Util.isNonEmptyString(size)) {
            // A non-numeric string throws NumberFormatException to the caller; only color parsing
            // catches errors.
            newValue = Float.valueOf(size);
        }
        return newValue;
    }

    /**
     * Parses a color value with the specified name from
     * the supplied style object. If the name does not
     * exist or the parameter is invalid, the specified
     * default value is used. A null default value means
     * that the corresponding style parameter should 
     * not be set: the value will be ignored.
     */
    protected Integer parseColor(JSONObject styleObject, String name, Integer def) {
        Integer newValue = def;
        String color = styleObject.optString(name, null);
        if (Util.isNonEmptyString(color)) {
            // Leading '#' is optional in the data, so "FF0000" and "#FF0000" give the same color.
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            try {
                newValue = Color.parseColor(color);
            } catch (Throwable t) {
                log.error("Can't parse color '" + name + "' with value '" + color + "'", t);
            }
        }
        return newValue;
    }

}
