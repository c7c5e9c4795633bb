/*
 * Contract for filtering a list of objects and for testing a single object.
 */
package com.welribex.framework.dao.util;

import java.util.List;

public interface ObjectFilter<T> {
	public List<T> doFilter(List<T> dataList);

	public boolean accept(T object);

}
