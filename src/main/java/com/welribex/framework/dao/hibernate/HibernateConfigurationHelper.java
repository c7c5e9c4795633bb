/*
 * Looks up Hibernate mapping metadata (table name, first primary-key column name, entity name) for
 * a mapped class or entity name, reading the class mappings from the injected
 * LocalSessionFactoryBean's Configuration. Two maps, one keyed by class name and one by entity
 * name, are each filled lazily on first use from the same mapping iterator and then reused, so the
 * session factory bean must be set before the first lookup.
 */
package com.welribex.framework.dao.hibernate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.hibernate.mapping.PersistentClass;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

public class HibernateConfigurationHelper {

  private Map<String, PersistentClass> classNameMap = null;
  private Map<String, PersistentClass> entityNameMap = null;
  private LocalSessionFactoryBean localSessionFactoryBean;
  
  public void setLocalSessionFactoryBean(LocalSessionFactoryBean localSessionFactoryBean) {
    this.localSessionFactoryBean = localSessionFactoryBean;
  }

  @SuppressWarnings("rawtypes")
  public String getPkColumnName(Class clazz){
    // Only column 0 of the primary key is read, so for a composite key the remaining columns are
    // ignored; an unmapped class makes the lookup return null and this chain throw
    // NullPointerException.
    return getPersistentClass(clazz).getTable().getPrimaryKey().getColumn(0).getName();
  }

  public String getPkColumnName(String entityName){
    return getPersistentClass(entityName).getTable().getPrimaryKey().getColumn(0).getName();
  }

  @SuppressWarnings("rawtypes")
  public String getTableName(Class clazz){
    return getPersistentClass(clazz).getTable().getName();
  }

  public String getTableName(String entityName){
    return getPersistentClass(entityName).getTable().getName();
  }

  @SuppressWarnings("rawtypes")
  public String getEntityName(Class clazz){
    return getPersistentClass(clazz).getEntityName();
  }
  
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private synchronized PersistentClass getPersistentClass(Class clazz){
    PersistentClass pc;
    if (classNameMap == null){
      classNameMap = new HashMap<String, PersistentClass>();
      Iterator iterator = localSessionFactoryBean.getConfiguration().getClassMappings();
      while (iterator.hasNext()){
        pc = (PersistentClass) iterator.next();
        classNameMap.put(pc.getClassName(),pc);
      }
    }
    return classNameMap.get(clazz.getName());
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private synchronized PersistentClass getPersistentClass(String entityName){
    PersistentClass pc;
    if (entityNameMap == null){
      entityNameMap = new HashMap<String, PersistentClass>();
      Iterator iterator = localSessionFactoryBean.getConfiguration().getClassMappings();
      while (iterator.hasNext()){
        pc = (PersistentClass) iterator.next();
        entityNameMap.put(pc.getEntityName(),pc);
      }
    }
    return entityNameMap.get(entityName);
  }
}
