/*
 * Provides generic MongoDB storage for one domain type. Entities are converted to and from
 * DBObjects by a BeanBSONTransformer and kept in a collection named after the entity, with the
 * entity's primary key property copied into _id. Queries turn a MongoDBCondition into a DBObject,
 * run it through getDBCursorByQuery, optionally sort and limit the cursor, and log a warning when
 * they take 200 ms or more. When snapshots are enabled for this dao or globally, creates, updates
 * and deletes also store a timestamped copy of the document in a shared snapshot collection.
 * Writes bump a per-collection last-modified marker, and checkExpired compares that marker with
 * the value it saw last.
 */
package com.welribex.framework.dao.mongo;

import com.google.common.base.Stopwatch;
import com.welribex.framework.annotation.AnnotationUtils;
import com.welribex.framework.bean.DomainObject;
import com.welribex.framework.dao.DomainObjectDao;
import com.welribex.framework.dao.OperationType;
import com.welribex.framework.dao.util.Condition;
import com.welribex.framework.dao.util.PaginationSupport;
import com.welribex.framework.dao.util.Range;
import com.welribex.framework.dao.util.Sorter;
import com.welribex.framework.exception.NotUniqueException;
import com.welribex.framework.exception.PrimaryKeyUndefinedException;
import com.welribex.framework.util.DomainObjectUtils;
import com.welribex.framework.util.UUID;
import com.welribex.mongo.MongoDBSource;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoException;
import com.mongodb.WriteResult;
import com.mongodb.util.JSON;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import net.sf.cglib.beans.BeanMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * 支持snapshot的Mongodb数据访问类
 */
public class BaseMongoDBDaoSupport<T extends DomainObject> extends MongoDBDaoSupport implements DomainObjectDao<T> {
	
	/**
	 * Shared by every dao using this class unless getSnapshotCollectionName is overridden;
	 * snapshots of different entity types are told apart only by the embedded entity's key field.
	 */
	public static final String				DEFAULT_OPERATIONSNAPSHOT_COLLECTION	= "__snapshot__";
	/**
	 * Joined with the entity name to form the key under which the last-modified marker is read and
	 * updated.
	 */
	public static final String				DEFAULT_LASTMODIFIED_PREFIX				= "__db_collection_lastmodified__";
	public static final String				LASTMODIFIED_CACHE_NAME					= "__db_lastmodified_cache__";
	/**
	 * Threshold in milliseconds used by warnQueryTime; a query taking exactly 200 ms is logged as
	 * well.
	 */
	public final static long 				WARNING_QUERY_TIME 						= 200L;
	
	protected Log logger = LogFactory.getLog(getClass());

	/**是否已将collection的索引与Entity定义同步，true 表示已经同步。*/
	private boolean initializeChecked = false;
	

	@Resource(name = "datasource.mongodb")
	private MongoDBSource					mongoDBSource;
	/**
	 * Set by a constructor or resolved lazily in getEntityType, then reused.
	 */
	private Class<T>						targetClass;
	private String							entityName;
	private String							entityPK;
	
	

	/**
	 * DBObject简捷访问实现的主键名称
	 */
	public static final String DBO_PK = "_id"; // mongodb主键名称为_id,将业务中的主键映射到_id 

	// 是否支持存储历史记录，为true 时，表示当前的dao需要支持记录历史
	@Value("${database.snapshotSupported}")
	protected boolean				globalSnapshotSupported	= false;
	/**
	 * Per-dao override. A null value makes isSnapshot fall back to globalSnapshotSupported.
	 */
	protected Boolean				snapshot;

	/**
	 * Injection is optional, so when no transformer bean exists, the instance created here stays
	 * in use.
	 */
	@Autowired(required = false)
	protected BeanBSONTransformer	transformer				= new BeanBSONTransformer();

	@Override
	public MongoDBSource getMongodbSource() {
		return mongoDBSource;
	}

	public BaseMongoDBDaoSupport() {
	}

	public BaseMongoDBDaoSupport(Class<T> targetClass) {
		this.targetClass = targetClass;
	}

	public BaseMongoDBDaoSupport(Class<T> targetClass, boolean snapshotSupported) {
		this.targetClass = targetClass;
		snapshot = snapshotSupported;
	}

	@Override
	public Class<T> getEntityType() {
		// Reads the first type argument of the subclass's generic superclass, so this path needs a
		// subclass that binds T, for example one declared as extending
		// BaseMongoDBDaoSupport<User>.
		if (targetClass == null) {
			ParameterizedType pmType = (ParameterizedType) this.getClass().getGenericSuperclass();
			this.targetClass = (Class<T>) pmType.getActualTypeArguments()[0];
		}
		return targetClass;
	}

