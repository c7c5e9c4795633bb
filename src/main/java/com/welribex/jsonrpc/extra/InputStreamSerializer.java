/*
 * A jabsorb serializer for streams that reuses BlobSerializer's encode and decode, so a stream
 * travels in the same {"javaClass", "bytes"} form as a blob, with ByteArrayInputStream as the
 * class hint. marshall drains the stream into memory. unmarshall builds an in-memory stream over
 * the decoded bytes and records it in the SerializerState.
 */
package com.welribex.jsonrpc.extra;

import com.welribex.framework.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jabsorb.serializer.AbstractSerializer;
import org.jabsorb.serializer.MarshallException;
import org.jabsorb.serializer.ObjectMatch;
import org.jabsorb.serializer.SerializerState;
import org.jabsorb.serializer.UnmarshallException;
import org.json.JSONObject;

/**
 * Sends the content of any InputStream as base64, read to its end; it is read back as a
 * ByteArrayInputStream.
 */
public class InputStreamSerializer extends AbstractSerializer {

	private static final long serialVersionUID = 1L;

	private static final Class[] SERIALIZABLE_CLASSES = new Class[] { InputStream.class, ByteArrayInputStream.class };

	private static final Class[] JSON_CLASSES = new Class[] { JSONObject.class };

	public Class[] getSerializableClasses() {
		return SERIALIZABLE_CLASSES;
	}

	public Class[] getJSONClasses() {
		return JSON_CLASSES;
	}

	public boolean canSerialize(Class clazz, Class jsonClazz) {
		// Any InputStream subclass is accepted, for example a FileInputStream; the JSON side must
		// be an object or unspecified.
		return InputStream.class.isAssignableFrom(clazz) && (jsonClazz == null || jsonClazz == JSONObject.class);
	}

	public Object marshall(SerializerState state, Object p, Object o) throws MarshallException {
		// After marshalling, the caller's stream has been read to its end, so it cannot be read
		// again from the start.
		return BlobSerializer.encode(ser.getMarshallClassHints(), ByteArrayInputStream.class, IOUtils.getBytes((InputStream) o));
	}

	public ObjectMatch tryUnmarshall(SerializerState state, Class clazz, Object json) throws UnmarshallException {
		BlobSerializer.decode(state, json);
		return ObjectMatch.OKAY;
	}

	public Object unmarshall(SerializerState state, Class clazz, Object json) throws UnmarshallException {
		// The receiver gets a fresh stream positioned at the first decoded byte, whatever kind of
		// stream was sent.
		ByteArrayInputStream in = new ByteArrayInputStream(BlobSerializer.decode(state, json));
		state.setSerialized(json, in);
		return in;
	}
}
