package com.welribex.framework.bean;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Id;

/**
 * A node of an ordered tree. index is the position among the siblings; the parent is transient so
 * that a stored subtree does not refer back up.
 */
public abstract class Node<T extends Node<T>> implements DomainObject, Cloneable {

	private static final long serialVersionUID = 1L;

	@Id
	private String id;

	private Integer index;

	private transient T parentNode;

	private List<T> childNodes = new ArrayList<T>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public T getParentNode() {
		return parentNode;
	}

	public void setParentNode(T parentNode) {
		this.parentNode = parentNode;
	}

	public T parentNode() {
		return parentNode;
	}

	public List<T> getChildNodes() {
		return childNodes;
	}

	/**
	 * The children are linked to this node and numbered by their position.
	 */
	@SuppressWarnings("unchecked")
	public void setChildNodes(List<T> childNodes) {
		this.childNodes = childNodes;
		if (childNodes != null) {
			for (int i = 0; i < childNodes.size(); i++) {
				childNodes.get(i).setParentNode((T) this);
				childNodes.get(i).setIndex(i);
			}
		}
	}

	/**
	 * Every descendant, depth first.
	 */
	public List<T> getAllChildNodes() {
		List<T> all = new ArrayList<T>();
		for (T child : childNodes) {
			all.add(child);
			all.addAll(child.getAllChildNodes());
		}
		return all;
	}

	@SuppressWarnings("unchecked")
	public T getRootNode() {
		T node = (T) this;
		while (node.parentNode() != null) {
			node = node.parentNode();
		}
		return node;
	}

	/**
	 * Inserts the node at index, or last when index is out of range, and renumbers the children.
	 */
	public void addChildNode(T node, int index) {
		if (index < 0 || index > childNodes.size()) {
			index = childNodes.size();
		}
		childNodes.add(index, node);
		setChildNodes(childNodes);
	}

	public void removeChildNode(T node) {
		if (childNodes.remove(node)) {
			node.setParentNode(null);
			setChildNodes(childNodes);
		}
	}

	@SuppressWarnings("unchecked")
	public void removeFromParentNode() {
		if (parentNode != null) {
			parentNode.removeChildNode((T) this);
		}
	}

	/**
	 * A deep copy of this subtree, ids kept, detached from any parent.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T clone() {
		try {
			T copy = (T) super.clone();
			copy.setParentNode(null);
			List<T> children = new ArrayList<T>();
			for (T child : childNodes) {
				children.add(child.clone());
			}
			copy.setChildNodes(children);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Like clone, with every id cleared so that saving the copy makes new nodes.
	 */
	public T copy() {
		T copy = clone();
		copy.setId(null);
		for (T child : copy.getAllChildNodes()) {
			child.setId(null);
		}
		return copy;
	}
}
