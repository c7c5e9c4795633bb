/*
 * Runs a JSON-RPC client against a live embedded Jetty server to check round trips and how
 * failures are sorted. Class-level setup registers a Service instance as svc on the jabsorb global
 * bridge, together with Blob and InputStream serializers, and mounts the RPC servlet at an open
 * path and a Basic-auth path, plus a raw servlet that answers with a chosen body. Tests call
 * methods by name and either assert the results or assert whether a failure surfaces as
 * ResponseError, reported by the server, or as ClientError, raised for transport, decoding or
 * argument problems.
 */
package com.welribex.jsonrpc.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welribex.framework.util.IOUtils;
import com.welribex.jsonrpc.extra.BlobSerializer;
import com.welribex.jsonrpc.extra.InputStreamSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.rowset.serial.SerialBlob;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.jabsorb.JSONRPCBridge;
import org.jabsorb.JSONRPCServlet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JSONRpcClientTest {

    /**
     * A plain bean with getters and setters, so the bridge can turn it into JSON and back through
     * its properties.
     */
    public static class Point {
        private int x;
        private int y;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

    public static class Service {
        public int add(int a, int b, int c) {
            return a + b + c;
        }

        /**
         * Mutates and returns the server's own copy decoded from the request, so the client
         * receives the moved value as a new object.
         */
        public Point move(Point p, int dx) {
            p.setX(p.getX() + dx);
            return p;
        }

        public void fail(String message) {
            throw new IllegalStateException(message);
        }

        public Blob echoBlob(Blob blob) {
            return blob;
        }

        public long length(Blob blob) throws SQLException {
            return blob.length();
        }

        public InputStream upper(InputStream in) {
            return new ByteArrayInputStream(IOUtils.inputStreamToString(in, "UTF-8").toUpperCase().getBytes());
        }
    }

    /** Lets through only requests with Basic auth of user:secret. */
    public static class BasicAuthFilter implements Filter {
        public void init(FilterConfig config) {
        }

        /**
         * Compares the whole Authorization header to one fixed value; anything else, including a
         * missing header, gets 401 and never reaches the RPC servlet.
         */
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            if ("Basic dXNlcjpzZWNyZXQ=".equals(((HttpServletRequest) request).getHeader("Authorization"))) {
                chain.doFilter(request, response);
            } else {
                ((HttpServletResponse) response).sendError(401);
            }
        }

        public void destroy() {
        }
    }

    /** Answers with the body given in its query string. */
    public static class RawServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // The body parameter is read from the query string of the POST URL, which lets a test
            // make the server answer with any text it chooses.
            response.getWriter().write(request.getParameter("body"));
        }
    }

    private static Server server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONRPCBridge bridge = JSONRPCBridge.getGlobalBridge();
        bridge.registerSerializer(new BlobSerializer());
        bridge.registerSerializer(new InputStreamSerializer());
        bridge.registerObject("svc", new Service());
        // Port 0 lets the operating system pick a free port; base is built afterwards from the
        // port the connector actually bound.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/app");
        context.addServlet(JSONRPCServlet.class, "/rpc");
        context.addServlet(JSONRPCServlet.class, "/secure/rpc");
        context.addServlet(RawServlet.class, "/raw");
        context.addFilter(new FilterHolder(new BasicAuthFilter()), "/secure/*", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Initialised for each test instance, which JUnit creates after startServer has run, so base
     * is already set here.
     */
    private final JSONRpcClient client = new JSONRpcClient(base + "/app/rpc");

    @Test
    public void callReturnsComputedResultAndBeans() {
        // The result is compared through Number.intValue because its exact numeric type is left to
        // the decoder: 1+2+3 gives 6.
        assertEquals(6, ((Number) client.callMethod("svc.add", new Object[] { 1, 2, 3 })).intValue());
        Point p = new Point();
        p.setX(1);
        p.setY(5);
        // x goes from 1 to 3 by dx 2 and y stays 5, showing both bean properties survive the round
        // trip.
        Point moved = (Point) client.callMethod("svc.move", new Object[] { p, 2 });
        assertEquals(3, moved.getX());
        assertEquals(5, moved.getY());
    }

    @Test
    public void serverErrorsBecomeResponseErrors() {
        try {
            client.callMethod("svc.fail", new Object[] { "boom here" });
            fail();
        } catch (ResponseError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("boom here"));
        }
        try {
            // An unregistered method also comes back as a server-side error, whose message is
            // expected to include an error code.
            client.callMethod("svc.nothing", new Object[0]);
            fail();
        } catch (ResponseError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("code"));
        }
    }

    @Test
    public void transportFailureIsAClientError() {
        try {
            // The path lies outside the /app context, so Jetty answers 404 before any RPC
            // handling; this must arrive as a ClientError carrying the status, not as a
            // ResponseError.
            new JSONRpcClient(base + "/missing").callMethod("svc.add", new Object[] { 1, 2, 3 });
            fail();
        } catch (ResponseError e) {
            fail("not a response error");
        } catch (ClientError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("404"));
        }
    }

    @Test
    public void unreadableAnswersAndArgumentsFailTheCall() throws Exception {
        // The first body has no result and the second names a class that cannot be loaded; the raw
        // servlet returns each one as is, and decoding must fail with a ClientError.
        for (String body : new String[] { "{\"id\":1}", "{\"id\":1,\"result\":{\"javaClass\":\"no.such.Type\"}}" }) {
            try {
                new JSONRpcClient(base + "/app/raw?body=" + URLEncoder.encode(body, "UTF-8")).callMethod("svc.add", new Object[0]);
                fail(body);
            } catch (ClientError expected) {
            }
        }
        try {
            // The anonymous argument's getter throws while it is serialized, so the call must fail
            // on the client before anything is sent, which the ResponseError branch rules out.
            client.callMethod("svc.add", new Object[] { 1, new Object() {
                public int getX() {
                    throw new IllegalStateException();
                }
            }, 3 });
            fail();
        } catch (ResponseError e) {
            fail("sent without the argument");
        } catch (ClientError expected) {
        }
    }

    @Test
    public void credentialsAreSentAsBasicAuth() {
        // With user and secret the client sends a Basic header the filter accepts and 1+1+1 gives
        // 3; without credentials the filter answers 401.
        assertEquals(3, ((Number) new JSONRpcClient(base + "/app/secure/rpc", "user", "secret").callMethod("svc.add", new Object[] { 1, 1, 1 })).intValue());
        try {
            new JSONRpcClient(base + "/app/secure/rpc").callMethod("svc.add", new Object[] { 1, 1, 1 });
            fail();
        } catch (ClientError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("401"));
        }
    }

    @Test
    public void blobsAndStreamsTravelBothWays() throws Exception {
        // Includes 0 and 255 so that bytes outside printable text must survive encoding unchanged.
        byte[] bytes = new byte[] { 0, 1, 2, (byte) 255, 10 };
        Blob blob = (Blob) client.callMethod("svc.echoBlob", new Object[] { new SerialBlob(bytes) });
        // Blob positions start at 1, so this reads all five bytes.
        assertArrayEquals(bytes, blob.getBytes(1, (int) blob.length()));
        InputStream upper = (InputStream) client.callMethod("svc.upper", new Object[] { new ByteArrayInputStream("abc".getBytes()) });
        assertEquals("ABC", IOUtils.inputStreamToString(upper, "UTF-8"));
    }

    @Test
    public void emptyBlobIsSent() throws Exception {
        // A zero-length blob must still be encoded and arrive with length 0.
        assertEquals(0, ((Number) client.callMethod("svc.length", new Object[] { new SerialBlob(new byte[0]) })).intValue());
    }
}
