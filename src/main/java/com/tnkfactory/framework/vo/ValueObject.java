package com.tnkfactory.framework.vo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A record of named values, or a list of such records once a row is added. A list can hold
 * top-level fields too. The getters convert numbers and strings into the type asked for.
 */
public class ValueObject {

	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	private List<ValueObject> rows = null;

	public ValueObject() {
	}

	public void set(String key, Object value) {
		fields.put(key, value);
	}

	public Object get(String key) {
		return fields.get(key);
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		Object value = fields.get(key);
		return value == null ? defaultValue : String.valueOf(value);
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		Object value = fields.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public long getLong(String key) {
		Object value = fields.get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value == null ? 0 : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Rows of a list; a record counts as one row, an empty record as none.
	 */
	public int size() {
		if (rows != null) {
			return rows.size();
		}
		return fields.isEmpty() ? 0 : 1;
	}

	/**
	 * Row i of a list; a record is its own row 0.
	 */
	public ValueObject getRowAsVo(int i) {
		if (rows == null) {
			return i == 0 ? this : null;
		}
		return rows.get(i);
	}

	/**
	 * Makes this object a list, with no rows until one is added.
	 */
	public void makeList() {
		if (rows == null) {
			rows = new ArrayList<ValueObject>();
		}
	}

	/**
	 * Appends a row, which makes this object a list.
	 */
	public void add(ValueObject row) {
		makeList();
		rows.add(row);
	}

	/** The top-level fields, for the packet codec. */
	public Map<String, Object> fields() {
		return fields;
	}

	/** The rows, or null for a record, for the packet codec. */
	public List<ValueObject> rows() {
		return rows;
	}

	@Override
	public String toString() {
		return rows == null ? fields.toString() : fields + " " + rows;
	}
}
