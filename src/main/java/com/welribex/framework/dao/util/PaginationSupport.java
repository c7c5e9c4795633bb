package com.welribex.framework.dao.util;

import java.util.List;

/**
 * One page of rows with the count of all rows that matched.
 */
public class PaginationSupport<T> {
	private List<T> items;
	private int totalCount;
	private int start;
	private int limit;

	public PaginationSupport(List<T> items, int totalCount, int start, int limit) {
		this.items = items;
		this.totalCount = totalCount;
		this.start = start;
		this.limit = limit;
	}

	public List<T> getItems() {
		return items;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getStart() {
		return start;
	}

	public int getLimit() {
		return limit;
	}
}