	@Override
	public String getEntityName() {
		if (entityName == null) {
			entityName = DomainObjectUtils.getEntityName(getEntityType());
		}
		return entityName;
	}

	@Override
	public String getEntityPK() {
		// Looked up once and cached. A type with no primary key defined fails with
		// PrimaryKeyUndefinedException, and every create, update, delete and snapshot query
		// reaches this check.
		if (entityPK == null) {
			entityPK = AnnotationUtils.getPrimaryKeyName(getEntityType());
			if (entityPK == null) {
				throw new PrimaryKeyUndefinedException("Primary key is undefined: " + this.getEntityName());
			}
		}
		return entityPK;
	}

	/**
	 * DomainObject 持久化Properties
	 */
	public String[] getEntityProperties() {
		return new String[] { "*" };
	}

	protected DBCollection getDBCollection() {
		DBCollection collection = getDB().getCollection(getEntityName());
		// Index sync runs only on the first access. The finally block sets the flag even when the
		// sync throws, so a failed sync is not retried. deleteAll clears the flag so that the
		// dropped and recreated collection gets its indexes again.
		if(!initializeChecked){
			try{
				CollectionIndexBuilder.syncIndexes(collection, this.getEntityType());
			}finally{
				initializeChecked = true;
			}
		}
		return collection;
	}

	protected T transformBso2Pojo(DBObject dbo) {
		return (T) transformer.transformBso2Pojo(dbo);
	}

	protected DBObject transformPojo2Dbo(T entity) {
		DBObject dbo = (DBObject) transformer.transformPojo2Bso(entity);
		// Copies the business key into _id so that findOne(id) and remove by _id find the
		// document. The cast means the key value must be a String.
		String pk = (String) dbo.get(getEntityPK());
		dbo.put(DBO_PK, pk);
		return dbo;
	}
	protected DBObject populateQueryDBObject(Condition condition){
		return populateQueryDBObject(condition,null);
	}

	protected DBObject populateQueryDBObject(Condition condition, DBObject query) {
		if (query == null) {
			query = new BasicDBObject();
		}
		// The condition must be a MongoDBCondition. It adds its criteria to the query passed in,
		// or to a new empty query when none is given.
		MongoDBCondition mongoDBCondition = (MongoDBCondition) condition;
		mongoDBCondition.populateQueryDBObject(query);
		return query;
	}

	

	protected DBCursor getDBCursorByQuery(DBObject query){
		return getDBCollection().find(query);
	}
	protected List<T> findByQuery(DBObject query){
		return findByQuery(query,null);
	}
	protected List<T> findByQuery(DBObject query,Sorter sorter) {
		 // Shares the same find, sort, iterate and time pattern as the findByCondition variants,
		 // but takes an already built query.
		 Stopwatch stopwatch = new Stopwatch().start();
		DBCursor cursor = getDBCursorByQuery(query);
		doSort(cursor, sorter);
		List<T> list = new ArrayList<T>();
		while (cursor.hasNext()) {
			list.add(transformBso2Pojo(cursor.next()));
		}
		 warnQueryTime(stopwatch, query);
		return list;
	}

	protected void doSort(DBCursor cursor, Sorter sorter) {
		if (sorter != null) {
			BasicDBObject orderBy = new BasicDBObject();
			for (Sorter.Sort sort : sorter.getSorts()) {
				// Each property maps to 1 for ascending or -1 for descending. BasicDBObject keeps
				// insertion order, so the first sort in the Sorter has the highest priority.
				orderBy.put(sort.property, sort.isAscending() ? 1 : -1);
			}
			cursor.sort(orderBy);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("query [" + this.getEntityName() + "] : " + cursor.getQuery());
		}
	}

	protected List<T> findByQuery(DBObject query,Sorter sorter, int size) {
		 Stopwatch stopwatch = new Stopwatch().start();
		DBCursor cursor = getDBCursorByQuery(query);
		doSort(cursor, sorter);
		// Caps the result at size documents after sorting, so the top size entries by the sort
		// order are returned.
		cursor.limit(size);
		List<T> list = new ArrayList<T>();
		while (cursor.hasNext()) {
			list.add(transformBso2Pojo(cursor.next()));
		}
		 warnQueryTime(stopwatch, query);
		return list;
	}
	protected List<T> findByQuery(DBObject query,int size) {
		return findByQuery(query,null,size);
	}
	

