/*
 * Exercises three servlet filters and the Log4j web configurer against Spring mock servlet objects
 * and a mock JNDI context. Each test calls a filter's doFilter directly and then checks what it
 * left behind: a response header, the filter's static referer registry, a per-request cache
 * binding, or JVM system properties. The referer registry and system properties belong to the
 * whole process, so values left by one test are visible to others; the Log4j test removes its
 * properties in a finally block.
 */
package com.welribex.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.welribex.framework.cache.ThreadCacheFactory;
import com.welribex.framework.web.filter.HttpP3PFilter;
import com.welribex.framework.web.filter.RefererDependentFilter;
import com.welribex.framework.web.filter.ThreadInitializerFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class WebTest {

    @Test
    public void p3pHeaderIsSet() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        new HttpP3PFilter().doFilter(new MockHttpServletRequest(), response, new MockFilterChain());
        // The header value is compared as an exact string, so any change in its tokens, their
        // order or spacing fails this test.
        assertEquals("CP=CAO PSA OUR", response.getHeader("P3P"));
    }

    @Test
    public void refererOfGetRequestsIsRecordedWithoutFragment() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/img/a.png");
        request.setQueryString("v=2");
        request.addHeader("referer", "http://host/page#top");
        new RefererDependentFilter().doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
        assertEquals(Arrays.asList("/img/a.png?v=2"), new ArrayList<String>(RefererDependentFilter.getURLsByReferer("http://host/page")));
        assertNotNull(RefererDependentFilter.getLastModifed("http://host/page"));

        // A POST with a referer records nothing, and getURLsByReferer is expected to return null
        // for that referer rather than an empty collection.
        MockHttpServletRequest post = new MockHttpServletRequest("POST", "/form");
        post.addHeader("referer", "http://host/other");
        new RefererDependentFilter().doFilter(post, new MockHttpServletResponse(), new MockFilterChain());
        assertNull(RefererDependentFilter.getURLsByReferer("http://host/other"));

        // The loop runs i from 0 to 10000 inclusive, adding 10001 distinct referers; the asserts
        // expect the registry to be bounded, so the earliest key and its last-modified time are
        // dropped while the newest is kept.
        for (int i = 0; i <= 10000; i++) {
            RefererDependentFilter.addURL2Referer("http://many/" + i, "/a");
        }
        assertNull(RefererDependentFilter.getURLsByReferer("http://many/0"));
        assertNull(RefererDependentFilter.getLastModifed("http://many/0"));
        assertNotNull(RefererDependentFilter.getURLsByReferer("http://many/10000"));
    }

    @Test
    public void threadInitializerBindsACacheFactoryForTheRequestExceptExcludedUrls() throws Exception {
        MockFilterConfig config = new MockFilterConfig("threadInitializer");
        config.addInitParameter("shouldNotFilterUrls", "/static/,/health");
        ThreadInitializerFilter filter = new ThreadInitializerFilter();
        filter.init(config);
        final List<Object> seen = new ArrayList<Object>();
        // The chain runs inside the filter call, so it sees whatever the filter bound to the
        // thread; each call records what a fresh ThreadCacheFactory finds under key c.
        FilterChain chain = new FilterChain() {
            public void doFilter(ServletRequest request, ServletResponse response) {
                seen.add(new ThreadCacheFactory().getCache("c"));
            }
        };
        filter.doFilter(new MockHttpServletRequest("GET", "/api/x"), new MockHttpServletResponse(), chain);
        filter.doFilter(new MockHttpServletRequest("GET", "/static/app.js"), new MockHttpServletResponse(), chain);
        assertNotNull(seen.get(0));
        assertNull(seen.get(1));
        // Once the filter calls have returned, no cache is bound, which shows the filter unbinds
        // it after the chain returns.
        assertNull(new ThreadCacheFactory().getCache("c"));
    }

    @Test
    public void log4jPropertiesComeFromJndiAndASecondPathIsRefused() throws Exception {
        // The activated builder installs a mock JNDI context for the whole JVM; deactivate in the
        // finally block removes it so later tests do not see these bindings.
        SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
        jndi.bind("java:comp/env/logfile/path", "/tmp/app-a.log");
        // The test expects a blank level binding to give level info.
        jndi.bind("java:comp/env/logger/level", "");
        MockServletContext servletContext = new MockServletContext();
        try {
            Log4jWebConfigurer.setWebAppLogSystemProperty(servletContext);
            assertEquals("/tmp/app-a.log", System.getProperty("webapp.log"));
            assertEquals("info", System.getProperty("logger.level"));
            // Rebinding to a different path makes the next call throw IllegalStateException,
            // because a log path is already set for the process.
            jndi.bind("java:comp/env/logfile/path", "/tmp/app-b.log");
            try {
                Log4jWebConfigurer.setWebAppLogSystemProperty(servletContext);
                fail("a second path must be refused");
            } catch (IllegalStateException expected) {
            }
            // After clear only the original path is bound and no level, and the call succeeds
            // again with level info, so repeating the same path is accepted.
            jndi.clear();
            jndi.bind("java:comp/env/logfile/path", "/tmp/app-a.log");
            Log4jWebConfigurer.setWebAppLogSystemProperty(servletContext);
            assertEquals("info", System.getProperty("logger.level"));
        } finally {
            Log4jWebConfigurer.removeWebAppLogSystemProperty(servletContext);
            jndi.deactivate();
        }
        // removeWebAppLogSystemProperty must clear webapp.log, or later tests would see the path
        // left here.
        assertNull(System.getProperty("webapp.log"));
    }
}
