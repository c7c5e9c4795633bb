/*
 * Dispatches events to registered listeners, either on the caller's thread or on a new thread per
 * event. An asynchronous event gets its own thread at once while a process-wide count of running
 * event threads is below maxAllowThreads. Past that limit it waits in a bounded queue, which a
 * background drain thread polls every interval milliseconds once start() has run. fireEvent stamps
 * this object as the event's target before any dispatch.
 */
package com.welribex.framework.events;

import com.welribex.framework.util.ThreadLocalFactory;

import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventTarget {
	private static Log logger = LogFactory.getLog(EventTarget.class);
	
	private Set<EventListener>listeners = new LinkedHashSet<EventListener>();
	
	/**
	 * Queue.add throws IllegalStateException once this capacity is full, and that exception
	 * propagates out of fireEvent.
	 */
	private Queue<EventObject> queue = new LinkedBlockingQueue<EventObject>(16777215);
	
	long interval = 100;
	
	/**
	 * Static, together with currentThreads, so the cap and the count are shared by every
	 * EventTarget in the JVM.
	 */
	public static int maxAllowThreads = 128;
	
	private static final AtomicInteger currentThreads = new AtomicInteger();
	
	/**
	 * Runs until running turns false, sleeping interval ms whenever the cap is reached or the
	 * queue is empty; an interrupt from stop() is caught and printed, then the running check ends
	 * the loop.
	 */
	Runnable drain = new Runnable() {
		public void run() {
			while(true){
				if(!running){
					return;
				}
				try{
					if(EventTarget.currentThreads.get() >= maxAllowThreads){
						Thread.sleep(interval);
						continue;
					}
					EventObject event = pollEventFromQueue();
					if(event != null){
						fireAsyncEvent(event);
					}else{
						Thread.sleep(interval);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	};
	
	Thread task = new Thread(drain);
	
	private void fireAsyncEvent(final EventObject event) {
		new Thread(new Runnable(){
			public void run() {
				try{
					currentThreads.incrementAndGet();
					ThreadLocalFactory.cleanAllThreadLocals();
					notifyEvents(event);
				}finally{
					currentThreads.decrementAndGet();
				}
			}
		}).start();
	}

	private EventObject pollEventFromQueue(){
		synchronized(queue) {
			return queue.poll();
		}
	}
	
	/**
	 * Queued events are handled only by the drain thread, which the asynchronous fireEvent starts
	 * if it is not yet running.
	 */
	private void addEventInQueue(EventObject event) {
		if(currentThreads.get()>=maxAllowThreads){
			synchronized(queue){
				queue.add(event);
			}
		}else{
			this.fireAsyncEvent(event);
		}
	}
	
	public Queue<EventObject> getQueue() {
		return queue;
	}

	public synchronized void addEventListener(EventListener listener) {
		if (listener == null){
			throw new NullPointerException();
		}
		listeners.add(listener);
	}
	
	public synchronized void removeEventListener(EventListener listener) {
		listeners.remove(listener);
	}
	
	public void fireEvent(String type, Object source) {
		fireEvent(type, source, true);
	}
	
	public void fireEvent(String type, Object source, boolean async) {
		fireEvent(new EventObject(type, source), async);
	}
	
	public void fireEvent(EventObject event) {
		fireEvent(event,true);
	}
	
	/**
	 * Example: fireEvent("x", src) is asynchronous by default; with async false, listeners run
	 * before this call returns, and their exceptions are logged rather than thrown.
	 */
	public void fireEvent(EventObject event, boolean async) {
		event.setTarget(this);
		if(!async){
			notifyEvents(event);
		}else{
			addEventInQueue(event);
			if(!running){
				start();
			}
		}
	}
	
	public void notifyEvents(EventObject event) {
		EventListener[] listenersCopy;
		// Copying under the lock lets listeners be added or removed, even from inside a handler,
		// without disturbing this loop.
		synchronized (this) {
			listenersCopy = listeners.toArray(new EventListener[0]);
		}
		for (EventListener listener : listenersCopy) {
			try{
				listener.handleEvent(event);
			}catch(Exception e1){
				logger.error("Handle Event Error! listener:"+listener.getClass()+", message:"+e1.getMessage());
				e1.printStackTrace();
			}
		}
	}
	private volatile boolean running = false;
	
    public synchronized void start() {
    	if(!running){
    		running = true;
			// A Thread can be started only once, so a previously used one is replaced with a fresh
			// Thread on restart.
			if (task.getState() != Thread.State.NEW) {
				task = new Thread(drain);
			}
			task.start();
    	}
    }

    public synchronized void stop() {
    	if(running){
    		running  = false;
			task.interrupt();
    	}
    }
    
	public static int getCurrentThreads() {
		return currentThreads.get();
	}
}