	@Override
	public int countByCondition(Condition condition) {
		DBObject query = populateQueryDBObject(condition);
		DBCursor cursor = getDBCursorByQuery(query);
		// Counts every matching document on the server without loading any of them.
		return cursor.count();
	}

	@Override
	public void deleteAll() {
		// Snapshots must be taken before the drop because the drop removes every document.
		if (this.isSnapshot()) {
			List<T> list = this.findAll();
			for (T entity : list) {
				saveSnapshot(OperationType.DELETE, entity);
			}
		}
		getDBCollection().drop();
		// Lets the next getDBCollection call sync indexes again on the collection the next write
		// recreates.
		initializeChecked = false;
		updateCollectionLastModified();
	}

	@Override
	public void deleteObjects(Collection<T> entities) {
		// Each deleteObject call already bumps the marker, and the call after the loop bumps it
		// once more.
		for (T entity : entities) {
			this.deleteObject(entity);
		}
		updateCollectionLastModified();
	}

	@Override
	public void deleteObject(String id) {
		DBObject dbo = null;
		// With snapshots on, the document is fetched first because it is needed after removal. A
		// missing id then returns without removing or bumping the marker. Without snapshots,
		// remove and the bump run even for a missing id.
		if (this.isSnapshot()) {
			dbo = getDBCollection().findOne(id);
			// 删除的对象不存在时直接返回
			if (dbo == null) {
				return;
			}
		}
		WriteResult wr = getDBCollection().remove(new BasicDBObject(DBO_PK, id));
		// The error is printed and raised as a MongoException, so no snapshot is written and the
		// marker stays unchanged.
		if (wr.getError() != null) {
			System.err.println(wr.getError());
			throw new MongoException(wr.getError());
		}
		if (this.isSnapshot()) {
			this.saveSnapshot(OperationType.DELETE, dbo);
		}
		updateCollectionLastModified();
		
		
	}

	@Override
	public void deleteObject(T entity) {
		// Reads the primary key property from the bean through BeanMap.
		this.deleteObject(getEntityPK(entity));
	}

	@Override
	public void deleteObjects(String[] ids) {
		for (String id : ids) {
			this.deleteObject(id);
		}
	}

	@Override
	public void deleteObjects(T[] entities) {
		for (T entity : entities) {
			this.deleteObject(entity);
		}
	}

	@Override
	public List<T> findAll() {
		// An empty query matches every document. No sort is applied and no timing is taken here.
		DBCursor cursor = getDBCursorByQuery(new BasicDBObject());
		List<T> list = new ArrayList<T>();
		while (cursor.hasNext()) {
			list.add(transformBso2Pojo(cursor.next()));
		}
		return list;
	}

	@Override
	public List<T> findAllByCondition(Condition condition) {
		return findAllByCondition(condition, null);
	}

	@Override
	public List<T> findAllByCondition(Condition condition, Sorter sorter) {
		 Stopwatch stopwatch = new Stopwatch().start();
		DBObject query = populateQueryDBObject(condition);
		DBCursor cursor = getDBCursorByQuery(query);
		doSort(cursor, sorter);
		List<T> list = new ArrayList<T>();
		while (cursor.hasNext()) {
			list.add(transformBso2Pojo(cursor.next()));
		}
		 warnQueryTime(stopwatch, query);
		return list;
	}

	@Override
	public List<T> findByCondition(Condition condition, int size) {
		// A size below 1 returns an empty list without querying; for example, a size of 0 gives
		// [].
		if(size<1)
			return new ArrayList<T>();
		return findByCondition(condition,null,size);
	}

	@Override
	public List<T> findByCondition(Condition condition, Sorter sorter, int size) {
		if(size<1)
			return new ArrayList<T>();
		 Stopwatch stopwatch = new Stopwatch().start();
		DBObject query = populateQueryDBObject(condition);
		DBCursor cursor = this.getDBCursorByQuery(query);
		doSort(cursor, sorter);
		List<T> list = new ArrayList<T>();
		cursor.limit(size);
		while (cursor.hasNext()) {
			list.add(transformBso2Pojo(cursor.next()));
		}
		 warnQueryTime(stopwatch, query);
		return list;
	}

