/*
 * Converts Java objects to the BSON documents MongoDB stores, and converts those documents back.
 * transform sends DBObject input to the reader and everything else to the writer. The writer turns
 * beans into documents that carry their class name under JAVA_CLASS_FIELD, collections and arrays
 * into BasicBSONList, enums into their names, and maps into documents with encoded keys. The
 * reader rebuilds beans by reflection from that class marker. It uses the target class and element
 * type passed down its recursion to choose a Set, an array, Properties, an enum or a plain map or
 * list. Map keys pass through encodeKey on write and decodeKey on read.
 */
package com.welribex.framework.dao.mongo;

import com.welribex.framework.util.Base64Util;
import com.welribex.framework.util.BeanUtils;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.sf.cglib.beans.BeanMap;

import org.bson.BSONObject;
import org.bson.Transformer;
import org.bson.types.BasicBSONList;

public class BeanBSONTransformer implements Transformer {
    /**
     * The presence of this key in a document is what makes the reader build a bean rather than a
     * map.
     */
    public static final String JAVA_CLASS_FIELD = "javaClass";

    @Override
    public Object transform(Object o) {
        // Null is not a DBObject, so it goes to the writer, which returns null for it.
        if (o instanceof DBObject) {
            return transformBso2Pojo(o);
        } else {
            return transformPojo2Bso(o);
        }
    }

    public Object transformBso2Pojo(Object o) {
        return transformBso2Pojo(o, null);
    }

    public Object transformBso2Pojo(Object o, Class<?> clz) {
        return transformBso2Pojo(o, clz, null);
    }

