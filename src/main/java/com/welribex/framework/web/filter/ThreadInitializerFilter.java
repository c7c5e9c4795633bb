/*
 * Resets per-thread state for each request: it clears thread locals, installs a
 * MapCacheFactoryImpl cache factory for the rest of the chain, and destroys it in a finally block,
 * so an exception down the chain still leaves no cache on the thread. Requests whose URI starts
 * with a listed prefix skip all of this.
 */
package com.welribex.framework.web.filter;

import com.welribex.framework.cache.MapCacheFactoryImpl;
import com.welribex.framework.cache.ThreadCacheFactory;
import com.welribex.framework.util.ThreadLocalFactory;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

//http thread init Filter
public class ThreadInitializerFilter extends OncePerRequestFilter {
	private String[] shouldNotFilterUrls = null;

	@Override
	protected void initFilterBean() throws ServletException{
		String paramShouldNotFilterUrls = getFilterConfig().getInitParameter("shouldNotFilterUrls");

		// A missing parameter gives an empty array, so every request is filtered. Prefixes are
		// split on commas without trimming, so "/a, /b" yields " /b", which never matches a URI.
		if(paramShouldNotFilterUrls == null)
			shouldNotFilterUrls = new String[]{};
		else
			shouldNotFilterUrls = paramShouldNotFilterUrls.split(",");
	}

	protected boolean shouldNotFilter(HttpServletRequest request)
		throws ServletException{
		String requestUri = request.getRequestURI();
		for(String shouldNotFilterUrl:shouldNotFilterUrls){
			if(requestUri.startsWith(shouldNotFilterUrl))
				return true;
		}
		return false;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request,
									HttpServletResponse response, FilterChain filterChain)
		throws ServletException, IOException {

		try{
			logger.debug(" -------------- init thread --------- " + " for: " + request.getRequestURI());
			ThreadLocalFactory.cleanAllThreadLocals();
			ThreadCacheFactory.initCacheFactory(new MapCacheFactoryImpl());
			filterChain.doFilter(request, response);
		}finally{
			ThreadCacheFactory.destroyCacheFactory();
		}
	}

}
