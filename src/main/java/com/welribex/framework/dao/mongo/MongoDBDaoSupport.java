package com.welribex.framework.dao.mongo;

import com.mongodb.DB;
import com.welribex.mongo.MongoDBSource;

/**
 * Base of the MongoDB DAOs: the database comes from the source a subclass gives.
 */
public abstract class MongoDBDaoSupport {

	public abstract MongoDBSource getMongodbSource();

	public DB getDB() {
		return getMongodbSource().getDB();
	}
}
