package com.welribex.framework.events;

import java.util.HashMap;
import java.util.Map;

/**
 * An event of a type about a source, with the target that fires it and free attributes.
 */
public class EventObject {
	private String type;
	private Object source;
	private EventTarget target;
	private Map<String, Object> attributes = new HashMap<String, Object>();

	public EventObject(String type, Object source) {
		this.type = type;
		this.source = source;
	}

	public String getType() {
		return type;
	}

	public Object getSource() {
		return source;
	}

	public EventTarget getTarget() {
		return target;
	}

	public void setTarget(EventTarget target) {
		this.target = target;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
