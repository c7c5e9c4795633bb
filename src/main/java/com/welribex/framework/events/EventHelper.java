/*
 * Copies the identity of the current thread's user into an event's actor-* attributes before the
 * event is fired. UserEventHelper writes the same attribute set.
 */
package com.welribex.framework.events;

import com.welribex.framework.security.AuthenticatedUser;
import com.welribex.framework.security.ThreadUserFactory;
import com.welribex.framework.security.User;

public class EventHelper {

	private ThreadUserFactory threadUserFactory;
	
	public ThreadUserFactory getThreadUserFactory() {
		return threadUserFactory;
	}

	public void setThreadUserFactory(ThreadUserFactory threadUserFactory) {
		this.threadUserFactory = threadUserFactory;
	}

	public void fillActorAttributes(EventObject event) {
		// Without a factory the event is left unchanged.
		if(threadUserFactory != null){
			User user = threadUserFactory.currentUser();
			event.setAttribute("actor-userid", user.getUserId());
			event.setAttribute("actor-username", user.getUserName());
			event.setAttribute("actor-nickname", user.getNickName());
			event.setAttribute("actor-personid", user.getPersonId());
			event.setAttribute("actor-domainid", user.getDomainId());
		    // Only an AuthenticatedUser carries a remote address, so other users get no actor-ip
		    // attribute.
		    if (user instanceof AuthenticatedUser) {
		    	event.setAttribute("actor-ip", ((AuthenticatedUser)user).getRemoteAddress());
			}
		}
	}
}
