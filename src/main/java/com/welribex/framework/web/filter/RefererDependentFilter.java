package com.welribex.framework.web.filter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

public class RefererDependentFilter extends OncePerRequestFilter {

	/** At most this many referers are kept, and this many URLs for each of them. */
	private static final int MAX_REFERERS = 10000;
	private static final int MAX_URLS = 1000;

	/**
	 * These maps are static, so the recorded URLs are shared by every instance of this filter and
	 * persist across requests. The referer used longest ago goes first when there are too many.
	 */
	private static Map<String, Long> lastModifiedMap = new ConcurrentHashMap<String, Long>();
	private static Map<String, Set<String>> refererMap = new LinkedHashMap<String, Set<String>>(16, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry<String, Set<String>> eldest) {
			if (size() <= MAX_REFERERS) {
				return false;
			}
			lastModifiedMap.remove(eldest.getKey());
			return true;
		}
	};
	
	public static synchronized Set<String> getURLsByReferer(String referer){
		return refererMap.get(referer);
	}
	
	public static Long getLastModifed(String referer){
		return lastModifiedMap.get(referer);
	}
	
	public static synchronized void addURL2Referer(String referer,String url){
		Set<String> list = refererMap.get(referer);
		if(list == null){
			list = new CopyOnWriteArraySet<String>();
			refererMap.put(referer, list);
		}
		
		// The timestamp moves only when a new URL is added for the referer. Repeated requests for
		// a known URL, or for a referer that already has MAX_URLS, leave it unchanged.
		if(!list.contains(url) && list.size() < MAX_URLS){
			list.add(url);
			lastModifiedMap.put(referer,System.currentTimeMillis());
		}
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request,
									HttpServletResponse response, FilterChain filterChain)
		throws ServletException, IOException {
		// Only GET requests are recorded, but every request continues down the chain.
		if(request.getMethod().equalsIgnoreCase("GET")){
			String referer = request.getHeader("referer");
			if(referer != null){
				// The fragment is dropped so "/page#a" and "/page#b" share one entry.
				referer = referer.split("#")[0];
				String url = request.getRequestURI();
				String query = request.getQueryString();
				// For example, URI "/img/a.png" with query "v=2" is recorded as "/img/a.png?v=2".
				if(StringUtils.isNotEmpty(query))
					url = url + "?" + query;
				
				addURL2Referer(referer, url);
			}
		}
		filterChain.doFilter(request, response);
	}
}
