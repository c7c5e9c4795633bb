/*
 * Empty marker interface with no methods; PredicateCondition implements it as a common condition
 * type.
 */
package com.welribex.framework.dao.util;

public interface Condition {

}
