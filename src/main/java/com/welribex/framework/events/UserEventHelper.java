/*
 * Fires events through one EventTarget after copying the current thread user's identity into
 * actor-* attributes. Unlike EventTarget's overloads, each overload here without an async flag
 * dispatches synchronously.
 */
package com.welribex.framework.events;

import com.welribex.framework.security.AuthenticatedUser;
import com.welribex.framework.security.ThreadUserFactory;
import com.welribex.framework.security.User;

public class UserEventHelper {
	private EventTarget target;
	ThreadUserFactory threadUserFactory;
	public UserEventHelper(EventTarget target, ThreadUserFactory threadUserFactory) {
		this.target = target;
		this.threadUserFactory = threadUserFactory;
	}

	public void fireUserEvent(String type, Object arg){
		fireUserEvent(type,arg, false);
	}

	public void fireUserEvent(String type, Object arg, boolean async){
		fireUserEvent(new EventObject(type, arg), async);
	}

	public void fireUserEvent(EventObject event) {
		fireUserEvent(event, false);
	}

	public void fireUserEvent(EventObject event, boolean async) {
		fillUserInfo(event);
		// The target then overwrites the event's target with itself, whatever the caller set.
		target.fireEvent(event, async);
	}

	/**
	 * With no factory the event goes out without actor attributes; actor-ip is set only for an
	 * AuthenticatedUser.
	 */
	private void fillUserInfo(EventObject event) {
		if(threadUserFactory != null){
			User user = threadUserFactory.currentUser();
			event.setAttribute("actor-userid", user.getUserId());
			event.setAttribute("actor-username", user.getUserName());
			event.setAttribute("actor-nickname", user.getNickName());
			event.setAttribute("actor-personid", user.getPersonId());
			event.setAttribute("actor-domainid", user.getDomainId());
		    if (user instanceof AuthenticatedUser) {
		    	event.setAttribute("actor-ip", ((AuthenticatedUser)user).getRemoteAddress());
			}
		}
	}
}
