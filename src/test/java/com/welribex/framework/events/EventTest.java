/*
 * Exercises EventTarget delivery and the helpers that fill event attributes. fireEvent with a
 * false third argument runs listeners on the calling thread and keeps going past a listener that
 * throws. The two-argument form delivers on another thread and still works after stop. An
 * AutoDispatchEventListener built in a Spring context attaches to the EventTarget bean named in
 * its class annotation and routes events to annotated methods by type. UserEventHelper and
 * EventHelper copy the thread's user into actor attributes.
 */
package com.welribex.framework.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welribex.framework.security.ApplicationThreadUserFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

public class EventTest {

    /**
     * Records each delivered event together with the thread that delivered it, in arrival order.
     * The latch lets an asynchronous test block until the first delivery.
     */
    static class Recorder extends EventListener {
        final List<EventObject> events = new ArrayList<EventObject>();
        final List<Thread> threads = new ArrayList<Thread>();
        /**
         * Count of one opens on the first event; later countDown calls leave it at zero.
         */
        final CountDownLatch latch = new CountDownLatch(1);

        public void handleEvent(EventObject event) {
            events.add(event);
            threads.add(Thread.currentThread());
            latch.countDown();
        }
    }

    /**
     * The throwing listener is added before the recorder, so the recorder sees the event only if
     * delivery goes on after the exception. The thread check proves delivery was synchronous.
     */
    @Test
    public void synchronousDeliveryGoesOnAfterAFailingListener() {
        EventTarget target = new EventTarget();
        target.addEventListener(new EventListener() {
            public void handleEvent(EventObject event) {
                throw new IllegalStateException("listener fails");
            }
        });
        Recorder recorder = new Recorder();
        target.addEventListener(recorder);
        target.fireEvent("saved", "source", false);
        assertEquals(1, recorder.events.size());
        assertSame(target, recorder.events.get(0).getTarget());
        assertEquals("source", recorder.events.get(0).getSource());
        assertSame(Thread.currentThread(), recorder.threads.get(0));
    }

    /**
     * Waits on the latch for the first event, then calls stop and fires again; the second event
     * must still arrive, so stop does not block later asynchronous delivery.
     */
    @Test
    public void asynchronousDeliveryRunsOnAnotherThreadAndStartsAgainAfterStop() throws InterruptedException {
        EventTarget target = new EventTarget();
        Recorder recorder = new Recorder();
        target.addEventListener(recorder);
        target.fireEvent("first", "source");
        assertTrue(recorder.latch.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), recorder.threads.get(0));
        target.stop();
        target.fireEvent("second", "source");
        // Polls up to 100 times at 50 ms, about 5 seconds, and leaves early as soon as the second
        // event is recorded.
        for (int i = 0; i < 100 && recorder.events.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, recorder.events.size());
        target.stop();
    }

    /**
     * The class-level target names the "orders" bean; the test never calls addEventListener, so
     * this annotation alone links the listener to that target.
     */
    @EventHandler(target = "orders")
    public static class OrderListener extends AutoDispatchEventListener {
        final List<String> calls = new ArrayList<String>();

        /**
         * Package-private yet still invoked, and "Save" matches an event typed "SAVE" regardless
         * of case.
         */
        @EventHandler(types = "Save")
        void onSave(EventObject event) {
            calls.add("save:" + event.getType());
        }

        /**
         * The wildcard type receives every event, including those a more specific handler already
         * took.
         */
        @EventHandler(types = "*")
        void any(EventObject event) {
            calls.add("any:" + event.getType());
        }
    }

    @Configuration
    public static class Config {
        @Bean(name = "orders")
        public EventTarget orders() {
            return new EventTarget();
        }

        @Bean
        public OrderListener orderListener() {
            return new OrderListener();
        }
    }

    /**
     * Expected order: for SAVE the specific handler runs before the wildcard, and delete reaches
     * only the wildcard. Events are fired synchronously so the list is complete when checked.
     */
    @Test
    public void autoDispatchRoutesByTypeIgnoringCaseThenWildcard() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class);
        try {
            EventTarget orders = context.getBean("orders", EventTarget.class);
            orders.fireEvent("SAVE", "o1", false);
            orders.fireEvent("delete", "o1", false);
            assertEquals(Arrays.asList("save:SAVE", "any:SAVE", "any:delete"), context.getBean(OrderListener.class).calls);
        } finally {
            context.close();
        }
    }

    /**
     * On this test thread ApplicationThreadUserFactory yields its SYSTEM user, whose username, id
     * and nickname are copied into actor-* attributes.
     */
    @Test
    public void helpersStampTheActorOfTheThread() {
        EventTarget target = new EventTarget();
        Recorder recorder = new Recorder();
        target.addEventListener(recorder);
        new UserEventHelper(target, new ApplicationThreadUserFactory()).fireUserEvent("login", "x");
        EventObject event = recorder.events.get(0);
        assertEquals("SYSTEM", event.getAttribute("actor-username"));
        assertEquals(ApplicationThreadUserFactory.SYSTEM.getUserId(), event.getAttribute("actor-userid"));
        assertEquals("System", event.getAttribute("actor-nickname"));

        // An EventHelper without a thread user factory leaves the actor attributes unset; once a
        // factory is set, the same event gets filled.
        EventHelper helper = new EventHelper();
        EventObject plain = new EventObject("t", "s");
        helper.fillActorAttributes(plain);
        assertNull(plain.getAttribute("actor-username"));
        helper.setThreadUserFactory(new ApplicationThreadUserFactory());
        helper.fillActorAttributes(plain);
        assertEquals("SYSTEM", plain.getAttribute("actor-username"));
    }
}
