/*
 * Wraps one ServletRequest and reads its parameters as strings, lists, ints, booleans, enums,
 * dates and page requests. A missing or unparsable value falls back to a default or to null. Every
 * single-value getter goes through getRequestParameter, so each sees only the first value of a
 * repeated parameter, while the list getters read getParameterValues. Paging reads the page number
 * parameter, "page" unless another name is given, and defaults it to 1.
 */
package com.welribex.framework.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletRequest;

@SuppressWarnings("unchecked")
public class ServletRequestParameterHelper {
	/**
	 * Set once by the constructor and read by every getter.
	 */
	ServletRequest request;

	public ServletRequestParameterHelper(ServletRequest request) {
		this.request = request;
	}

	/**
	 * Builds a fresh list on each call from the request's name enumeration.
	 */
	public Collection<String> getRequestParameterNames() {
		Collection<String> list = new ArrayList<String>();
		Enumeration<String> enums = request.getParameterNames();
		while (enums.hasMoreElements()) {
			list.add(enums.nextElement());
		}
		return list;
	}

	public String getRequestParameter(String paraName) {
		return request.getParameter(paraName);
	}

	public String getRequestParameter(String paraName, String defVal) {
		String val = request.getParameter(paraName);
		return val != null ? val : defVal;
	}

	public String getRequestStringParameter(String paraName) {
		return getRequestParameter(paraName);
	}

	public String[] getRequestStringParameters(String paraName) {
		return request.getParameterValues(paraName);
	}

	/**
	 * Never returns null; a missing parameter gives an empty, modifiable list.
	 */
	public List<String> getRequestStringParameterList(String paraName) {
		String[] values = getRequestStringParameters(paraName);
		if (values != null)
			return new ArrayList<String>(Arrays.asList(values));
		return new ArrayList<String>();
	}

	/**
	 * Drops null and empty values but keeps whitespace-only ones. For example, ["a", "", " "]
	 * yields ["a", " "].
	 */
	public List<String> getRequestStringParameterListIgnoreBlank(String paraName) {
		String[] values = getRequestStringParameters(paraName);
		List<String> list = new ArrayList<String>();
		if (values != null)
			for (String value : values) {
				if (value != null && !value.isEmpty())
					list.add(value);
			}
		return list;
	}

	public String getRequestStringParameter(String paraName, String defVal) {
		return getRequestParameter(paraName, defVal);
	}

	/**
	 * A missing value, or a non-integer such as "12a" or "3.5", returns defVal. parseInt throws
	 * NumberFormatException on null as well, and the catch handles both cases.
	 */
	public int getRequestIntParameter(String paraName, int defVal) {
		try {
			return Integer.parseInt(getRequestParameter(paraName));
		} catch (Exception e) {
			return defVal;
		}
	}

	/**
	 * "true", "1" and "on" in any case give true, while "false" and "0" give false. Anything else,
	 * such as "yes" or "off", returns defVal.
	 */
	public boolean getRequestBooleanParameter(String paraName, boolean defVal) {
		String val = getRequestParameter(paraName);
		if (val == null)
			return defVal;
		if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("1") || val.equalsIgnoreCase("on"))
			return true;
		if (val.equalsIgnoreCase("false") || val.equalsIgnoreCase("0"))
			return false;
		return defVal;
	}

	/**
	 * Needs the exact constant name. A missing or unknown value returns null, because Enum.valueOf
	 * throws in both cases.
	 */
	public <T extends Enum<T>> T getRequestEnumParameter(String paraName, Class<T> enumType) {
		String val = getRequestParameter(paraName);
		try {
			return Enum.valueOf(enumType, val);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * When trueVals is null, "true" and "1" count as true. A missing parameter is always false,
	 * since this overload has no default.
	 */
	public boolean getRequestBooleanParameter(String paraName, String[] trueVals) {
		String val = getRequestParameter(paraName);
		if (val == null)
			return false;
		if (trueVals == null)
			trueVals = new String[] { "true", "1" };
		for (int i = 0; i < trueVals.length; i++) {
			if (trueVals[i].equalsIgnoreCase(val))
				return true;
		}
		return false;
	}

	/**
	 * A numeric value is read as epoch milliseconds. Otherwise the default short locale date and
	 * time format is tried, then the short date format. Returns null on failure.
	 */
	public Date getRequestDateParameter(String paraName) {
		try {
			String val = getRequestParameter(paraName);
			try {
				// For example, "1500" becomes 1500 milliseconds after the epoch. A null value also
				// throws NumberFormatException here and moves on to the format parsing.
				long times = Long.parseLong(val);
				return new Date(times);
			} catch (NumberFormatException e) {
				try {
					// parse throws on a null value, and the outer catch turns that into null.
					return DateFormat.getInstance().parse(val);
				} catch (java.text.ParseException pe) {
					return DateFormat.getDateInstance(DateFormat.SHORT).parse(val);
				}
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A new SimpleDateFormat is built on each call, so no instance is shared between threads. Any
	 * failure, including a missing parameter or a bad pattern, returns null.
	 */
	public Date getRequestDateParameter(String paraName, String format) {
		try {
			return new SimpleDateFormat(format).parse(getRequestParameter(paraName));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Falls back to defVal whenever the lenient parse above returns null.
	 */
	public Date getRequestDateParameter(String paraName, Date defVal) {
		try {
			Date d = getRequestDateParameter(paraName);
			if (d != null)
				return d;
			return defVal;
		} catch (Exception e) {
			return defVal;
		}
	}

	/**
	 * Unlike the two-argument pattern overload, a missing parameter returns defVal instead of
	 * null. A value that fails the pattern also returns defVal.
	 */
	public Date getRequestDateParameter(String paraName, String format, Date defVal) {
		try {
			String val = getRequestParameter(paraName);
			return val == null ? defVal : new SimpleDateFormat(format).parse(val);
		} catch (Exception e) {
			return defVal;
		}
	}

	/**
	 * Also true for a parameter that is present but empty.
	 */
	public boolean containsRequestParameter(String paraName) {
		return getRequestParameter(paraName) != null;
	}

	/**
	 * pageNo defaults to 1 when missing or non-numeric. Any other parsed int, such as 0, goes to
	 * PageRequest as is.
	 */
	public PageRequest getPageRequest(String pageNoParamName, int pageSize) {
		int pageNo = getRequestIntParameter(pageNoParamName, 1);
		return new PageRequest(pageNo, pageSize);
	}

	public PageRequest getPageRequest(int pageSize) {
		return getPageRequest("page", pageSize);
	}

	/**
	 * Reads the "page" parameter and uses a page size of 10.
	 */
	public PageRequest getPageRequestObject() {
		return getPageRequest(10);
	}
}
