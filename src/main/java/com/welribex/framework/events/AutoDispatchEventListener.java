/*
 * Routes events by reflection to annotated handler methods of the concrete subclass. As an
 * auto-starting Spring SmartLifecycle bean, start() scans methods carrying EventHandler and
 * resolves each target bean by name. It subscribes this listener to every EventTarget found and
 * records each method under keys of the form target-string#lowercased-type. handleEvent builds the
 * same key from the event's target and type, adds the target's '*' handlers, and invokes every
 * collected method with the event.
 */
package com.welribex.framework.events;

import com.welribex.framework.annotation.AnnotationUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.SmartLifecycle;

public abstract class AutoDispatchEventListener extends EventListener implements SmartLifecycle{

	@Autowired
	ApplicationContext applicationContext;
	
	/**
	 * Keys use the target object's toString, so a key from start() matches only when the event's
	 * getTarget() prints the same; LinkedHashSet keeps registration order and drops duplicates.
	 */
	Map<String,Set<Method>> handlers = new HashMap<String,Set<Method>>();

	boolean running=false;
	
	@Override
	public void handleEvent(EventObject event) {
		// Example: types {"Saved"} on a target printing T is stored as "T#saved", and an event of
		// type "SAVED" from that target builds the same key here.
		String key = event.getTarget()+"#"+event.getType().toLowerCase();
		Set<Method> list = handlers.get(key);
		if(list == null){
			list  = new LinkedHashSet<Method>();
		}else{
			// A copy, so the wildcard handlers below never go into the registered set.
			list = new LinkedHashSet<Method>(list);
		}

		Set<Method> wildcardHandlers = handlers.get(event.getTarget()+"#*");
		if(wildcardHandlers != null){
			for(Method method:wildcardHandlers){
				// A method registered both for the exact type and for '*' runs only once, in its
				// exact-type position.
				if(!list.contains(method)){
					list.add(method);
				}
			}
		}
		for(Method method:list){
			// Registered methods are made accessible in start(), so concurrent events never reset
			// it; an exception in one handler is printed and the remaining handlers still run.
			boolean accessible = method.isAccessible();
			try {
				if(!accessible){
					method.setAccessible(true);
				}
				// Each handler is called with exactly one argument, the event; a method with
				// another signature throws, and that exception is printed.
				method.invoke(this,event);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(!accessible){
					method.setAccessible(false);
				}
			}
		}
	}
	
	@Override
	public void start() {
		Map<String,EventTarget> targets = new HashMap<String,EventTarget>();
		Method[] methods = AnnotationUtils.getAnnotationMethods(this.getClass(), EventHandler.class);
		EventHandler classHandler = this.getClass().getAnnotation(EventHandler.class);
		for(Method method:methods){
			EventHandler methodHandler = method.getAnnotation(EventHandler.class);
			String target = methodHandler.target();
			// A method-level target wins; an empty one falls back to the class annotation, and
			// with neither the method is skipped.
			if(target.isEmpty() && classHandler != null ){
				target = classHandler.target();
			}
			if(!target.isEmpty()){
				// An unknown bean name makes getBean throw, which aborts start(); beans that are
				// not EventTargets are ignored.
				Object et = applicationContext.getBean(target);
				if(et instanceof EventTarget){
					if(!targets.containsKey(target)){
						((EventTarget)et).addEventListener(this);
						targets.put(target, (EventTarget)et);
					}
					method.setAccessible(true);
					// A method whose types list is empty registers nothing.
					for(String type:methodHandler.types()){
						String key = et+"#"+type.toLowerCase();
						Set<Method> list = handlers.get(key);
						if(list==null){
							list  = new LinkedHashSet<Method>();
							handlers.put(key, list);
						}
						list.add(method);
					}
				}
			}
		}
		running = true;
	}

	@Override
	public void stop() {
		running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public int getPhase() {
		EventHandler classHandler = this.getClass().getAnnotation(EventHandler.class);
		// Spring starts lower phases first; without a class annotation the phase is 0.
		return classHandler == null?0:classHandler.order();
	}

	@Override
	public boolean isAutoStartup() {
		return true;
	}

	@Override
	public void stop(Runnable callback) {
		running = false;
		callback.run();
	}
}
