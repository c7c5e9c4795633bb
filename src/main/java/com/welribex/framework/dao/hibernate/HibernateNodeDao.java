/*
 * Hibernate-backed tree DAO that keeps the full node list, ordered by index and with child
 * collections initialized recursively, in a local cache, and serves getNode, getRootNodes and both
 * moves from that cached list. Every path that writes (saveNode, deleteNode, deleteAll and both
 * moveNode overloads) clears the whole per-entity cache afterwards, so the next findAll reloads
 * from the database. Moves rewrite each sibling's index to its position in the parent's child list
 * and persist every sibling through updateObject.
 */
package com.welribex.framework.dao.hibernate;

import com.welribex.framework.bean.Node;
import com.welribex.framework.cache.Cache;
import com.welribex.framework.cache.CacheFactoryFactory;
import com.welribex.framework.dao.NodeDao;
import com.welribex.framework.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.springframework.beans.factory.annotation.Autowired;

public class HibernateNodeDao<T extends Node<T>> extends BaseHibernateDaoSupport<T> implements NodeDao<T>{
  private String allCachedKey;
  @Autowired
  protected CacheFactoryFactory cacheFactoryFactory;
  /**
   * One cache per entity name from the local cache factory; in this class it holds only the
   * all-nodes list under getAllCachedKey.
   */
  protected Cache<String,List> getEntityCache()
  {
    return cacheFactoryFactory.getLocalCacheFactory()
        .getCache("__" + getEntityName() + "__", String.class,List.class);
  }
  protected String getAllCachedKey(){
    if (allCachedKey == null)
      allCachedKey = "__" + getEntityName() + "___all___";
    return allCachedKey;
  }
  public HibernateNodeDao(Class<T> entityClass) {
    super(entityClass);
  }

  /**
   * Descendants from getAllChildNodes are saved before the node itself, then the cache is cleared
   * so no stale tree is served.
   */
  public void saveNode(T node) {
    List< T > allChildren = node.getAllChildNodes();
    for (T child : allChildren) {
      saveOrUpdate(child);
    }
    saveOrUpdate(node);
    getEntityCache().clear();
  }

  public void deleteNode(T node) {
    List< T > allChildren = node.getAllChildNodes();
    // The node is first detached from its parent's child list and the parent updated, so the
    // parent no longer references the rows deleted below.
    if (node.getParentNode() != null) {
      node.getParentNode().getChildNodes().remove(node);
      updateObject(node.getParentNode());
    }
    // Instances of the node and of every descendant are loaded by id and removed in a single
    // deleteAll call.
    List<T> list = new ArrayList<T>();
    list.add(getHibernateTemplate().load(entityClass, node.getId()));
    if (allChildren != null && !allChildren.isEmpty()) {
      for (T child : allChildren) {
        list.add(getHibernateTemplate().load(entityClass, child.getId()));
      }
    }
    getHibernateTemplate().deleteAll(list);
    getEntityCache().clear();
  }
  
  public void deleteAll(){
    super.deleteAll();
    getEntityCache().clear();
  }

  public void deleteAllNodes(){
    deleteAll();
  }

  public List< T > getRootNodes() {
    List< T > rootNodes = new ArrayList<T>();
    List< T > all = findAll();
    for (T node : all) {
      if (node.getParentNode() == null) {
        rootNodes.add(node);
      }
    }
    return rootNodes;
  }
  public List< T > findAll() {
    // On a miss, all rows are loaded by ascending index and each child collection is initialized
    // recursively, so the tree can be walked after the Hibernate session ends; the list is then
    // cached.
    List< T > cached = getEntityCache().get(getAllCachedKey());
    if (cached == null){
      DetachedCriteria criteria = DetachedCriteria.forClass(entityClass);
      criteria.addOrder(Order.asc("index"));
      List<T> all = getHibernateTemplate().findByCriteria(criteria);
      for(T domain : all){
        initNode(domain);
      }
      getEntityCache().put(getAllCachedKey(), all);
      return all;
    }
    return cached;
  }
  private void initNode(T node){
    getHibernateTemplate().initialize(node.getChildNodes());
    for(T child : node.getChildNodes()){
      initNode(child);
    }
  }
  /**
   * Linear scan over the cached list; returns null when no node's id matches.
   */
  public T getNode(String id) {
    List< T > all = findAll();
    for (T t : all) {
      if (StringUtils.equals(id,t.getId())) {
        return t;
      }
    }
    return null;
  }

