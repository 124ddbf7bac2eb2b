/*
 * Builds Gson generic types at runtime so that a JSON response can be parsed into BaseResultBean
 * with a concrete entry type, either one object or a list.
 */
package com.privovia.workersign.utils.gsonutils;

import java.lang.reflect.Type;
import java.util.List;

public class BaseResultGsonHelper {

	public static <T> BaseResultBean<T> fromResultObject(String json,
			Class<T> clazz) {
		return MyGsonHelper.fromJson(json, new ParameterizedTypeImpl(
				BaseResultBean.class, new Class[] { clazz }));
	}

	@SuppressWarnings("unchecked")
	public static <T> BaseResultBean<List<T>> fromResultArray(String json,
			Class<T> clazz) {
		// Nests two parameterized types to give BaseResultBean<List<T>>, so each array element is
		// parsed as a T.
		return MyGsonHelper.fromJson(json, new ParameterizedTypeImpl(
				BaseResultBean.class, new Type[] { new ParameterizedTypeImpl(
						List.class, new Class[] { clazz }) }));
	}
}
