/*
 * Wraps Spring's HibernateTemplate for one entity class, given at construction. The load-all and
 * delete-all calls use that class to know what to fetch. The session factory comes through
 * HibernateDaoSupport.
 */
package com.welribex.framework.dao.hibernate;

import com.welribex.framework.util.DomainObjectUtils;

import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Hibernate DAO of one entity class.
 */
public class BaseHibernateDaoSupport<T> extends HibernateDaoSupport {
  protected Class<T> entityClass;

  public BaseHibernateDaoSupport(Class<T> entityClass) {
    this.entityClass = entityClass;
  }

  public String getEntityName() {
    return DomainObjectUtils.getEntityName(entityClass);
  }

  public void saveOrUpdate(T object) {
    getHibernateTemplate().saveOrUpdate(object);
  }

  public void updateObject(T object) {
    getHibernateTemplate().update(object);
  }

  public void deleteAll() {
    // Loads every stored object of the class first, then hands the whole list to the template to
    // delete.
    getHibernateTemplate().deleteAll(getHibernateTemplate().loadAll(entityClass));
  }

  public List<T> findAll() {
    return getHibernateTemplate().loadAll(entityClass);
  }
}
