/*
 * Converts between objects and JSON text through one shared Jackson ObjectMapper. Jackson's
 * checked IOException becomes an IllegalArgumentException whose message names the class or object.
 */
package com.welribex.framework.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Plain objects to JSON and back, with Jackson.
 */
public abstract class PojoJsonMapper {
	/**
	 * An ObjectMapper that is not reconfigured can be shared across threads, so one static
	 * instance serves every caller.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return mapper.readValue(json, clazz);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read " + clazz.getName() + " from json: " + json, e);
		}
	}

	public static String toJson(Object object) {
		try {
			return mapper.writeValueAsString(object);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot write json of " + object, e);
		}
	}
}
