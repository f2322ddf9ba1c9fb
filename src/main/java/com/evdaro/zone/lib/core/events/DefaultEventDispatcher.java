package com.evdaro.zone.lib.core.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This EventDispatcher implementation is where listener objects are registered 
 * for certain event strings. Event objects are passed through to the dispatched 
 * method for each type of event and are notified about those registered objects.  
 */
public class DefaultEventDispatcher implements EventDispatcher {
	
    EventDispatcher dispatcher = null;
    
    /**
     * Keys are held weakly: a type string no longer referenced elsewhere may be dropped with its
     * listeners. The type constants are literals, so they stay reachable.
     */
    protected Map<String, List<EventListener>> listenerMap = new WeakHashMap<String, List<EventListener>>();

    public DefaultEventDispatcher() {
        dispatcher = this;
    }
    
    public DefaultEventDispatcher(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * <p>
     * Adds the specified <code>listener</code> to the collection of listeners for
     * notification of the specified <code>eventType</code>. If the
     * <code>listener</code> associated with that specific <code>eventType</code> has
     * already been registered, no changes are made.
     * </p>
     * 
     * @param listener
     *            <code>EventListener</code> to register with this
     *            <code>EventDispatcher</code>.
     * @param eventType
     *            Event type string to associate the <code>listener</code> with.
     * 
     */
    @Override
    public void addEventListener(EventListener listener, String eventType) {
        // If this is the first time we're adding a listener for this eventType
        // We'll create an ArrayList to hold the EventListener
        if (listenerMap.get(eventType) == null) {
            // The list comes from createListenerList, so subclasses can choose the list type.
            listenerMap.put(eventType, createListenerList());
        }
        // grab the current list of listeners for this event type
        List<EventListener> listenerList = listenerMap.get(eventType);
        // if the listener is not in the list then add it
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    /**
     * <p>
     * Removes the specified <code>listener</code> from the collection of listeners
     * for notification of the specified <code>eventType</code>. If no instance of
     * <code>listener</code> has been previously registered for <code>eventType</code>,
     * no changes are made.
     * 
     * @param listener
     *            <code>EventListener</code> to unregister with this
     *            <code>EventDispatcher</code>.
     * @param eventType
     *            Event type string to associate the <code>listener</code> with.
     * 
     */
    @Override
    public boolean removeEventListener(EventListener listener, String eventType) {
        // Returns false only when the type has no list. If the listener is absent from an existing
        // list, it returns true.
        boolean success = false;
        // Since we don't validate the listenerMap and the included ArrayList when the
        // EventDispatcher is created
        // We need to check to make sure the values do exist
        if (listenerMap.get(eventType) != null) {
            if (listenerMap.get(eventType).contains(listener)) {
                success = listenerMap.get(eventType).remove(listener);
            } else {
                // if there's no mention of the listener then we can say that it has already
                // been removed
                success = true;
            }
        }
        return success;
    }
    
    public String[] removeEventListener(EventListener listener) {
        ArrayList<String> keys = new ArrayList<String>();
        Iterator<String> iterator = listenerMap.keySet().iterator();
        // Sized to the whole map. Any slots left unfilled after the collected types are null.
        String[] successes = new String[listenerMap.size()];
        while(iterator.hasNext()) {
        	String key = iterator.next();
            if (removeEventListener(listener, key)) {
                keys.add(key);
            }
        }
        return keys.toArray(successes);
    }
    
    /**
     * Tries every type even after a failure. Returns true only if all succeed; an empty array
     * gives true.
     */
    public boolean removeEventListener(EventListener listener, String[] eventTypes) {
        boolean success = true;
        for (String type : eventTypes) {
            if (removeEventListener(listener, type) && success) {
                success = true;
            } else {
                success = false;
            }
        }
        return success;
    }

    @Override
    public boolean dispatchEvent(Event evt) {
        boolean received = false;
        String type = evt.getType();
        
        // The target ends up as this dispatcher either way, because iterateListenerList sets it
        // again.
        if (evt.getTarget() == null) {
            evt.setTarget(this);
        }

        if (listenerMap.containsKey(type)) {
            List<EventListener> listenerList = listenerMap.get(type);
            // With a list of listeners, we need to iterate over them
            if (listenerList != null) {
			    // An empty list reports false, but the loop still runs, doing nothing.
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

    /**
     * Iterates over the List and sets the target before sending an event out.
     * 
     * @param listenerList
     *            The List that needs to be iterated over
     * @param evt
     *            The event that we are sending out
     */
    private synchronized void iterateListenerList(List<EventListener> listenerList, Event evt) {
        evt.setTarget(this);
        // Iterate over a copy so listeners may unregister themselves while receiving
        for (EventListener listener : new ArrayList<EventListener>(listenerList)) {
            listener.receiveEvent(evt);
        }
    }

    @Override
    public String toString() {
        return "DefaultEventDispatcher [listenerMap=" + listenerMap + "]";
    }
    
    protected List<EventListener> createListenerList() {
        return new ArrayList<EventListener>();
    }
    
    /**
     * Replaces the map and drops every registration.
     */
    protected void createListenerMap() {
        listenerMap = new WeakHashMap<String, List<EventListener>>();
    }
    
    /**
     * Uses equals across all event types.
     */
    @Override
    public boolean hasEventListener(EventListener oneListener) {
        Collection<List<EventListener>> lists = listenerMap.values();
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

    /**
     * True when the type has a list, even if that list is empty.
     */
    public boolean hasEventListener(String evtType) {
        return listenerMap.keySet().contains(evtType) && listenerMap.get(evtType) != null;
    }
    
    /**
     * Equivalent to containsKey. It stays true after the last listener for the type is removed.
     */
    @Override
    public boolean willTrigger(String eventType) {
        boolean result = false;
        if ((listenerMap != null) && (listenerMap.keySet() != null)) {
            Iterator<String> iterator = listenerMap.keySet().iterator();
            while(iterator.hasNext()) {
                if (eventType.equals(iterator.next())) {
                	result = true;
                	break;
                }
            }
        }
        return result;
    }

}