	@Override
	public List<Object> findByCondition(Condition condition, String field) {
		 Stopwatch stopwatch = new Stopwatch().start();
		DBObject query = this.populateQueryDBObject(condition);
		// Projects only the requested field; MongoDB also returns _id unless it is excluded.
		DBObject keys = new BasicDBObject(field, true);
		DBCursor cursor = getDBCollection().find(query, keys);
		List<Object> list = new ArrayList<Object>();
		while (cursor.hasNext()) {
			DBObject dbo = cursor.next();
			// A dotted field is read as a single top-level key here.
			list.add(dbo.get(field));
		}
		 warnQueryTime(stopwatch, query);
		return list;
	}
	
	public List distinct(Condition condition,String key) {
		 Stopwatch stopwatch = new Stopwatch().start();
		DBObject query = this.populateQueryDBObject(condition);
		// Returns the distinct values of key among the documents that match the condition.
		List list=getDBCollection().distinct(key, query);
		 warnQueryTime(stopwatch, query);
		return list;
	}

	@Override
	public <E> List<E> findByCondition(Condition condition, String field, Class<E> type) {
		 Stopwatch stopwatch = new Stopwatch().start();
		DBObject query = this.populateQueryDBObject(condition);
		DBObject keys = new BasicDBObject(field, true);
		DBCursor cursor = getDBCollection().find(query, keys);
		List<E> list = new ArrayList<E>();
		while (cursor.hasNext()) {
			DBObject dbo = cursor.next();
			// For a dotted field such as "a.b", the projection keeps the nested value and the loop
			// descends into it.
			if(StringUtils.contains(field, ".")) {
				String[] fields = StringUtils.split(field, ".");
				// Walks every segment but the last. A missing segment ends the walk with nothing
				// read; for example, "a.b.c" with no "a" adds no value.
				for(int i = 0; i < fields.length - 1 && dbo != null; i++) {
					dbo = (DBObject)dbo.get(fields[i]);
				}
				if(dbo != null) {
					list.add((E)dbo.get(fields[fields.length - 1]));
				}
			} else {
				list.add((E)dbo.get(field));
			}
		}
		 warnQueryTime(stopwatch, query);
		return list;
	}
	
	@Override
	public List<Map<String, Object>> findByCondition(Condition condition, String... fields) {
		 Stopwatch stopwatch = new Stopwatch().start();
		DBObject query = this.populateQueryDBObject(condition);
		// Builds one projection that includes every requested field.
		DBObject keys = new BasicDBObject();
		for(String field : fields) {
			keys.put(field, 1);
		}
		DBCursor cursor = getDBCollection().find(query, keys);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		while (cursor.hasNext()) {
			DBObject dbo = cursor.next();
			
			Map<String, Object> map = new HashMap<String, Object>();
			for(String field : fields) {
				if(StringUtils.contains(field, ".")) {
					String[] fs = StringUtils.split(field, ".");
					DBObject ro = dbo;
					// Segments that are absent are skipped and the walk stays at the current
					// level; for example, "a.b.c" with no "b" under "a" reads "c" from "a".
					for(int i = 0; i < fs.length - 1; i++) {
						if(ro.get(fs[i]) != null) {
							ro = (DBObject)ro.get(fs[i]);
						}
					}
					if(ro != null) {
						map.put(field, ro.get(fs[fs.length - 1]));
					}
				} else {
					map.put(field, dbo.get(field));
				}
			}
			list.add(map);
		}
		 warnQueryTime(stopwatch, query);
		return list;
	}

	@Override
	public PaginationSupport<T> findByCondition(Condition condition, Range range, Sorter sorter) {
		 Stopwatch stopwatch = new Stopwatch().start();
		DBObject query = this.populateQueryDBObject(condition);
		DBCursor cursor = getDBCursorByQuery(query);
		doSort(cursor, sorter);
		// DBCursor.count ignores any skip and limit, so totalCount is the full number of matches
		// rather than the size of the page.
		int totalCount = cursor.count();
		if (range.getStart() > 0) {
			//add this check.if the start value out range,just return an empty pageinfo
			if(range.getStart()>=totalCount){
				return new PaginationSupport<T>(new ArrayList(), totalCount, range.getStart(), range.getLimit());
			}
			cursor.skip(range.getStart());
		}
		// A limit of 0 or less leaves the cursor unlimited, so every document from start onward is
		// returned.
		if (range.getLimit() > 0) {
			cursor.limit(range.getLimit());
		}
		List<T> list = new ArrayList<T>();
		while (cursor.hasNext()) {
			list.add(transformBso2Pojo(cursor.next()));
		}
		 warnQueryTime(stopwatch, query);
		return new PaginationSupport<T>(list, totalCount, range.getStart(), range.getLimit());
	}

