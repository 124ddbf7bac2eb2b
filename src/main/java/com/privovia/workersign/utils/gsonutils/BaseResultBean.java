/*
 * Generic response envelope: a numeric status code plus a typed entry payload.
 */
package com.privovia.workersign.utils.gsonutils;

public class BaseResultBean<T> {
	public int respCode;

	public T entry;
}
