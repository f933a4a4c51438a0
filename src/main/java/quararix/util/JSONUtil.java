/*
 * Converts json-lib values (numbers, booleans, JSONArray, JSONObject, JSONNull) into a Java
 * target, given its raw class and its generic type. jsonToObject recurses into array elements,
 * collection elements and map values. typeArgument and rawClass derive each element's type,
 * falling back to Object, under which values pass through as json-lib built them.
 */
package quararix.util;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public class JSONUtil {
	/** Turns a json-lib value into clazz, typed as type; a value that does not fit throws. */
	public static Object jsonToObject(Object json, Class clazz, Type type) throws Exception{
		// Null and JSONNull become Java null, except for primitive targets, which cannot hold it.
		if(json == null || json instanceof JSONNull){
			if(clazz.isPrimitive()) throw new IllegalArgumentException("null for " + clazz.getName());
			return null;
		}
		if(json instanceof Number){
			Number n = (Number)json;
			// Numbers are narrowed by the boxed type's conversion, so 2.7 for an int becomes 2;
			// other numeric targets, such as short, fall to the isInstance check below.
			if(clazz == int.class || clazz == Integer.class) return Integer.valueOf(n.intValue());
			if(clazz == long.class || clazz == Long.class) return Long.valueOf(n.longValue());
			if(clazz == double.class || clazz == Double.class) return Double.valueOf(n.doubleValue());
			if(clazz == float.class || clazz == Float.class) return Float.valueOf(n.floatValue());
			if(clazz == BigDecimal.class) return new BigDecimal(n.toString());
		}
		if(clazz == boolean.class && json instanceof Boolean) return json;
		if(json instanceof JSONArray){
			JSONArray array = (JSONArray)json;
			if(clazz.isArray()){
				Object result = Array.newInstance(clazz.getComponentType(), array.size());
				for(int i = 0; i < array.size(); i++){
					Array.set(result, i, jsonToObject(array.get(i), clazz.getComponentType(), clazz.getComponentType()));
				}
				return result;
			}
			if(Collection.class.isAssignableFrom(clazz)){
				// Interfaces get a LinkedHashSet for Set types and an ArrayList otherwise;
				// concrete classes need a no-argument constructor.
				Collection result = clazz.isInterface() ? (Set.class.isAssignableFrom(clazz) ? new LinkedHashSet() : new ArrayList())
						: (Collection)clazz.newInstance();
				// For List<Integer>, index 0 gives Integer; for a raw List it gives Object, which
				// leaves the elements unconverted.
				Type elementType = typeArgument(type, 0);
				for(int i = 0; i < array.size(); i++){
					result.add(jsonToObject(array.get(i), rawClass(elementType), elementType));
				}
				return result;
			}
		}
		if(json instanceof JSONObject){
			JSONObject object = (JSONObject)json;
			if(Map.class.isAssignableFrom(clazz)){
				Map result = clazz.isInterface() ? new HashMap() : (Map)clazz.newInstance();
				// Index 1 is the value type, e.g. Set<Long> in Map<String,Set<Long>>; keys stay
				// strings.
				Type valueType = typeArgument(type, 1);
				for(Iterator it = object.keys(); it.hasNext();){
					String key = (String)it.next();
					result.put(key, jsonToObject(object.get(key), rawClass(valueType), valueType));
				}
				return result;
			}
			// java.lang targets skip toBean, so an object meant for Object comes back unchanged
			// and one meant for String throws below; other classes are filled by property, e.g.
			// {"time":4} into a Date.
			if(!clazz.getName().startsWith("java.lang.")) return JSONObject.toBean(object, clazz);
		}
		if(clazz.isInstance(json)) return json;
		throw new IllegalArgumentException(json + " is not a " + clazz.getName());
	}
	private static Type typeArgument(Type type, int index){
		return type instanceof ParameterizedType ? ((ParameterizedType)type).getActualTypeArguments()[index] : Object.class;
	}
	private static Class rawClass(Type type){
		if(type instanceof ParameterizedType) return (Class)((ParameterizedType)type).getRawType();
		return type instanceof Class ? (Class)type : Object.class;
	}
}
