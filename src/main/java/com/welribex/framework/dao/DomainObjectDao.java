/*
 * Declares the generic persistence contract for DomainObject subtypes: loading, creating, updating
 * and deleting by string id or by instance, and querying by property, by a raw query string or by
 * a Condition, optionally with a Range, a Sorter, a row limit or projected properties.
 * Implementations also report the entity class, entity name and primary key name they serve.
 */
package com.welribex.framework.dao;

import com.welribex.framework.bean.DomainObject;
import com.welribex.framework.dao.util.Condition;
import com.welribex.framework.dao.util.PaginationSupport;
import com.welribex.framework.dao.util.Range;
import com.welribex.framework.dao.util.Sorter;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DomainObjectDao<T extends DomainObject> {
  Class< T > getEntityType();

  String getEntityName();
  
  public String getEntityPK();
  
  T loadObject(String id);
  
  String createObject(T object);
  
  void updateObject(T object);

  void deleteObject(String id);
  
  void deleteObject(T object);
  
  void deleteObjects(String[] ids);
  
  void deleteObjects(T[] objects);
  
  void deleteObjects(Collection< T > objects);
  
  void deleteAll();
    
  T findObject(String propertyName,Object value);
  
  List<T> findAll();
  
  List<?> findByQuery( String query, Object... param);
  
  List<?> findByQuery( String query );
  
  List< T > findByProperty(String propName, Object value);
  
  /**
   * Paged variant: returns a PaginationSupport rather than a plain list, bounded by the Range and
   * ordered by the Sorter.
   */
  PaginationSupport< T > findByCondition(Condition condition,Range range,Sorter sorter);
  
  List< T > findAllByCondition(Condition condition);

  List<T> findAllByCondition(final Condition condition, Sorter sorter);
  
  int deleteByCondition(Condition condition);

  List<T> findByCondition(Condition condition, int limit);
  
  List<T> findByCondition(Condition condition, Sorter sorter, int limit);
  
  /**
   * Projects a single property and returns its values untyped; the overload below returns them
   * cast to the given class.
   */
  List< Object > findByCondition(Condition condition,String property);
  
  <E> List<E> findByCondition(final Condition condition, final String property, Class<E> clazz);
  
  /**
   * With several property names, each result comes back as a String-keyed map instead of an
   * entity.
   */
  List< Map<String,Object> > findByCondition(Condition condition,String... properties);
  
  int countByCondition(Condition condition);
  
  List< T > getSnapshots(String id,int count);
  
  List< T > getSnapshots(String id);
}
