/*
 * Binds an HTTP request onto a caller-supplied target object and validates it, giving resource
 * action handlers one entry point. When the x-request-format header equals application/json the
 * body is parsed as JSON; otherwise request parameters are bound through a Spring data binder with
 * a yyyy-MM-dd date editor and a subclass hook for further editors.
 */
package com.welribex.framework.restful;

import com.google.common.collect.Maps;
import com.welribex.framework.json.PojoJsonMapper;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.validation.BindingResult;
import org.springframework.validation.MapBindingResult;
import org.springframework.validation.Validator;
import org.springframework.web.bind.ServletRequestDataBinder;

public class AbstractResourceActionHandler implements ResourceActionHandler {
	@Autowired
	private Validator validator;

	protected BindingResult bind(RestfulHandleContext context, Object target) {
		return bind(context.getHttpServletRequest(), target);
	}

	protected BindingResult bind(HttpServletRequest request, Object target) {
		if (StringUtils.equals(APPLICATION_JSON, request.getHeader(X_REQUEST_FORMAT))) {
			String jsonString = null;
			try {
				// The whole body is read, parsed into a fresh instance of the target's class and
				// its properties are copied onto target, so the caller's object is filled in
				// place; any read, parse or validation failure is rethrown with the body text.
				jsonString = IOUtils.toString(request.getInputStream());
				org.springframework.beans.BeanUtils.copyProperties(PojoJsonMapper.fromJson(jsonString, target.getClass()), target);
				String objectName = StringUtils.uncapitalize(target.getClass().getSimpleName());
				MapBindingResult mapBindingResult = new MapBindingResult(Maps.newHashMap(), objectName);
				validator.validate(target, mapBindingResult);
				return mapBindingResult;
			} catch (Exception e) {
				throw new RuntimeException("binding json to object error:" + jsonString, e);
			}

		}
		ServletRequestDataBinder binder = new ServletRequestDataBinder(target, StringUtils.uncapitalize(target.getClass().getSimpleName()));

		binder.setValidator(validator);
		binder.registerCustomEditor(Date.class, new CustomDateEditor(new SimpleDateFormat("yyyy-MM-dd"), false));
		registerCustomEditor(binder);

		binder.bind(request);
		binder.validate();

		return binder.getBindingResult();
	}
	
	/**
	 * Empty hook; subclasses override it to add editors before parameters are bound.
	 */
	protected void registerCustomEditor(ServletRequestDataBinder binder) {
		
	}

}
