package com.evdaro.zone.lib.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Takes the Alert information to create and manage new AlertItems
 */

public class AlertItemData implements Parcelable {

    /**
     * Alert keys, usable with AlertsItemHolder to avoid duplicate alerts.
     */
    public static final String BATTERY_CHARGING_ALERT_KEY = "battery_charging_alert";
    public static final String BATTERY_HEALTH_ALERT_KEY = "battery_health_alert";
    public static final String STORAGE_LOW_MEMORY_ALERT_KEY = "storage_low_memory_alert";

    private String mTitle;
    private String mDescription;
    private String mSearchTitle;
    private String mSearchValue;

    public AlertItemData() {

    }

    public AlertItemData(Parcel source) {
        readFromParcel(source);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setSearchTitle(String searchTitle) {
        mSearchTitle = searchTitle;
    }

    public String getSearchTitle() {
        return mSearchTitle;
    }

    public void setSearchValue(String searchValue) {
        mSearchValue = searchValue;
    }

    public String getSearchValue() {
        return mSearchValue;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so there are no special contents.
        return 0;
    }

    /**
     * The field order here must match readFromParcel exactly, or fields get mixed up on read.
     */
    @Override
    /** Write the object's data to the passed-in Parcel */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mSearchTitle);
        dest.writeString(mSearchValue);
    }

    private void readFromParcel(Parcel source) {
        // With a null parcel, every field stays null.
        if (source != null) {
            mTitle = source.readString();
            mDescription = source.readString();
            mSearchTitle = source.readString();
            mSearchValue = source.readString();
        }
    }

    /**
     * Creates AlertItemData instances from a Parcel
     */
    public static final Parcelable.Creator<AlertItemData> CREATOR
            = new Parcelable.Creator<AlertItemData>() {
        /** Create a new instance of the Parcelable class, instantiating it from the given Parcel whose data had previously been written by Parcelable.writeToParcel() */
        @Override
        public AlertItemData createFromParcel(Parcel in) {
            return new AlertItemData(in);
        }
        /** Create a new array of the Parcelable class. */
        @Override
        public AlertItemData[] newArray(int size) {
            return new AlertItemData[size];
        }
    };
}
