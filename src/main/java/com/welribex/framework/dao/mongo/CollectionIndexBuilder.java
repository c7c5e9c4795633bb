/*
 * Turns index annotations on an entity class into MongoDB index definitions and creates the ones a
 * collection lacks. The class-based syncIndexes collects definitions into a map keyed by index
 * name from three sources in order: the primary key as a unique "_pk_" index, class-level
 * @Indexes, and field-level @Index. A later source replaces an earlier one that has the same name.
 * The map-based overload compares these names with the collection's getIndexInfo and calls
 * ensureIndex for the rest. syncIndex handles a single definition and also compares key
 * directions.
 */
package com.welribex.framework.dao.mongo;

import com.welribex.framework.annotation.AnnotationUtils;
import com.welribex.framework.annotation.Index;
import com.welribex.framework.annotation.Indexes;
import com.welribex.framework.bean.DomainObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CollectionIndexBuilder {
    /**
     * Field order in fields is the order of the compound key, since keys are put into the index
     * document in array order.
     */
    public static class Definition {
        public String name;
        public boolean unique;
        public Field[] fields;

        public static class Field {
            public String key;
            public boolean asc = true;
        }
    }

    public static <T extends DomainObject> void syncIndexes(DBCollection coll, Class<T> entityClass) {
        Map<String, Definition> definitionMap = new HashMap<String, Definition>();
        String pkName = AnnotationUtils.getPrimaryKeyName(entityClass);
        if (pkName != null) {
            Definition definition = new Definition();
            // A class or field index also named "_pk_" would replace this entry in the map.
            definition.name = "_pk_";

            Definition.Field field = new Definition.Field();
            field.key = pkName;
            field.asc = true;

            definition.fields = new Definition.Field[]{field};
            definition.unique = true;

            definitionMap.put(definition.name, definition);
        }

        Indexes indexes = entityClass.getAnnotation(Indexes.class);
        if (indexes != null) {
            Index[] list = indexes.value();
            for (Index index : list) {
                Definition definition = new Definition();
                definition.name = index.name();

                Index.Field[] fields = index.fields();
                definition.fields = new Definition.Field[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    definition.fields[i] = new Definition.Field();
                    definition.fields[i].key = fields[i].key();
                    definition.fields[i].asc = fields[i].asc();
                }

                definition.unique = index.unique();

                definitionMap.put(definition.name, definition);
            }
        }

        Map<String, Index> indexMap = AnnotationUtils.getFieldAnnotationsWithSupers(entityClass, Index.class);
        for (String name : indexMap.keySet()) {
            Index index = indexMap.get(name);

            Definition definition = new Definition();
            // An empty annotation name falls back to the field name. For example, @Index on field
            // "email" with no name and no fields becomes index "__email__" on {email: 1}.
            definition.name = StringUtils.defaultIfEmpty(index.name(), "__" + name + "__");
            if (index.fields().length == 0) {
                definition.fields = new Definition.Field[1];
                definition.fields[0] = new Definition.Field();
                definition.fields[0].key = name;
            } else {
                Index.Field[] fields = index.fields();
                definition.fields = new Definition.Field[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    definition.fields[i] = new Definition.Field();
                    definition.fields[i].key = fields[i].key();
                    definition.fields[i].asc = fields[i].asc();
                }
            }

            definition.unique = index.unique();

            definitionMap.put(definition.name, definition);
        }

        syncIndexes(coll, definitionMap);
    }

    /**
     * Matching is by name only. An existing index with the same name but different keys or
     * uniqueness is left as it is, and indexes with no definition are never dropped. Names found
     * on the collection are removed from the caller's map.
     */
    public static void syncIndexes(DBCollection coll, Map<String, Definition> definitionMap) {
        List<DBObject> indexes = coll.getIndexInfo();
        for (DBObject dbo : indexes) {
            String name = (String) dbo.get("name");
            if ("_id_".equals(name)) {
                continue;
            }

            // already existing indexes need not be created again
            if (definitionMap.containsKey(name)) {
                definitionMap.remove(name);
            }
        }

        // Each remaining definition becomes a key document with 1 for ascending and -1 for
        // descending, created with its name and unique flag.
        for (String name : definitionMap.keySet()) {
            Definition definition = definitionMap.get(name);

            DBObject keys = new BasicDBObject();
            for (Definition.Field field : definition.fields) {
                keys.put(field.key, field.asc ? 1 : -1);
            }
            coll.ensureIndex(keys, definition.name, definition.unique);
        }
    }

    /**
     * Only the definition's own fields are checked, so an existing index with extra keys, or with
     * different uniqueness, counts as the same. A mismatched index is dropped and rebuilt, and
     * ensureIndex runs in both cases.
     */
    public static void syncIndex(DBCollection coll, Definition definition) {
        List<DBObject> indexes = coll.getIndexInfo();
        for (DBObject dbo : indexes) {
            String name = (String) dbo.get("name");
            if ("_id_".equals(name)) {
                continue;
            }

            if (name.equals(definition.name)) {
                DBObject key = (DBObject) dbo.get("key");
                boolean same = true;
                for (Definition.Field field : definition.fields) {
                    // A missing field, or a direction the server gives as another number type,
                    // is compared by its numeric value, so 1.0 matches an ascending field.
                    Object direction = key.get(field.key);
                    if (!(direction instanceof Number) || ((Number) direction).intValue() != (field.asc ? 1 : -1)) {
                        same = false;
                        break;
                    }
                }
                if (!same) {
                    coll.dropIndex(name);
                }
            }
        }

        DBObject keys = new BasicDBObject();
        for (Definition.Field field : definition.fields) {
            keys.put(field.key, field.asc ? 1 : -1);
        }
        coll.ensureIndex(keys, definition.name, definition.unique);
    }

}
