package com.evdaro.zone.lib.core.events;

/**
 * The EventDispatcher interface allows the registration of Objects implementing
 * <code>EventListener</code> for receiving notification of the occurrence of
 * events designated with an <code>EventType</code>.
 * 
 * The implementation of EventDispatchers should be weak referenced, to avoid
 * the accidental repeat registration of the same listener more than once.
 * 
 */
public interface EventDispatcher {

	/**
	 * <p>
	 * Adds the specified <code>listener</code> to the collection of listeners for
	 * notification of the specified <code>eventType</code>. Listeners must exist
	 * for an event to be dispatched.
	 * </p>
	 * 
	 * @param listener
	 *            <code>EventListener</code> to register with this
	 *            <code>EventDispatcher</code>.
	 * @param eventType
	 *            Event type string to associate the <code>listener</code> with.
	 * 
	 */
    void addEventListener(EventListener listener, String eventType);
    
	/**
	 * <p>
	 * Removes the specified <code>listener</code> from the collection of listeners
	 * for notification of the specified <code>eventType</code>.
	 * 
	 * @param listener
	 *            <code>EventListener</code> reference to unregister with this
	 *            <code>EventDispatcher</code>.
	 * @param eventType
	 *            Event type string to indicate the associated <code>listener</code>.
	 * @return True if the listener was removed or was not registered for that
	 *             eventType
	 */
    boolean removeEventListener(EventListener listener, String eventType);
    
    /**
     * Delivers evt to the listeners of its type. Both implementations return true only when that
     * type's listener list is non-empty.
     */
    boolean dispatchEvent(Event evt);

	/**
	 * @param listener
	 *            <code>EventListener</code> reference to find in
	 *            this <code>EventDispatcher</code>
	 * 
	 * @return True if the <code>listener</code> exists in the
	 *          <code>listenerMap</code>
	 */
    boolean hasEventListener(EventListener listener);
    
	/**
	 * @param eventType
	 *            Event type string
	 * 
	 * @return True if the <code>eventType</code> exists in the
	 *          <code>listenerMap</code>
	 */
    boolean willTrigger(String eventType);
    
}
