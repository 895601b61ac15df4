package com.fenrazo.common.domain;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分页数据
 * <p>
 * Built from the reply's page map: "result" is the list of rows and "totalPages" the page count.
 * Each row map becomes an instance of the named class through its Map constructor.
 */
public class Page<T> {

	private List<T> result = new ArrayList<T>();
	private long totalPages = 0;

	/**
	 * A null map, or missing keys, give an empty list and 0 pages. A class name that cannot be
	 * loaded, or that has no Map constructor, throws IllegalArgumentException.
	 */
	@SuppressWarnings("unchecked")
	public Page(Map<String, Object> pageMap, String className) {
		if (pageMap == null) {
			return;
		}
		if (pageMap.get("totalPages") != null) {
			this.totalPages = ((Double) pageMap.get("totalPages")).longValue();
		}
		List<Map<String, Object>> rows = (List<Map<String, Object>>) pageMap.get("result");
		if (rows == null) {
			return;
		}
		try {
			Constructor<?> constructor = Class.forName(className).getConstructor(Map.class);
			for (Map<String, Object> row : rows) {
				this.result.add((T) constructor.newInstance(row));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("无法创建分页数据:" + className, e);
		}
	}

	public List<T> getResult() {
		return result;
	}

	public long getTotalPages() {
		return totalPages;
	}
}
