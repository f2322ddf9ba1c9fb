package com.evdaro.zone.lib.core;

import java.util.HashMap;

/**
 * Singleton object for holding onto alert objects by key,
 * so that they can be checked against to prevent duplicate alerts
 *
 */
public final class AlertsItemHolder {
    private static AlertsItemHolder sAlertsItemHolder;
    /**
     * The map is static but is made in the constructor, so every access has to go through
     * instance() first.
     */
    private static HashMap<String, Object> sAlerts = null;

    /**
     * Private constructor
     */
    private AlertsItemHolder() {
        sAlerts = new HashMap<String, Object>();
    }

    /**
     * Returns an instance of the singleton object
     *
     * @return object holdier
     */
    public static AlertsItemHolder instance() {
        // The lazy creation is not synchronized, so this is meant for single thread use, such as
        // the UI thread.
        if (sAlertsItemHolder == null) {
            sAlertsItemHolder = new AlertsItemHolder();
        }
        return sAlertsItemHolder;
    }

    /**
     * Used to add an object to the singleton holder
     *
     * @param key   The unique identifier of the object
     * @param value the object to store
     */
    public void put(final String key, final Object value) {
        // Putting an existing key replaces the stored object; HashMap allows a null key and null
        // values.
        sAlerts.put(key, value);
    }

    /**
     * Used to retrieve an object from the singleton holder
     *
     * @param key The string key/id of the object that was saved
     * @return object
     */
    public Object get(final String key) {
        // Returns null both for a missing key and for a key stored with a null value.
        return sAlerts.get(key);
    }

    /**
     * Used to remove an object from the singleton holder
     *
     * @param key The string key/id of the object that was saved
     */
    public void remove(final String key) {
        sAlerts.remove(key);
    }
}
