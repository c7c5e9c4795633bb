package com.welribex.jsonrpc.client;

import com.welribex.framework.rpc.RpcClient;
import com.welribex.jsonrpc.extra.BlobSerializer;
import com.welribex.jsonrpc.extra.InputStreamSerializer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.jabsorb.JSONSerializer;
import org.jabsorb.serializer.MarshallException;
import org.jabsorb.serializer.SerializerState;
import org.jabsorb.serializer.UnmarshallException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON-RPC 客户端实现.
 * 
 * <h3>用法:</h3>
 * 
 * <pre>
 * String url = &quot;http://localhost/json-test-webapp/json.rpc&quot;;
 * JSONRpcClient client = new JSONRpcClient(url);
 * client.callMethod(&quot;chatRoom.invite&quot;, new Object[] { &quot;SomeUser&quot; });
 * Bundle customer = createSampleCustomer();
 * ArrayList list = new ArrayList();
 * list.add(customer);
 * client.callMethod(&quot;spaceStation.removeCustomers&quot;, new Object[] { list });
 * 
 * </pre>
 * 
 * 
 */
public class JSONRpcClient implements RpcClient {
	private final Logger logger = LoggerFactory.getLogger(JSONRpcClient.class);

	/**
	 * A JSON (jabsorb) serializer to convert serialized JSONRPC results to
	 * objects
	 */
	private JSONSerializer serializer;

	/**
	 * the URL of the remote JSONRPC service
	 */
	private String url;
	private String username;
	private String password;

	/**
	 * 客户端初始化.
	 * 
	 * @param a_url
	 *            指向HTTP JSON-RPC服务的URL（如:
	 *            http://localhost/json-test-webapp/json.rpc）
	 */
	public JSONRpcClient(String a_url) {
		this(a_url, null, null);
	}

	public JSONRpcClient(String a_url, String a_username, String a_password) {
		try {
			// A failure while setting up the serializer is only printed, and the client is still
			// constructed.
			serializer = new JSONSerializer();
			serializer.registerDefaultSerializers();
			serializer.registerSerializer(new BlobSerializer());
			serializer.registerSerializer(new InputStreamSerializer());
			this.url = a_url;
			this.username = a_username;
			this.password = a_password;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int idSeq = 0;

	/**
	 * 得到下一个MsgID
	 * 
	 * @return 下一个MsgID
	 */
	private int nextId() {
		// Ids start at 1 and increase by one with each call made on this client.
		return ++idSeq;
	}

	/**
	 * Sends a JSONRPC formatted method call invocation to a remote server over
	 * HTTP.
	 * 
	 * @param a_request
	 *            the JSONRPC request to execute (will be serialized and sent
	 *            over HTTP)
	 * @return the JSON response returned by the remote JSONRPC service
	 * @throws ClientError
	 *             if the HTTP request fails or the response is invalid
	 */
	private JSONObject sendAndReceive(JSONObject a_request) {
		// A new HTTP client is created and closed for every call, and the server is asked to close
		// the connection after the exchange.
		CloseableHttpClient httpClient = HttpClients.createDefault();
		CloseableHttpResponse httpResponse = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-type", "text/plain");
			httpPost.addHeader("Connection", "close");
			if (username != null) {
				try {
					// Basic auth is added only when a username was given. For example, "a" and "b"
					// give "Basic YTpi".
					String auth = new String(Base64.encodeBase64((username + ":" + password).getBytes("utf8")));
					httpPost.addHeader("Authorization", "Basic " + auth);
				} catch (UnsupportedEncodingException e) {
					logger.error("base64 encode error", e);
				}
			}
			HttpEntity entity = new StringEntity(a_request.toString(), ContentType.create("text/plain", "utf8"));
			httpPost.setEntity(entity);

			httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Any status other than 200 is treated as a failure, including other 2xx codes.
			if (statusCode != HttpStatus.SC_OK) {
				throw new ClientError("HTTP Status - " + httpResponse.getStatusLine().getReasonPhrase() + " ("
						+ statusCode + ")" + "[" + url + "]");
			}
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			JSONTokener tokener = new JSONTokener(responseHandler.handleResponse(httpResponse));

			// The body must be a JSON object. An array or any other value fails the cast and ends
			// up as a ClientError.
			JSONObject response = (JSONObject) tokener.nextValue();
			if (response == null) {
				throw new ClientError("Invalid response type.[" + url + "]");
			}
			return response;
		} catch (Exception e) {
			// Every failure in this block leaves as a new ClientError wrapping the cause,
			// including the ClientErrors thrown above.
			logger.error("sendAndReceive error.", e);
			throw new ClientError(e);
		} finally {
			if (httpResponse != null) {
				try {
					// The response is closed whether or not parsing succeeded.
					httpResponse.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				httpClient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理异常
	 * 
	 * @param response
	 * @throws ResponseError
	 */
	private void processException(JSONObject response) {
		try {
			JSONObject error = response.optJSONObject("error");
			if (error != null) {
				String trace = null;
				if (error.has("trace"))
					trace = error.getString("trace");
				String message = "";
				if (error.has("msg"))
					message = error.getString("msg");
				// Built from the error object's code, msg and trace. msg defaults to "" and trace
				// to null, and code must be an integer.
				throw new ResponseError((Integer) error.get("code"), message, trace);
			} else {
				throw new ResponseError(590, "Unknown response:" + response.toString(2),
						null);
			}
		} catch (JSONException e) {
			logger.error("parse JSONObject response error", e);
			throw new ClientError(e);
		}
	}

	@Override
	public Object callMethod(String a_methodName, Object[] a_arguments) {
		JSONObject request = new JSONObject();
		try {
			request.put("id", nextId());
			request.put("method", a_methodName);
			JSONArray base = new JSONArray();
			// Each argument is marshalled with its index. Null arguments send an empty params
			// array.
			if (a_arguments != null)
				for (int i = 0; i < a_arguments.length; i++)
					base.put(serializer.marshall(new SerializerState(), null, a_arguments[i], i));
			request.put("params", base);
		} catch (MarshallException e) {
			// A marshalling error fails the call before anything is sent.
			e.printStackTrace();
			throw new ClientError(e);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject response = sendAndReceive(request);
		// A response without "result" goes to processException, which throws ResponseError when it
		// finds an error object.
		if (!response.has("result")) {
			processException(response);
		}
		Object result = null;
		try {
			result = response.get("result");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (result == null) {
			processException(response);
		}
		try {
			// Rebuilds Java objects with the serializer set up in the constructor, including the
			// Blob and InputStream serializers. An unmarshalling failure is a ClientError.
			return serializer.unmarshall(new SerializerState(), null, result);
		} catch (UnmarshallException e) {
			e.printStackTrace();
			throw new ClientError(e);
		}
	}
}
