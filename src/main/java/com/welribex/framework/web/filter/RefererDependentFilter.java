package com.welribex.framework.web.filter;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

public class RefererDependentFilter extends OncePerRequestFilter {

	/**
	 * These maps are static, so the recorded URLs are shared by every instance of this filter and
	 * persist across requests.
	 */
	private static Map<String, Long> lastModifedMap = new HashMap<String, Long>();
	private static Map<String, Set<String>> refererMap = new HashMap<String, Set<String>>();
	
	public static Set<String> getURLsByReferer(String referer){
		return refererMap.get(referer);
	}
	
	public static Long getLastModifed(String referer){
		return lastModifedMap.get(referer);
	}
	
	public static void addURL2Referer(String referer,String url){
		Set<String> list = refererMap.get(referer);
		if(list == null){
			list = new LinkedHashSet<String>();
			refererMap.put(referer, list);
		}
		
		// The timestamp moves only when a new URL is added for the referer. Repeated requests for
		// a known URL leave it unchanged.
		if(!list.contains(url)){
			list.add(url);
			lastModifedMap.put(referer,System.currentTimeMillis());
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
