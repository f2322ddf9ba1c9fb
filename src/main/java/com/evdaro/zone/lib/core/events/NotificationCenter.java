package com.evdaro.zone.lib.core.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Application-wide singleton event dispatcher. Listeners register for event
 * types and receive every event dispatched with that type.
 * 
 */
public class NotificationCenter implements EventDispatcher {
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static NotificationCenter sInstance = null;
	
    /**
     * Weak keys, as in DefaultEventDispatcher: unreferenced type strings may be dropped with their
     * listeners.
     */
    protected Map<String, List<EventListener>> mListenerMap = new WeakHashMap<String, List<EventListener>>();
    
    private NotificationCenter() {
    }

    /**
     * Every caller shares the one instance and its registrations.
     */
    public static NotificationCenter getInstance() {
    	if (sInstance == null) {
    		sInstance = new NotificationCenter();
    	}
    	return sInstance;
    }
    
    @Override
    public boolean dispatchEvent(Event evt) {
        boolean received = false;
        String type = evt.getType();
        
        if (evt.getTarget() == null) {
            evt.setTarget(this);
        }

        if (mListenerMap.containsKey(type)) {
            List<EventListener> listenerList = mListenerMap.get(type);
            // With a list of listeners, we need to iterate over them
            if (listenerList != null) {
			    if (listenerList.size() > 0) {
			        received = true;
			    } else {
			        received = false;
			    }
                
			    // Delivered under the dispatcher's lock
			    iterateListenerList(listenerList, evt);
			}
        }
        
        return received;
    }

    @Override
    public void addEventListener(EventListener listener, String eventType) {
        // If this is the first time we're adding a listener for this eventType
        // We'll create an ArrayList to hold the EventListener
        if (mListenerMap.get(eventType) == null) {
            // Uses a plain ArrayList directly, with no factory hook.
            mListenerMap.put(eventType, new ArrayList<EventListener>());
        }
        // grab the current list of listeners for this event type
        List<EventListener> listenerList = mListenerMap.get(eventType);
        // if the listener is not in the list then add it
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    /**
     * Removes the listener from every event type it may be registered for.
     */
    public boolean removeEventListener(EventListener listener) {
        boolean success = true;
        Iterator<String> iterator = mListenerMap.keySet().iterator();
        while(iterator.hasNext()) {
        	String key = iterator.next();
            // Because && short-circuits, once a type returns false the remaining types are
            // skipped, not just reported. That happens only when a type's list is null.
            if (success && removeEventListener(listener, key)) {
                success = true;
            } else {
                success = false;
            }
        }
        return success;
    }
    
    @Override
    public boolean removeEventListener(EventListener listener, String eventType) {
        // Returns false only when the type has no list. If the listener is absent from an existing
        // list, it returns true.
        boolean success = false;
        // Since we don't validate the listenerMap and the included ArrayList when the
        // EventDispatcher is created
        // We need to check to make sure the values do exist
        if (mListenerMap.get(eventType) != null) {
            if (mListenerMap.get(eventType).contains(listener)) {
                success = mListenerMap.get(eventType).remove(listener);
            } else {
                // if there's no mention of the listener then we can say that it has already
                // been removed
                success = true;
            }
        }
        return success;
    }

    @Override
    public boolean hasEventListener(EventListener oneListener) {
        Collection<List<EventListener>> lists = mListenerMap.values();
        for (List<EventListener> list : lists) {
        	Iterator<EventListener> iterator = list.iterator();
        	while (iterator.hasNext()) {
        		EventListener anotherListener = iterator.next();
        		if (oneListener.equals(anotherListener)) {
        			return true;
        		}
        	}
        }
        return false;
    }

    @Override
    public boolean willTrigger(String eventType) {
        boolean result = false;
        if ((mListenerMap != null) && (mListenerMap.keySet() != null)) {
            Iterator<String> iterator = mListenerMap.keySet().iterator();
            while(iterator.hasNext()) {
                if (eventType.equals(iterator.next())) {
                	result = true;
                	break;
                }
            }
        }
        return result;
    }

    /**
     * Serialized on the singleton's lock. The copy means a listener unregistering mid-delivery
     * does not break the loop.
     */
    private synchronized void iterateListenerList(List<EventListener> listenerList, Event evt) {
        evt.setTarget(this);
        // Iterate over a copy so listeners may unregister themselves while receiving
        for (EventListener listener : new ArrayList<EventListener>(listenerList)) {
            listener.receiveEvent(evt);
        }
    }
}
