package com.welribex.framework.cluster;

import java.util.List;

import javax.annotation.PostConstruct;

/**
 * Holds one process-wide instance, set in init(). getInstance() returns null until a subclass bean
 * has been post-constructed, and the last bean initialised wins.
 */
public abstract class Global
{
	private static Global instance;
	
	private static Node local;
	
	public static Global getInstance()
	{
		return instance;
	}
	
	public static Node getLocal()
	{
		return local;
	}
	
	@PostConstruct
	public void init()
	{
		instance = this;
	}
	/**
	 * 获取全局的Attribute
	 * @param key
	 * @return
	 */
	public abstract Object get(String key);
	/**
	 * 设置全局的Attribute
	 * @param key
	 * @param value
	 */
	public abstract void put(String key,Object value);
	/**
	 * 移除全局的Attribute
	 * @param key
	 */
	public abstract void remove(String key);
	/**
	 * 获取全局集群的Node列表
	 * @return
	 */
	public abstract List<Node> getNodeList();
	/**
	 * 加锁
	 * 
	 * @param key
	 * @return
	 */
	public abstract boolean lock(String key);
	/**
	 * 解锁
	 * 
	 * @param key
	 * @return
	 */
	public abstract boolean unlock(String key);
	/**
	 * 是否已经锁定
	 * 
	 * @param key
	 * @return
	 */
	public abstract boolean islock(String key);
	/**
	 * 注册本地节点
	 * 
	 * @param node
	 */
	public void register(Node node)
	{
		// Stored statically, so the most recently registered node replaces any earlier one for
		// every instance.
		Global.local = node;
	}
}
