/*
 * Holds the server's message text, which failure handling reads from each parsed entry.
 */
package com.privovia.workersign.utils.gsonutils;

/**
 * 实体数据的BaseBean
 */
public class BaseEntryBean {
	public String respMsg;
}
