/*
 * Event sent with one of three filter type strings, carrying a typed payload that can be replaced
 * after creation.
 */
package com.evdaro.zone.lib.core.events;

/**
 * Event used when a filter changes.
 */
public class FilterEvent<T> extends Event {
    
	   // The constant event types
    
    public static final String FILTER_SELECT = "com.evdaro.zone.lib.core.events.FilterEvent.filterSelect";
    public static final String FILTER_CHANGE = "com.evdaro.zone.lib.core.events.FilterEvent.filterChange";
    public static final String CURSOR_CHANGE = "com.evdaro.zone.lib.core.events.FilterEvent.cursorChange";
    
    /**
     * Protected and mutable, unlike DataEvent's final payload, so a listener or subclass may
     * replace it after the event is built.
     */
    protected T data;
    
    public FilterEvent(String type, T data) {
        super(type);
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
