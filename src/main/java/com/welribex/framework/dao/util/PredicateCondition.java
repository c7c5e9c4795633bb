/*
 * Adapts a typed accept test to the untyped Commons Collections Predicate, so typed conditions can
 * be used wherever a Predicate is expected.
 */
package com.welribex.framework.dao.util;

import org.apache.commons.collections.Predicate;

public abstract class PredicateCondition<T> implements Predicate,Condition {
	public abstract boolean accept(T object);
	
	/**
	 * Null input gives false; a type mismatch surfaces as a ClassCastException when accept runs
	 * and also gives false instead of propagating.
	 */
	public boolean evaluate(Object object) {
		if(object == null){
			return false;
		}
		try{
			return this.accept((T)object);
		}catch(ClassCastException e){
			return false;
		}
	}

}
