/*
 * Builds Spring ResponseEntity answers whose body is the result serialized by PojoJsonMapper,
 * encoded as UTF-8 bytes, with a matching application/json content type; the one-argument form
 * answers with 200.
 */
package com.welribex.framework.util;

import com.welribex.framework.json.PojoJsonMapper;

import java.nio.charset.Charset;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Answers of RESTful handlers.
 */
public abstract class RestfulHandlerHelper {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * The object as UTF-8 JSON with the given status.
	 */
	public static ResponseEntity<byte[]> createJSONResponse(int status, Object result) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(new MediaType("application", "json", UTF8));
		// HttpStatus.valueOf throws IllegalArgumentException for a code with no HttpStatus
		// constant.
		return new ResponseEntity<byte[]>(PojoJsonMapper.toJson(result).getBytes(UTF8), headers, HttpStatus.valueOf(status));
	}

	public static ResponseEntity<byte[]> createJSONResponse(Object result) {
		return createJSONResponse(HttpStatus.OK.value(), result);
	}
}