	@Override
	public List<T> findByProperty(String propName, Object propValue) {
		 Stopwatch stopwatch = new Stopwatch().start();
		DBObject query = new BasicDBObject();
		// Builds a plain equality match on one property, with no sorting.
		query.put(propName, propValue);
		DBCursor cursor = getDBCursorByQuery(query);
		if (logger.isDebugEnabled()) {
			logger.debug("query [" + this.getEntityName() + "] : " + cursor.getQuery());
		}
		List<T> list = new ArrayList<T>();
		while (cursor.hasNext()) {
			list.add(transformBso2Pojo(cursor.next()));
		}
		 warnQueryTime(stopwatch, query);
		return list;
	}

	@Override
	public T findObject(String propName, Object propValue) {
		List<T> list = this.findByProperty(propName, propValue);
		// More than one match raises NotUniqueException, and no match returns null.
		if (list.size() > 1) {
			throw new NotUniqueException(String.format("the [%s] not unique in property [%s]", propValue, propName));
		}
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public T loadObject(String id) {
		// A null id returns null without querying. Other ids are looked up by _id.
		if (id == null)
			return null;
		DBObject dbo = getDBCollection().findOne(id);
		if (dbo != null) {
			return transformBso2Pojo(dbo);
		}
		return null;
	}

	private boolean isSnapshot() {
		// The per-dao flag wins over the global setting; for example, constructing with false
		// disables snapshots even when database.snapshotSupported is true.
		if (snapshot != null)
			return snapshot;
		else
			return globalSnapshotSupported;
	}

	@Override
	public String createObject(T entity) {
		

		/**
		 * Fill in primary key value
		 */
		checkAndInitEntityPK(entity);
		
		// The key is filled in before conversion so that transformPojo2Dbo copies it into _id. The
		// method returns that key, or null after printing a reported write error, in which case no
		// snapshot or marker bump happens.
		DBObject dbo = this.transformPojo2Dbo(entity);
		String pk = (String) dbo.get(getEntityPK());
		
		WriteResult wr = getDBCollection().insert(dbo);
		if (wr.getError() != null) {
			System.err.println(wr.getError());
			return null;
		}

		if (isSnapshot()) {
			saveSnapshot(OperationType.CREATE, dbo);
		}
		
		updateCollectionLastModified();
		
		return pk;
	}

	@Override
	public void updateObject(T entity) {
		DBObject dbo = transformPojo2Dbo(entity);
		// save inserts the document or replaces the one with the same _id, so updating an entity
		// that was never stored creates it.
		WriteResult wr = getDBCollection().save(dbo);
		if (wr.getError() != null) {
			System.err.println(wr.getError());
			throw new MongoException(wr.getError());
		}
		if (isSnapshot()) {
			saveSnapshot(OperationType.UPDATE, dbo);
		}
		updateCollectionLastModified();
	}
	

	public String getEntityPK(T entity) {
		// The cast requires the primary key property to hold a String or null.
		return (String) BeanMap.create(entity).get(getEntityPK());
	}

	
	protected void checkAndInitEntityPK(T entity){
		String pk = this.getEntityPK();
		BeanMap map = BeanMap.create(entity);
		// A key that is already set is kept. Only a null key receives a value from
		// UUID.generateUUID.
		if(map.get(pk) == null) {
			map.put(pk, UUID.generateUUID());
		}
	}
	

	/**
	 * snapshot存储的collection名称
	 * 
	 * @return
	 */
	protected String getSnapshotCollectionName() {
		// Subclasses can override this to keep their snapshots in a separate collection.
		return DEFAULT_OPERATIONSNAPSHOT_COLLECTION;
	}

	protected void saveSnapshot(OperationType operation, T entity) {
		// Converts the entity with transformer.transform before recording it. deleteAll uses this
		// path for entities read back by findAll.
		saveSnapshot(operation, (DBObject) transformer.transform(entity));
	}

	// 简捷访问实现：支持snapshot的保存
	protected void saveSnapshot(OperationType operation, DBObject entity) {
		// Each snapshot record gets its own fresh _id, the operation type, the wall-clock time, a
		// millisecond version that getSnapshots sorts on, and the embedded entity document.
		DBObject dbo = new BasicDBObject();
		dbo.put(DBO_PK, UUID.generateUUID());
		dbo.put("operation", operation.getType());
		dbo.put("datetime", new Date());
		dbo.put("version", System.currentTimeMillis());
		dbo.put("entity", entity);

		DBCollection coll = getDB().getCollection(this.getSnapshotCollectionName());
		coll.save(dbo);
	}

	public synchronized long getCollectionLastModified() {
		// Reads the marker stored under the prefix plus the entity name.
		return GlobalSynchronizer.getLastModified(DEFAULT_LASTMODIFIED_PREFIX + this.getEntityName());
	}
	
	/**
	 * The marker value checkExpired saw last. A value of 0 makes the next check report expired
	 * unless the marker itself is 0.
	 */
	protected long currentLastModified  = 0;
	
	public synchronized boolean checkExpired(){
		long lastModified = getCollectionLastModified();
		boolean expired = false;
		// Reports true once per change and records the new value. For example, with the marker at
		// 500 and this field at 0, the call returns true and stores 500, and later calls return
		// false until the marker changes.
		if(lastModified!=currentLastModified){
			currentLastModified  = lastModified;
			expired = true;
		}
		return expired;
	}
	
	public synchronized void updateCollectionLastModified(){
		String name = DEFAULT_LASTMODIFIED_PREFIX + this.getEntityName();
		GlobalSynchronizer.updateLastModified(name);
		// Resetting to 0 makes this instance's next checkExpired report expired even if it had
		// already seen the new marker.
		this.currentLastModified = 0;
	}

	@Override
	public List<T> getSnapshots(String id) {
		// A size of -1 fails the size > 0 test in the overload, so every snapshot is returned.
		return getSnapshots(id, -1);
	}

	@Override
	public List<T> getSnapshots(String id, int size) {
		DBCollection coll = getDB().getCollection(this.getSnapshotCollectionName());
		// Matches on the embedded entity's primary key field, not on the snapshot's own _id.
		// Sorting version descending returns the newest snapshot first.
		DBCursor cursor = coll.find(new BasicDBObject("entity." + this.getEntityPK(), id));
		cursor.sort(new BasicDBObject("version", -1));
		if (size > 0) {
			cursor.limit(size);
		}
		List<T> list = new ArrayList<T>();
		while (cursor.hasNext()) {
			DBObject s = cursor.next();
			list.add(transformBso2Pojo((DBObject) s.get("entity")));
		}
		return list;
	}

	@Override
	public List<?> findByQuery(String query, Object... values) {
		// The values are not used; the query string is parsed as it is.
		return findByQuery(query);
	}

	@Override
	public List<?> findByQuery(String query) {
		// The JSON text is parsed into a query object, for example {"status": 1}, and must parse
		// to a document for the cast to hold.
		DBObject queryObject = (DBObject) JSON.parse(query);
		return this.findByQuery(queryObject);
	}

	private void warnQueryTime(Stopwatch stopwatch, DBObject query) {
		// Stops the stopwatch that the caller started before the query and reads the elapsed
		// milliseconds.
		long time = stopwatch.stop().elapsed( TimeUnit.MILLISECONDS);
		if (time>=WARNING_QUERY_TIME){
			String queryString = query.toString();
			// Long queries are cut to 1000 characters followed by a marker, which keeps the
			// warning line bounded.
			if(queryString.length()>1000){
				queryString = queryString.substring(0, 1000) + "......";
			}
			logger.warn(String.format("############## query [%s]:%s, cost time:%dms", this.getEntityName(), queryString,time));
		}
	}

	@Override
	public int deleteByCondition(Condition condition) {
		 Stopwatch stopwatch = new Stopwatch().start();
		DBObject query = this.populateQueryDBObject(condition);

		int totalCount = 0;
		// With snapshots on, matching documents are removed one by one so that each can be
		// snapshotted, and the count is taken before removal. Without snapshots, a single remove
		// runs and getN reports how many documents were deleted.
		if (this.isSnapshot()) {
			DBCursor cursor = getDBCursorByQuery(query);
			totalCount = cursor.count();
			while (cursor.hasNext()) {
				DBObject dbo = cursor.next();
				// The whole fetched document is used as the remove filter.
				WriteResult wr = getDBCollection().remove(dbo);
				if (wr.getError() != null) {
					System.err.println(wr.getError());
					throw new MongoException(wr.getError());
				}
				saveSnapshot(OperationType.DELETE, dbo);
			}
		} else {
			WriteResult wr = getDBCollection().remove(query);
			if (wr.getError() != null) {
				System.err.println(wr.getError());
				throw new MongoException(wr.getError());
			}
			totalCount = wr.getN();
		}
		updateCollectionLastModified();
		warnQueryTime(stopwatch, query);
		
		return totalCount;
	}

}
