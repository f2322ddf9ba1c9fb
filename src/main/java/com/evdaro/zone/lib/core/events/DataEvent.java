/*
 * Event whose typed payload is fixed when the event is built.
 */
package com.evdaro.zone.lib.core.events;

/**
 * Event carrying a data payload
 */
public class DataEvent<T> extends Event {

    public static String DATA = "com.evdaro.zone.lib.core.events.DataEvent.DATA";

    private final T mData;

    public DataEvent(String type, T data) {
        super(type);
        mData = data;
    }

    public T getData() {
        return mData;
    }
    
    /**
     * The payload's runtime class, or null when there is no payload, lets listeners check the
     * type.
     */
    public Class<?> getParameterClass() {
    	return mData == null ? null : mData.getClass();
    }
}
