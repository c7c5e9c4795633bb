/*
 * Extends Condition so that a condition can add its own restrictions to a Hibernate
 * DetachedCriteria.
 */
package com.welribex.framework.dao.hibernate;

import com.welribex.framework.dao.util.Condition;

import org.hibernate.criterion.DetachedCriteria;

public interface HibernateCondition extends Condition {
  void populateDetachedCriteria(DetachedCriteria criteria);
}
