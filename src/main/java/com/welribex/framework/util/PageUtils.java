package com.welribex.framework.util;

import com.welribex.framework.dao.util.PaginationSupport;
import com.welribex.framework.dao.util.Range;
import com.welribex.framework.dao.util.Sorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections.Predicate;

/**
 * Filtering, sorting and paging of lists in memory.
 */
public abstract class PageUtils {

	public static <T> List<T> getList(List<T> list, Predicate predicate) {
		return getList(list, predicate, null);
	}

	/**
	 * The elements the predicate accepts, sorted by the sorter's properties (nulls first).
	 */
	public static <T> List<T> getList(List<T> list, Predicate predicate, final Sorter sorter) {
		List<T> result = new ArrayList<T>();
		for (T t : list) {
			if (predicate.evaluate(t)) {
				result.add(t);
			}
		}
		if (sorter != null) {
			Collections.sort(result, new Comparator<T>() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				public int compare(T a, T b) {
					for (Sorter.Sort sort : sorter.getSorts()) {
						Comparable va = (Comparable) BeanUtils.getValue(a, sort.property);
						Comparable vb = (Comparable) BeanUtils.getValue(b, sort.property);
						int c = va == null ? (vb == null ? 0 : -1) : (vb == null ? 1 : va.compareTo(vb));
						if (c != 0) {
							return sort.isAscending() ? c : -c;
						}
					}
					return 0;
				}
			});
		}
		return result;
	}

	/**
	 * The page of the filtered and sorted list that range names, with the count of all matches.
	 */
	public static <T> PaginationSupport<T> getPaginationSupport(List<T> list, Predicate predicate, Range range, Sorter sorter) {
		List<T> all = getList(list, predicate, sorter);
		int start = Math.min(Math.max(range.getStart(), 0), all.size());
		int end = range.getLimit() > 0 ? Math.min(all.size(), start + range.getLimit()) : all.size();
		return new PaginationSupport<T>(new ArrayList<T>(all.subList(start, end)), all.size(), range.getStart(), range.getLimit());
	}
}
