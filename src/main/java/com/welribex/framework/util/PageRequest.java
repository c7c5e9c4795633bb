package com.welribex.framework.util;

/**
 * A page number, counted from 1, and the page size.
 */
public class PageRequest {
	private int pageNo;
	private int pageSize;

	public PageRequest(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}
}
