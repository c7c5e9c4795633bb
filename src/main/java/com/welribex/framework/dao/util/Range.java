package com.welribex.framework.dao.util;

/**
 * A page: the first row and how many rows; a limit of 0 or less means all rows from start.
 */
public class Range {
	private int start;
	private int limit;

	public Range(int start, int limit) {
		this.start = start;
		this.limit = limit;
	}

	public int getStart() {
		return start;
	}

	public int getLimit() {
		return limit;
	}
}
