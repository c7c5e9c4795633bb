package com.welribex.framework.web.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.ClassUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 用以配置P3P头
 *
 */
public class HttpP3PFilter extends OncePerRequestFilter {

	/**
	 * Checked once when the class loads, not on every request.
	 */
	private static final boolean responseSetHeaderAvailable =ClassUtils.hasMethod(HttpServletResponse. class , "setHeader" , new Class[]{
			String. class ,
			String. class
	});

	/**
	 * Sets the P3P header, if the response supports setting headers,
	 * before passing the request down the chain.
	 * @see javax.servlet.http.HttpServletResponse#setHeader(java.lang.String,
	 *            java.lang.String)
	 */
	@Override
	protected void doFilterInternal(HttpServletRequest request,
									HttpServletResponse response, FilterChain filterChain)
		throws ServletException, IOException {
		if (responseSetHeaderAvailable) {
			// setHeader replaces any P3P value set earlier. It is set before the chain runs so it
			// is in place before the response is committed.
			response.setHeader( "P3P", "CP=CAO PSA OUR");
		}
		filterChain.doFilter(request, response);
	}

}
