package com.evdaro.zone.lib.core.events;

/**
 * The EventListener is passed in to an EventDispatcher when the user wishes to 
 * know when an event has been dispatched by the EventDispatcher.
 * 
 */
public interface EventListener{
	/**
	 * This function is called when the event is dispatched. It is up to the
	 * user to remove the listener from the dispatcher if they no longer want 
	 * to be notified of the events dispatched.
	 * 
	 * @param evt Event object
	 */
	void receiveEvent(Event evt);
}
