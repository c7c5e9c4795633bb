/*
 * Declares tree storage for self-referencing Node types: saving, deleting, listing roots, fetching
 * by id, moving and copying, where id-based delete, move-to-folder and copy may throw
 * BusinessException.
 */
package com.welribex.framework.dao;

import com.welribex.framework.bean.Node;
import com.welribex.framework.exception.BusinessException;

import java.util.List;

/**
 * Node的Dao
 * 
 * 
 * @param <T>
 */
public interface NodeDao< T extends Node<T>>
{

    void saveNode(T node);

    void deleteNode(T node);
    
	void deleteAllNodes();

    List< T > getRootNodes();

    T getNode(String id);
    
    void deleteNodeById(String id) throws BusinessException;
    
    void moveNode(String id, String targetFolder, int position) throws BusinessException;
	void moveNode(String id, int offset);
    T copyNode(String id) throws BusinessException;
}
