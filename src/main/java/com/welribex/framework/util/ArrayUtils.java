package com.welribex.framework.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ArrayUtils {

	/**
	 * The remaining elements of the iterator, each cast to type.
	 */
	public static <T> List<T> asList(Iterator<?> iterator, Class<T> type) {
		List<T> list = new ArrayList<T>();
		while (iterator.hasNext()) {
			list.add(type.cast(iterator.next()));
		}
		return list;
	}
}
