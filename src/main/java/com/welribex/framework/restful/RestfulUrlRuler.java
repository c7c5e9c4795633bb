/*
 * Builds service URLs matching the handler dispatch: for entity name "order", key 7 and action
 * "edit" getEntityUrl gives /service/restful/order/7/edit, and getCollectionUrl puts "collection"
 * in the key slot.
 */
package com.welribex.framework.restful;

import com.welribex.framework.util.DomainObjectUtils;

public class RestfulUrlRuler {
	private static String servicePath = "/service/restful";

	public static String getEntityUrl(Object entity, String action) {
		return servicePath + '/' + DomainObjectUtils.getEntityName(entity.getClass()) + '/'
				+ DomainObjectUtils.getPrimaryKeyValue(entity) + '/' + action;
	}

	public static String getCollectionUrl(Class<?> clazz, String action) {
		return servicePath + '/' + DomainObjectUtils.getEntityName(clazz) + '/' + "collection"+'/'+action;
	}
}
