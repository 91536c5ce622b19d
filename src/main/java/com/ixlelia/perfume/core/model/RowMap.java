package com.ixlelia.perfume.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One table row: the column values keyed by upper-case column name, and the row's 1-based number.
 */
public class RowMap {

	/**
	 * LinkedHashMap keeps columns in the order they were put, so toString and any iteration follow
	 * that order.
	 */
	private Map<String, Object> values = new LinkedHashMap<String, Object>();
	private int index;

	public void put(String columnName, Object value) {
		values.put(columnName, value);
	}

	public Object get(String columnName) {
		// Gives null both for a missing column and for a stored null; use contains to tell them
		// apart.
		return values.get(columnName);
	}

	/**
	 * 指定したカラムを持つか判定
	 */
	public boolean contains(String columnName) {
		return values.containsKey(columnName);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String toString() {
		return index + ":" + values;
	}
}