    /**
     * clz is the expected Java type of o and may be null; genericType is the class given to each
     * element when o is a list. Any exception thrown during the conversion is printed and turns
     * the whole result into null, the same value that a null input yields.
     */
    public Object transformBso2Pojo(Object o, Class<?> clz, Class<?> genericType) {
        try {
            if (o == null) {
                return null;
            } else if (o instanceof BasicBSONList) {
                Collection<Object> list = null;
                // A Set target gets a HashSet, or its own class when that is concrete. Every other
                // target, including null, gets an ArrayList.
                if (clz != null && Set.class.isAssignableFrom(clz)) {
                    // A concrete Set class is created through its no-arg constructor; if that
                    // throws, the outer catch returns null for the whole list.
                    list = clz.isInterface() ? new HashSet<Object>() : (Collection<Object>) clz.newInstance();
                } else {
                    list = new ArrayList<Object>();
                }
                BasicBSONList items = (BasicBSONList) o;
                for (Object item : items) {
                    // Each element gets genericType as its target but no element type of its own,
                    // so a list nested inside a list is read back as an ArrayList.
                    list.add(transformBso2Pojo(item, genericType));
                }
                // Array classes are not Sets, so list is an ArrayList here. For example, a BSON
                // list [3, 4] with clz int[].class becomes new int[]{3, 4}.
                if (clz != null && clz.isArray()) {
                    // Array targets are filled element by element, so primitive arrays are unboxed.
                    Object array = Array.newInstance(clz.getComponentType(), list.size());
                    int i = 0;
                    for (Object item : list) {
                        Array.set(array, i++, item);
                    }
                    return array;
                }
                return list;
            } else if (o instanceof BSONObject) {
                BSONObject bson = (BSONObject) o;
                if (bson.containsField(JAVA_CLASS_FIELD)) { // java pojo object
                    String javaClass = (String) bson.get(JAVA_CLASS_FIELD);
                    // The named class needs a public no-arg constructor; if loading or
                    // construction fails, the outer catch returns null.
                    Object bean = Class.forName(javaClass).newInstance();
                    BeanMap beanMap = BeanMap.create(bean);
                    // Fields drive the loop, so document keys with no matching field are ignored.
                    // Fields missing from the document are skipped and keep whatever the
                    // constructor set.
                    List<Field> fields = BeanUtils.getFullInstanceDeclaredEntityFields(bean.getClass(), null);
                    for (Field field : fields) {
                        String prop = field.getName();

                        if (!bson.containsField(prop)) {
                            continue;
                        }

                        Object oval = bson.get(prop);
                        Class<?> t = field.getType();

                        // basic type null value, ignore
                        if (oval == null && (t == int.class || t == float.class || t == double.class || t == boolean.class)) {
                            continue;
                        }

                        Object nval = null;
                        if (oval != null) {
                            // Collection fields pass an element type, so List and Set elements
                            // of an enum type come back as enum constants.
                            if (Collection.class.isAssignableFrom(field.getType())) {
                                Type fieldType = field.getGenericType();
                                if (fieldType instanceof ParameterizedType) {
                                    // Only the first type argument is used; for a List<String>
                                    // field it is String.class. A nested type such as
                                    // List<List<X>> is not a Class, so it takes the call without
                                    // an element type.
                                    Type type = ( (ParameterizedType) fieldType ).getActualTypeArguments()[0];
                                    if (type instanceof Class) {
                                        nval = transformBso2Pojo(oval, field.getType(), (Class<?>) type);
                                    } else {
                                        nval = transformBso2Pojo(oval, field.getType());
                                    }
                                } else { // not param
                                    nval = transformBso2Pojo(oval, field.getType());
                                }
                            } else {
                                nval = transformBso2Pojo(oval, field.getType());
                            }
                        }

                        // A failing setter is printed and skipped, so one bad property does not
                        // stop the rest of the bean from being filled.
                        try {
                            beanMap.put(prop, nval);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return bean;
                } else {
                    // Properties values are stored as read, without the recursive conversion the
                    // map branch applies; only the keys are decoded.
                    if (clz != null && clz == Properties.class) {
                        Properties props = new Properties();
                        for (String key : bson.keySet()) {
                            Object oval = bson.get(key);
                            props.put(decodeKey(key), oval);
                        }
                        return props;
                    } else {
                        // A document without the class marker becomes a HashMap. Its nested values
                        // are converted with no target type, so nested lists become ArrayLists and
                        // nested marker-less documents become HashMaps.
                        Map<String, Object> map = new HashMap<String, Object>();
                        for (String key : bson.keySet()) {
                            Object oval = bson.get(key);
                            Object nval = transformBso2Pojo(oval);
                            map.put(decodeKey(key), nval);
                        }
                        return map;
                    }
                }
            } else if (clz != null && Enum.class.isAssignableFrom(clz)) {
                try {
                    return Enum.valueOf((Class<Enum>) clz, (String) o);
                } catch (Exception e) {}
                return null;
            } else {
                // Scalars are returned unchanged, even when they do not match clz.
                return o;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public Object transformPojo2Bso(Object o) {
        if (o == null) {
           return null;
        } else if (BeanUtils.isBasicInstance(o)) {
            return o;
        } else if ((o instanceof byte[]) || (o instanceof Byte[])) { // byte array
            return o;
        } else if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        } else if (o instanceof Collection) {
            BasicBSONList bsonlist = new BasicBSONList();
            for (Object item : ((Collection<Object>) o)) {
                bsonlist.add(transformPojo2Bso(item));
            }
            return bsonlist;
        } else if (o.getClass().isArray()) {
            BasicBSONList bsonlist = new BasicBSONList();
            // Array.get boxes primitive elements, so an int[] becomes a list of Integers.
            for (int i = 0; i < Array.getLength(o); i++) {
                bsonlist.add(transformPojo2Bso(Array.get(o, i)));
            }
            return bsonlist;
        } else if (o instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) o;
            BasicDBObject object = new BasicDBObject();
            for (Object key : map.keySet()) {
                // Entries whose key is not a String are left out of the document.
                if (key instanceof String) { // String uses as key
                    object.put(encodeKey((String) key), transformPojo2Bso(map.get(key)));
                }
            }
            return object;
        } else if (o instanceof Properties) {
            Properties props = (Properties) o;
            BasicDBObject object = new BasicDBObject();
            for (Object key : props.keySet()) {
                if (key instanceof String) { // String uses as key
                    object.put(encodeKey((String) key), props.get(key));
                }
            }
            return object;
        } else {
            // The class name is written first so the reader knows what to instantiate. Each listed
            // field is then read through its getter via BeanMap and converted recursively.
            // Property names are stored without key encoding.
            DBObject bson = new BasicDBObject();
            bson.put(JAVA_CLASS_FIELD, o.getClass().getName());
            List<String> props = BeanUtils.getFullInstanceDeclaredEntityFieldNames(o.getClass());
            BeanMap beanMap = BeanMap.create(o);
            for (String prop : props) {
                Object oval = beanMap.get(prop);
                Object nval = transformPojo2Bso(oval);
                bson.put(prop, nval);
            }
            return bson;
        }
    }

    /**
     * Keys holding '.' or '$', and the class marker JAVA_CLASS_FIELD, get the "BASE64:" prefix
     * followed by their encoding; for example, "a.b" becomes "BASE64:" plus the encoding of "a.b".
     * Other keys are kept as they are.
     */
    public static String encodeKey(String key) {
        // Encoding a map key named JAVA_CLASS_FIELD keeps that map from being read back as a bean
        // by the marker check in the reader.
        if (key.contains(".") || key.contains("$") || key.equals(JAVA_CLASS_FIELD)) { // mongodb restriction on key
            return "BASE64:" + Base64Util.encodeString(key);
        } else {
            return key;
        }
    }

    /**
     * Reverses encodeKey: the text after the seven-character "BASE64:" prefix is decoded, so the
     * encoded form of "a.b" gives back "a.b".
     */
    public static String decodeKey(String key) {
        if (!key.startsWith("BASE64:")) {
            return key;
        } else {
            return Base64Util.decodeString(key.substring("BASE64:".length()));
        }
    }
}
