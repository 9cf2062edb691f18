/*
 * Converts JSON text to plain Java values in two ways. parseJsonResponse walks an org.json tree
 * through the recursive toJava into HashMaps and Lists, while changeGsonToBean maps the text onto
 * a given class with one shared Gson instance. Both return null on malformed input instead of
 * throwing.
 */
package com.example.csmall.Util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * JSON 解析工具
 */
public class JSONUtils {
	private static final Gson sGson = new Gson();

	/**
	 * 把 JSON 文本解析成 HashMap&lt;String, Object&gt;：嵌套的对象也是 HashMap，数组是 List，
	 * null 值为 null，其余为 String、Integer、Long、Double、Boolean。
	 *
	 * @return 解析结果（JSON 数组时为 List），文本不是合法 JSON 时返回 null
	 */
	public static Object parseJsonResponse(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONTokener tokener = new JSONTokener(json);
			Object value = tokener.nextValue();
			// nextClean returns '\0' only at the end of input, so text such as "{}x" is rejected.
			if (tokener.nextClean() != '\0') {
				// 合法的值之后还有其他内容
				return null;
			}
			// A bare scalar such as "42" or "true" parses as JSON but is refused here.
			if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
				return null;
			}
			return toJava(value);
		} catch (JSONException e) {
			return null;
		}
	}

	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, toJava(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		// JSONObject.NULL is a sentinel object, not null, so it is mapped to Java null here.
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}

	/**
	 * 用 Gson 把 JSON 文本转成对象
	 *
	 * @return 对象，文本不是合法 JSON 或与类型不符时返回 null
	 */
	public static <T> T changeGsonToBean(String json, Class<T> cls) {
		try {
			return sGson.fromJson(json, cls);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
