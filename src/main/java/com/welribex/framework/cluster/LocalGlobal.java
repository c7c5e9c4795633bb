package com.welribex.framework.cluster;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

/**
 * The Global of a single JVM: attributes and locks held in memory, the local node the only one.
 */
public class LocalGlobal extends Global
{
	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

	private final Set<String> locks = ConcurrentHashMap.newKeySet();

	/**
	 * Registers a node for this JVM as well.
	 */
	@PostConstruct
	@Override
	public void init()
	{
		super.init();
		register(new Node());
	}

	public Object get(String key)
	{
		return attributes.get(key);
	}

	public void put(String key, Object value)
	{
		attributes.put(key, value);
	}

	public void remove(String key)
	{
		attributes.remove(key);
	}

	public List<Node> getNodeList()
	{
		List<Node> nodes = new ArrayList<Node>();
		if (getLocal() != null)
		{
			nodes.add(getLocal());
		}
		return nodes;
	}

	/**
	 * True when this call took the lock, false when it was held already.
	 */
	public boolean lock(String key)
	{
		return locks.add(key);
	}

	public boolean unlock(String key)
	{
		return locks.remove(key);
	}

	public boolean islock(String key)
	{
		return locks.contains(key);
	}
}
