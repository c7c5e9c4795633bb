/*
 * Converts a parsed org.json tree into plain Java values. transformJso2Pojo passes the root to
 * transform, which recurses through nested objects and arrays. An object with a javaClass key goes
 * whole to the shared jabsorb serializer; other objects become HashMaps and arrays become
 * ArrayLists.
 */
package com.welribex.framework.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jabsorb.JSONSerializer;
import org.jabsorb.serializer.SerializerState;
import org.jabsorb.serializer.UnmarshallException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON to Java: objects with "javaClass" become beans of that class (jabsorb's rules), other
 * objects maps and arrays lists, converted all the way down.
 */
public class JSONTransformer {
	private final JSONSerializer serializer = new JSONSerializer();

	public JSONTransformer() {
		try {
			// The default serializers must be registered before any unmarshall; a failure here is
			// rethrown unchecked, so construction fails.
			serializer.registerDefaultSerializers();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public Object transformJso2Pojo(JSONObject json) {
		return transform(json);
	}

	private Object transform(Object value) {
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			if (json.has("javaClass")) {
				try {
					// The subtree under a javaClass object is not walked here, because jabsorb
					// converts all of it; each call gets a fresh SerializerState.
					return serializer.unmarshall(new SerializerState(), null, json);
				} catch (UnmarshallException e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<?> keys = json.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				map.put(key, transform(json.opt(key)));
			}
			return map;
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(transform(array.opt(i)));
			}
			return list;
		}
		// JSONObject.NULL becomes Java null; strings, numbers and booleans pass through unchanged.
		return value == JSONObject.NULL ? null : value;
	}
}
