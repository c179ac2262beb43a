// Stand-in for the maker's utility library (com.inscoper.utils): lists and maps to and from JSON arrays.
package com.inscoper.utils.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConvertible {

	private static final String KEY = "Key";
	private static final String VALUE = "Value";

	/** A mutable list of the converted objects of the array; empty when the array is null. */
	public static <T> List<T> getList(JSONArray array, Function<JSONObject, T> reader) {
		List<T> list = new ArrayList<>();
		if (array != null)
			for (int i = 0; i < array.length(); i++)
				list.add(reader.apply(array.getJSONObject(i)));
		return list;
	}

	/** Reads what toJsonArray(Map, ...) writes when each value is an array of objects. */
	public static <K, E> Map<K, List<E>> getMapValueList(JSONArray array, Function<JSONObject, K> keyReader, Function<JSONObject, E> elemReader) {
		Map<K, List<E>> map = new HashMap<>();
		if (array != null)
			for (int i = 0; i < array.length(); i++) {
				JSONObject entry = array.getJSONObject(i);
				map.put(keyReader.apply(entry.getJSONObject(KEY)), getList(entry.optJSONArray(VALUE), elemReader));
			}
		return map;
	}

	public static <T> JSONArray toJsonArray(Iterable<T> list, Function<? super T, ?> writer) {
		JSONArray array = new JSONArray();
		for (T t : list)
			array.put(writer.apply(t));
		return array;
	}

	/** Each entry becomes {"Key": key, "Value": value}. */
	public static <K, V> JSONArray toJsonArray(Map<K, V> map, Function<? super K, ?> keyWriter, Function<? super V, ?> valueWriter) {
		JSONArray array = new JSONArray();
		for (Map.Entry<K, V> e : map.entrySet()) {
			JSONObject entry = new JSONObject();
			entry.put(KEY, keyWriter.apply(e.getKey()));
			entry.put(VALUE, valueWriter.apply(e.getValue()));
			array.put(entry);
		}
		return array;
	}
}
