/*
 * Builds an ordered list of property and direction pairs, and add returns this so calls can chain.
 * For example, add("name", true).add("date", false) sorts by name, then by date descending.
 */
package com.welribex.framework.dao.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort order by properties, the first added sorting first.
 */
public class Sorter {
	public static class Sort {
		public String property;
		private boolean ascending;

		public Sort(String property, boolean ascending) {
			this.property = property;
			this.ascending = ascending;
		}

		public boolean isAscending() {
			return ascending;
		}
	}

	private List<Sort> sorts = new ArrayList<Sort>();

	public Sorter add(String property, boolean ascending) {
		sorts.add(new Sort(property, ascending));
		return this;
	}

	public List<Sort> getSorts() {
		return sorts;
	}
}