  public void deleteNodeById(String id) throws BusinessException {
    T node = getNode(id);
    if (node == null) {
      throw new BusinessException("Node[" + id + "] not exist.");
    }
    deleteNode(node);
  }

  public void moveNode(String id, String parentId, int index) throws BusinessException {
    T node = getNode(id);
    if (node == null) {
      throw new BusinessException("Node[" + id + "] not exist");
    }
    // No-op when the node already sits under that parent at that index; a node with no parent
    // never takes this shortcut.
    if (node.getParentNode() != null && StringUtils.equals(node.getParentNode().getId(),parentId) && node.getIndex().intValue() == index) {
      return;
    }

    // A node can not go under itself or one of its descendants, which would close a cycle.
    for (T ancestor = getNode(parentId); ancestor != null; ancestor = ancestor.getParentNode()) {
      if (StringUtils.equals(ancestor.getId(), node.getId())) {
        throw new BusinessException("Node[" + id + "] can not move under itself");
      }
    }
    // Leaving a different parent: the old parent's remaining children are renumbered from list
    // position, so removing the middle of three children leaves indexes 0 and 1.
    T oldParentNode = node.getParentNode();
    if(oldParentNode != null && !StringUtils.equals(oldParentNode.getId(), parentId))
    {
      oldParentNode.removeChildNode(node);
      for (T child : oldParentNode.getChildNodes()) {
        child.setIndex(oldParentNode.getChildNodes().indexOf(child));
        updateObject(child);
      }
      updateObject(oldParentNode);
    }
    T parentNode = getNode(parentId);
    // When parentId matches no node, nothing is inserted here.
    if (parentNode != null) {
      // 删除以前的元素，防止重复加入树
      T exist = null;
      if (!parentNode.getChildNodes().isEmpty()) {
        for (T child : parentNode.getChildNodes()) {
          if (StringUtils.equals(child.getId(),node.getId())) {
            exist = child;
            break;
          }
        }
        if (exist != null) {
          parentNode.removeChildNode(exist);
        }
      }
      // Any existing entry for the node has been removed, so it appears once; it is inserted at
      // index and every child is renumbered and persisted.
      parentNode.addChildNode(node,index);
      for (T child : parentNode.getChildNodes()) {
        child.setIndex(parentNode.getChildNodes().indexOf(child));
        updateObject(child);
      }
      updateObject(parentNode);
    }
    getEntityCache().clear();
  }


  /**
   * Shifts a node among its siblings by offset, clamped to 0..size-1: index 1 with offset 5 among
   * 3 siblings becomes 2. Zero offset, an unknown id, no parent or an unchanged index return
   * without writing.
   */
  public void moveNode(String id, int offset) {
    if (offset == 0)
      return;
    T object = getNode(id);
    if (object == null)
      return;
    T parentNode = object.parentNode();
    if (parentNode == null)
      return;

    List<T> brothers = parentNode.getChildNodes();
    int newIndex = object.getIndex() + offset;
    if (newIndex < 0) {
      newIndex = 0;
    }else if (newIndex >= brothers.size()) {
      newIndex = brothers.size() - 1;
    }

    if (object.getIndex().intValue() == newIndex)
      return;
    
    // Remove then reinsert at newIndex, then renumber every sibling from its list position and
    // persist it.
    brothers.remove(object);
    brothers.add(newIndex, object);
    for(T child : brothers){
      child.setIndex(brothers.indexOf(child));
      updateObject(child);
    }
    parentNode.setChildNodes(brothers);
    updateObject(parentNode);
    getEntityCache().clear();
  }

  /**
   * Returns null for an unknown id instead of throwing; the result of node.copy() is saved with
   * its descendants through saveNode.
   */
  public T copyNode(String id) throws BusinessException {
    T node = getNode(id);
    if (node == null) {
      return null;
    }
    T copy = node.copy();
    saveNode(copy);
    return copy;
  }
}
