package com.welribex.framework.events;

/**
 * Receives the events of the targets it is added to.
 */
public abstract class EventListener {
	public abstract void handleEvent(EventObject event);
}
