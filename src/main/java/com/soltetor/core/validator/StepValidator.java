/*
 * Runs a subclass's validate before the action and reports errors by rendering the subclass's
 * view. The error map is serialised to JSON in the verify_error_json_result attribute. intercept
 * attaches a fresh String map for each request. sendError fills the map and renders immediately,
 * while addError only fills it. render(c, view) then serialises whatever was recorded, defaulting
 * errorCode to "0", and detaches the map. The action runs only when validate returns true.
 */
package com.soltetor.core.validator;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;
import com.jfinal.core.Controller;
import com.jfinal.kit.JsonKit;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 * 表单验证器
 */
public abstract class StepValidator implements Interceptor {

	private final static Logger log = Logger.getLogger(StepValidator.class);
	private final static String errorCodeKey = "errorCode";
	private final static String errorMessageKey = "errorMessage";
	private final static String errorElementNameKey = "errorElementName";
	private static final String errorMapKey = "___errormap";

	@Override
	public void intercept(Invocation invocation) {
		Map<String, String> errorMap = new HashMap<String, String>();
		Controller controller = invocation.getController();
		controller.setAttr(errorMapKey, errorMap);
		boolean result = false;
		try {
			// If validate throws, the error is logged and sent as a validation error; the action
			// is skipped.
			result = validate(controller, errorMap);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			sendError(controller, "系统正忙，请稍候再试！");
		}
		// invoke is outside the try, so exceptions from the action propagate rather than becoming
		// the busy message.
		if (result) {
			invocation.invoke();
		}
	}

	protected abstract boolean validate(Controller c, Map<String, String> errorMap);

	/**
	 * sendError passes this view path to render, after putting the error JSON into
	 * verify_error_json_result.
	 */
	public abstract String getRender();

	public boolean sendError(Controller c, String errorCode, String errorMessage, String errorElementName) {
		Map<String, String> errormap = c.getAttr(errorMapKey);
		// Without the interceptor's map, nothing is recorded or rendered, and false is still
		// returned.
		if (errormap == null) {
			return false;
		}
		// These entries replace any earlier error, so only the latest one is kept.
		errormap.put(errorCodeKey, errorCode);
		errormap.put(errorMessageKey, errorMessage);
		errormap.put(errorElementNameKey, errorElementName);
		String json = JsonKit.toJson(errormap);
		c.setAttr("verify_error_json_result", json);
		c.render(getRender());
		// Returning false lets validate end with return sendError(...) and skip the action.
		return false;
	}

	public boolean sendError(Controller c, String errorMessage, String errorElementName) {
		// The overloads default the code to "1" and the element name to an empty string.
		return sendError(c, "1", errorMessage, errorElementName);
	}

	public boolean sendError(Controller c, String errorMessage) {
		return sendError(c, "1", errorMessage, "");
	}

	/**
	 * Records an error without rendering, so validate can collect it and render later. Does
	 * nothing when no map is attached.
	 */
	public static void addError(Controller c, String errorCode, String errorMessage, String errorElementName) {
		Map<String, String> errormap = c.getAttr(errorMapKey);
		if (errormap == null) {
			return;
		}
		errormap.put(errorCodeKey, errorCode);
		errormap.put(errorMessageKey, errorMessage);
		errormap.put(errorElementNameKey, errorElementName);
	}

	public static void addError(Controller c, String errorMessage, String errorElementName) {
		addError(c, "1", errorMessage, errorElementName);
	}

	public static void addError(Controller c, String errorMessage) {
		addError(c, "1", errorMessage, "");
	}

	/**
	 * 渲染
	 * 
	 * @param c
	 * @param render
	 */
	public static void render(Controller c, String render) {
		Map<String, String> errormap = c.getAttr(errorMapKey);
		if (errormap == null) {
			c.renderHtml("<font color=\"#ff0000\">验证器没有配置不能直接使用该方法！</font>");
			return;
		}
		String errorcode = errormap.get(errorCodeKey);
		// With no error recorded, errorCode becomes "0": an empty map renders as
		// {"errorCode":"0"}. After addError(c, "bad"), the JSON carries code "1", errorMessage
		// "bad" and an empty errorElementName.
		if (errorcode == null) {
			errormap.put(errorCodeKey, "0");
		}
		String json = JsonKit.toJson(errormap);
		c.setAttr("verify_error_json_result", json);
		// The map is detached after use. A later render in the same request then shows the red
		// notice, and sendError does nothing.
		c.removeAttr(errorMapKey);
		c.render(render);
	}
}
