/*
 * A jabsorb serializer that carries binary content as base64 inside a JSON object. encode and
 * decode are package-level helpers that InputStreamSerializer also uses. encode writes the bytes
 * under "bytes" and, when class hints are on, the class name under "javaClass". decode reads the
 * bytes back and records the JSON node in the SerializerState. tryUnmarshall only checks that
 * decoding succeeds, and unmarshall wraps the decoded bytes in a SerialBlob.
 */
package com.welribex.jsonrpc.extra;

import com.welribex.framework.util.IOUtils;

import java.sql.Blob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.codec.binary.Base64;
import org.jabsorb.serializer.AbstractSerializer;
import org.jabsorb.serializer.MarshallException;
import org.jabsorb.serializer.ObjectMatch;
import org.jabsorb.serializer.SerializerState;
import org.jabsorb.serializer.UnmarshallException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends any java.sql.Blob as {"javaClass": SerialBlob, "bytes": base64}; it is read back as a
 * SerialBlob.
 */
public class BlobSerializer extends AbstractSerializer {

	private static final long serialVersionUID = 1L;

	static final String BYTES = "bytes";

	/**
	 * These two classes are the ones listed for registration, while canSerialize widens the claim
	 * to every Blob implementation.
	 */
	private static final Class[] SERIALIZABLE_CLASSES = new Class[] { Blob.class, SerialBlob.class };

	private static final Class[] JSON_CLASSES = new Class[] { JSONObject.class };

	public Class[] getSerializableClasses() {
		return SERIALIZABLE_CLASSES;
	}

	public Class[] getJSONClasses() {
		return JSON_CLASSES;
	}

	/**
	 * jabsorb looks serializers up by exact class, so every implementation is claimed here.
	 */
	public boolean canSerialize(Class clazz, Class jsonClazz) {
		// The JSON side must be an object, or left unspecified as null.
		return Blob.class.isAssignableFrom(clazz) && (jsonClazz == null || jsonClazz == JSONObject.class);
	}

	public Object marshall(SerializerState state, Object p, Object o) throws MarshallException {
		try {
			Blob blob = (Blob) o;
			// The whole stream is read into memory before encoding, and the hint is SerialBlob
			// whatever the Blob's own class, so the receiving side builds a SerialBlob.
			return encode(ser.getMarshallClassHints(), SerialBlob.class, IOUtils.getBytes(blob.getBinaryStream()));
		} catch (SQLException e) {
			throw new MarshallException("cannot read blob: " + e.getMessage());
		}
	}

	static JSONObject encode(boolean hints, Class<?> javaClass, byte[] bytes) throws MarshallException {
		try {
			JSONObject obj = new JSONObject();
			if (hints) {
				obj.put("javaClass", javaClass.getName());
			}
			obj.put(BYTES, Base64.encodeBase64String(bytes));
			return obj;
		} catch (JSONException e) {
			throw new MarshallException(e.getMessage());
		}
	}

	static byte[] decode(SerializerState state, Object json) throws UnmarshallException {
		try {
			byte[] bytes = Base64.decodeBase64(((JSONObject) json).getString(BYTES));
			// The node is recorded as OKAY here, and unmarshall later overwrites that record with
			// the finished object.
			state.setSerialized(json, ObjectMatch.OKAY);
			return bytes;
		} catch (JSONException e) {
			// A JSON object without a "bytes" string is reported as an UnmarshallException that
			// names the object.
			throw new UnmarshallException("no " + BYTES + " in " + json);
		}
	}

	public ObjectMatch tryUnmarshall(SerializerState state, Class clazz, Object json) throws UnmarshallException {
		decode(state, json);
		return ObjectMatch.OKAY;
	}

	public Object unmarshall(SerializerState state, Class clazz, Object json) throws UnmarshallException {
		try {
			// SerialBlob's constructor can throw SQLException, which is rethrown as an
			// UnmarshallException with the same message.
			SerialBlob blob = new SerialBlob(decode(state, json));
			state.setSerialized(json, blob);
			return blob;
		} catch (SQLException e) {
			throw new UnmarshallException(e.getMessage());
		}
	}
}
