package com.evdaro.zone.lib.core.events;

/**
 * Base of all events: a type string and the dispatcher that sent it.
 */
public class Event {

	/**
	 * Null when built with the no-arg constructor, unless a subclass sets it.
	 */
	protected String type;

	/**
	 * Null until setTarget is called.
	 */
	private EventDispatcher mTarget;

	public Event() {
	}

	public Event(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public EventDispatcher getTarget() {
		return mTarget;
	}

	public void setTarget(EventDispatcher target) {
		mTarget = target;
	}

	@Override
	public String toString() {
		return "Event [type=" + type + "]";
	}
}
