/*
 * Condition that writes its own criteria into a MongoDB query document.
 */
package com.welribex.framework.dao.mongo;

import com.welribex.framework.dao.util.Condition;
import com.mongodb.DBObject;

public interface MongoDBCondition extends Condition {
	public void populateQueryDBObject(DBObject queryObject);
}
