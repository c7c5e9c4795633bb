/*
 * Base for module handlers that route each request to a public method of the concrete subclass,
 * looked up by reflection from the action name. A null resource or the resource "collection"
 * selects a collection method taking only the context; any other resource selects an entity method
 * taking the resource string and the context. After injection the handler registers itself in the
 * registry under its module name, and subclasses get request-binding and response-building
 * helpers.
 */
package com.welribex.framework.restful;

import com.google.common.collect.Maps;
import com.welribex.framework.json.PojoJsonMapper;
import com.welribex.framework.util.RestfulHandlerHelper;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.validation.MapBindingResult;
import org.springframework.validation.Validator;
import org.springframework.web.bind.ServletRequestDataBinder;

/**
 * 抽象实现基于REST服务的http请求处理器
 */
public abstract class AbstractRestfulRequestHandler implements
		RestfulRequestHandler {

	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * Optional; when no registry bean exists, register() does nothing.
	 */
	@Autowired(required = false)
	private RestfulRequestHandlerRegistry registry;

	@Autowired(required = false)
	private Validator validator;

	/**
	 * Runs after field injection, so the registry is already set; a later handler with the same
	 * module name replaces an earlier one in the registry's map.
	 */
	@PostConstruct
	protected void register() {
		if (registry != null)
			registry.register(this);
	}

	protected ResponseEntity<String> createResponseEntity(String html,
			HttpStatus status) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(new MediaType("text", "html", Charset
				.forName("utf-8")));
		return new ResponseEntity<String>(html, headers, status);

	}

	protected ResponseEntity<byte[]> createJSONResponse(int code, Object result) {
		return RestfulHandlerHelper.createJSONResponse(code, result);
	}

	protected ResponseEntity<byte[]> createJSONResponse(Object result) {
		return RestfulHandlerHelper.createJSONResponse(result);
	}

	@Override
	public Object processRequest(RestfulHandleContext context) {
		// For example resource "42" with action "edit" calls edit("42", context), while resource
		// "collection" with action "list" calls list(context).
		String resource = context.getResource();
		if (resource != null && !resource.equals("collection")) {
			return processEntityRequest(context);
		} else {
			return processCollectionRequest(context);
		}
	}

	protected Object processCollectionRequest(RestfulHandleContext context) {

		String action = context.getAction();
		// An unknown, null or excluded action yields null here and falls back to a public
		// welcome(context) method; only when that is also absent is a 404 returned.
		Method method = getCollectionMethod(action);
		if (method == null) {
			method = getCollectionMethod("welcome");
		}
		if (method == null)
			return new ResponseEntity<String>("Not found action method '"
					+ action + "'", HttpStatus.NOT_FOUND);
		try {
			// Any failure, including an exception thrown inside the action, becomes a 500 response
			// carrying the exception text instead of propagating.
			return method.invoke(this, context);
		} catch (Exception e) {
			e.printStackTrace();
			return new ResponseEntity<String>(e.toString(),
					HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	protected Object processEntityRequest(RestfulHandleContext context) {
		String resource = context.getResource();
		String action = context.getAction();
		Method method = getEntityMethod(action);
		if (method == null)
			return new ResponseEntity<String>("Not found action method '"
					+ action + "'", HttpStatus.NOT_FOUND);
		try {
			return method.invoke(this, resource, context);
		} catch (Exception e) {
			e.printStackTrace();
			return new ResponseEntity<String>(e.toString(),
					HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * 获得集合动作的处理方法(域下的功能)
	 */
	protected Method getCollectionMethod(String action) {
		try {
			// Keeps interface methods out of dispatch: action "processRequest" would otherwise
			// match processRequest(RestfulHandleContext) and recurse.
			if (isHandlerContractMethod(action, RestfulHandleContext.class))
				return null;
			// getMethod finds only public methods, inherited ones included, whose single parameter
			// is exactly RestfulHandleContext.
			return this.getClass().getMethod(action, RestfulHandleContext.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断是否为处理器接口自身的方法(不作为动作方法)
	 */
	private static boolean isHandlerContractMethod(String name,
			Class<?>... parameterTypes) {
		try {
			// Only the name and exact parameter types are checked; NoSuchMethodException means the
			// name is a legitimate action.
			RestfulRequestHandler.class.getMethod(name, parameterTypes);
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/**
	 * 获得实体动作的处理方法
	 */
	protected Method getEntityMethod(String action) {
		try {
			// An entity request without an action shows the entity through view(resource,
			// context).
			if (action == null)
				action = "view";
			if (isHandlerContractMethod(action, String.class,
					RestfulHandleContext.class))
				return null;
			return this.getClass().getMethod(action, String.class,
					RestfulHandleContext.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获得数据对象绑定
	 */
	protected BindingResult bind(RestfulHandleContext context, Object target) {
		return bind(context.getHttpServletRequest(), target);
	}

	protected BindingResult bind(HttpServletRequest request, Object target) {
		if (StringUtils.equals(APPLICATION_JSON,
				request.getHeader(X_REQUEST_FORMAT))) {
			String jsonString = null;
			try {
				jsonString = IOUtils.toString(request.getInputStream());
				// The JSON body is parsed into a new instance of the target's class and copied
				// property by property onto target, so the caller's object is filled in place;
				// failures are rethrown with the body text.
				org.springframework.beans.BeanUtils.copyProperties(PojoJsonMapper.fromJson(jsonString, target.getClass()), target);
				String objectName = StringUtils.uncapitalize(target.getClass()
						.getSimpleName());
				MapBindingResult mapBindingResult = new MapBindingResult(
						Maps.newHashMap(), objectName);
				validator.validate(target, mapBindingResult);
				return mapBindingResult;
			} catch (Exception e) {
				throw new RuntimeException("binding json to object error:"
						+ jsonString, e);
			}

		}
		ServletRequestDataBinder binder = new ServletRequestDataBinder(target,
				StringUtils.uncapitalize(target.getClass().getSimpleName()));

		binder.setValidator(validator);
		// Dates in request parameters must use year-month-day; with allowEmpty false an empty
		// value is reported as a binding error rather than set to null.
		binder.registerCustomEditor(Date.class, new CustomDateEditor(
				new SimpleDateFormat("yyyy-MM-dd"), false));
		// Called after the default date editor is registered, so an override for Date.class
		// replaces it.
		registerCustomEditor(binder);

		binder.bind(request);
		binder.validate();

		return binder.getBindingResult();
	}

	protected void registerCustomEditor(ServletRequestDataBinder binder) {

	}
}
