/*
 * Keeps trees of nodes in which only root nodes are persisted as entities; a change to any child
 * is saved by rewriting its root. Besides the entity cache, nodeMap indexes every root and
 * descendant by id. It is built on the first lookup after a clear or an expiry. Each delete clears
 * both caches, so the next lookup rebuilds the index from findAll. A move is done as clone,
 * delete, attach to the new parent, then save.
 */
package com.welribex.framework.dao.mongo;

import com.welribex.framework.bean.Node;
import com.welribex.framework.dao.NodeDao;
import com.welribex.framework.exception.BusinessException;
import com.welribex.framework.util.UUID;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MongoDBNodeDao<T extends Node<T>> extends CachedMongoDBDaoSupport<T> implements NodeDao<T> {

    public MongoDBNodeDao() {
        super();
    }

    public MongoDBNodeDao(Class<T> entityClass) {
        super(entityClass);
    }

    @Override
    public void deleteNode(T node) {
        // A root is deleted as a document; a child is detached in memory and its root is written
        // back without it.
        if (node.parentNode() == null) {
            deleteObject(node);
        } else {
            T root = node.getRootNode();
            node.removeFromParentNode();
            updateObject(root);
        }
        clearCache();
    }

    @Override
    public void deleteAllNodes() {
        deleteAll();
        clearCache();
    }

    private final ConcurrentMap<String, T> nodeMap = new ConcurrentHashMap<String, T>();
    private boolean cachedNode = false;

    @Override
    public void clearCache() {
        super.clearCache();
        cachedNode = false;
        nodeMap.clear();
    }

    /**
     * The lock covers only the rebuild; the lookup afterwards reads the concurrent map.
     * checkExpired calls the overridden clearCache on expiry, so expiry also empties nodeMap.
     */
    public T getCacheById(String id) {
        synchronized (this) {
            if (!cachedNode || checkExpired()) {
                List<T> rootNodes = findAll();
                for (T rootNode : rootNodes) {
                    nodeMap.put(rootNode.getId(), rootNode);
                    List<T> allnodes = rootNode.getAllChildNodes();
                    for (T node : allnodes) {
                        nodeMap.put(node.getId(), node);
                    }
                }
                cachedNode = true;
            }
        }
        return nodeMap.get(id);
    }

    @Override
    public T getNode(String id) {
        if (id == null) {
            return null;
        } else {
            return getCacheById(id);
        }
    }

    @Override
    public void saveNode(T node) {
        // Saving any node writes its whole tree through the root; the recursive call always takes
        // the root branch.
        if (node.parentNode() != null) {
            saveNode(node.getRootNode());
        } else {
            String orgId = node.getId();
            if (orgId == null) {
                node.setId(UUID.generateUUID());
            }

            // Every descendant gets an id before the write, so nodeMap can index it after a
            // reload.
            List<T> childNodes = node.getRootNode().getAllChildNodes();
            for (T child : childNodes) {
                if (child.getId() == null) {
                    child.setId(UUID.generateUUID());
                }
            }

            // A root is updated only if it had an id and a document with that id loads; otherwise
            // it is created.
            if (orgId != null && loadObject(orgId) != null) {
                updateObject(node.getRootNode());
            } else {
                createObject(node);
            }
        }
    }

    @Override
    public List<T> getRootNodes() {
        return findAll();
    }

    @Override
    public void deleteNodeById(String id) throws BusinessException {
        T node = getNode(id);
        if (node == null) {
            throw new BusinessException("Node[" + id + "] not exist.");
        }
        deleteNode(node);
    }

    @Override
    public void moveNode(String id, String parentId, int index) throws BusinessException {
        T node = getNode(id);
        if (node == null) {
            throw new BusinessException("Node[" + id + "] not exist");
        }
        // The clone is taken before deleteNode, which detaches the node and clears the caches. The
        // parent is then looked up from the rebuilt index. If parentId matches no node, the clone
        // is saved as a new root.
        T newNode = node.clone();
        deleteNode(node);

        T parentNode = getNode(parentId);
        if (parentNode != null) {
            parentNode.addChildNode(newNode, index);
        }
        saveNode(newNode);
    }

    @Override
    public T copyNode(String id) throws BusinessException {
        T node = getNode(id);
        if (node == null) {
            return null;
        }
        T copy = node.copy();
        saveNode(copy);
        return copy;
    }

    @Override
    public void moveNode(String id, int offset) {
        if (offset == 0) {
            return;
        }
        T object = getNode(id);
        if (object == null) {
            return;
        }
        T parentNode = object.parentNode();
        if (parentNode == null) {
            return;
        }

        List<T> brothers = parentNode.getChildNodes();

        // Out-of-range targets are clamped. For example, with four siblings and index 1, an offset
        // of -5 gives 0 and an offset of +10 gives 3.
        int newIndex = object.getIndex() + offset;
        if (newIndex < 0) {
            newIndex = 0;
        } else if (newIndex >= brothers.size()) {
            newIndex = brothers.size() - 1;
        }
        if (object.getIndex() == newIndex) {
            return;
        }
        // The sibling list is reordered in place and then written out through the node's root by
        // saveNode.
        brothers.remove(object);
        brothers.add(newIndex, object);

        saveNode(object);
    }

}
