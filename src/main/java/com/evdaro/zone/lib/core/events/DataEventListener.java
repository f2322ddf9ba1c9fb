/*
 * mData stays null until receiveEvent runs, and stays null for events that don't qualify.
 */
package com.evdaro.zone.lib.core.events;

/**
 * Listener that unregisters itself from DataEvent.DATA on the first event
 * it receives and keeps that event's data.
 */
public abstract class DataEventListener<T> implements EventListener {
    
    protected T mData;
    
    @Override
    public void receiveEvent(Event evt) {
        // Removing before reading is harmless because DefaultEventDispatcher and
        // NotificationCenter deliver from a copy of the listener list.
        evt.getTarget().removeEventListener(this, DataEvent.DATA);
        mData = getData(evt);
    }
    
    @SuppressWarnings("unchecked")
    protected T getData(Event evt) {
    	T data = null;
    	DataEvent<T> dataEvent = null;
        // The class must be exactly DataEvent, so subclasses such as ConnectionEvent give null.
        if (evt.getClass().equals(DataEvent.class)) {
        	Class<?> parameterClass = ((DataEvent<T>) evt).getParameterClass();
        	
        	data = ((DataEvent<T>) evt).getData();
            if (data == null) {
            	return null;
            }
        	
            // parameterClass is taken from this same payload, so this holds for any non-null
            // payload.
            if ( data.getClass().equals(parameterClass)) {
                dataEvent = (DataEvent<T>) evt;
            }
        }
        
        data = dataEvent == null ? null : dataEvent.getData();
        return data;
    }
}
