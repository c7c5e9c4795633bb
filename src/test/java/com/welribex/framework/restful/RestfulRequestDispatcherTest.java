/*
 * Sends mock servlet requests through the RestfulRequestDispatcher from a Spring context built
 * from BeanConfig and a handler for the "Item" module. The path info picks the module, then either
 * an entity id or "collection", then an action name; the dispatcher calls the matching handler
 * method and writes its result. Plain strings wrapped by createResponseEntity come out as
 * text/html, while results of createJSONResponse or bare objects are JSON-encoded. Unknown
 * collection actions fall back to welcome, while unknown entity actions, internal method names and
 * unknown modules give 404.
 */
package com.welribex.framework.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.hibernate.validator.constraints.NotBlank;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.validation.BindingResult;

public class RestfulRequestDispatcherTest {

    public static class Item {
        @NotBlank
        private String name;
        private int count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * getModule supplies "Item", the first path segment the dispatcher matches; welcome takes the
     * fallback, create a collection action and view an entity action with the id from the path.
     */
    public static class ItemHandler extends AbstractRestfulRequestHandler {
        public String getModule() {
            return "Item";
        }

        public Object welcome(RestfulHandleContext context) {
            return "welcome";
        }

        public Object create(RestfulHandleContext context) {
            Item item = new Item();
            BindingResult result = bind(context, item);
            // With bind or validation errors the response is 400 carrying the first failing field
            // name, JSON-encoded as "\"name\""; otherwise the bound item is serialized.
            return result.hasErrors() ? createJSONResponse(400, result.getFieldError().getField()) : createJSONResponse(item);
        }

        public Object view(String id, RestfulHandleContext context) {
            // The trailing flag shows whether RestfulSessionFactory's current context is the very
            // object passed in, proving the dispatcher installs it for the call.
            return createResponseEntity(id + " " + context.getParameter("q") + " " + (RestfulSessionFactory.getCurrentContext() == context), HttpStatus.OK);
        }
    }

    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh context.
     */
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(BeanConfig.class, ItemHandler.class);

    /**
     * The request URI carries the /service/restful prefix, but routing uses only the path info.
     * Every request gets q=p. A body switches the request to JSON format through X_REQUEST_FORMAT
     * and is sent as UTF-8.
     */
    private MockHttpServletResponse call(String method, String path, String body) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(method, "/service/restful" + path);
        request.setPathInfo(path);
        request.setParameter("q", "p");
        if (body != null) {
            request.addHeader(RestfulRequestHandler.X_REQUEST_FORMAT, RestfulRequestHandler.APPLICATION_JSON);
            request.setContent(body.getBytes("UTF-8"));
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        context.getBean(RestfulRequestDispatcher.class).handleRequest(request, response);
        return response;
    }

    /**
     * "42 p true" is the id from the path, the q parameter and the identity check. The null
     * afterwards shows the dispatcher removes the current context once the call returns.
     */
    @Test
    public void entityActionRunsInTheCurrentContextWhichIsRemovedAfterwards() throws Exception {
        MockHttpServletResponse response = call("GET", "/Item/42/view", null);
        assertEquals(200, response.getStatus());
        assertEquals("42 p true", response.getContentAsString());
        assertEquals("text/html;charset=UTF-8", response.getContentType());
        assertNull(RestfulSessionFactory.getCurrentContext());
    }

    /**
     * No JSON header here, so form parameters bind; count "3" becomes the number 3 in the JSON
     * output.
     */
    @Test
    public void collectionActionBindsFormParameters() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/service/restful/Item/collection/create");
        request.setPathInfo("/Item/collection/create");
        request.setParameter("name", "pen");
        request.setParameter("count", "3");
        MockHttpServletResponse response = new MockHttpServletResponse();
        context.getBean(RestfulRequestDispatcher.class).handleRequest(request, response);
        assertEquals("{\"name\":\"pen\",\"count\":3}", response.getContentAsString());
        assertEquals("application/json;charset=UTF-8", response.getContentType());
    }

    /**
     * The blank name " " fails NotBlank, giving status 400 with the field name as the body.
     */
    @Test
    public void jsonBodyIsBoundAndValidated() throws Exception {
        assertEquals("{\"name\":\"ink\",\"count\":2}", call("POST", "/Item/collection/create", "{\"name\":\"ink\",\"count\":2}").getContentAsString());
        MockHttpServletResponse invalid = call("POST", "/Item/collection/create", "{\"name\":\" \"}");
        assertEquals(400, invalid.getStatus());
        assertEquals("\"name\"", invalid.getContentAsString());
    }

    /**
     * An unknown collection action and a bare module path both reach welcome, whose plain string
     * is JSON-encoded with quotes.
     */
    @Test
    public void unknownCollectionActionFallsBackToWelcome() throws Exception {
        assertEquals("\"welcome\"", call("GET", "/Item/collection/nothing", null).getContentAsString());
        assertEquals("\"welcome\"", call("GET", "/Item", null).getContentAsString());
    }

    /**
     * Covers an unknown entity action, a handler method name that is not exposed as an action, an
     * unknown module and an empty path.
     */
    @Test
    public void unknownEntityActionOrModuleIsNotFound() throws Exception {
        assertEquals(404, call("GET", "/Item/42/nothing", null).getStatus());
        assertEquals(404, call("GET", "/Item/42/processRequest", null).getStatus());
        assertEquals(404, call("GET", "/Other/collection/list", null).getStatus());
        assertEquals(404, call("GET", "", null).getStatus());
    }
}
