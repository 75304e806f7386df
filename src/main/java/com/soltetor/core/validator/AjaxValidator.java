/*
 * Runs a subclass's validate before each intercepted action and reports failures as JSON.
 * intercept makes an empty error map for the request and stores it as a controller attribute. The
 * static helpers find that map through the controller: sendError fills it and renders it at once,
 * hasError tests it, and renderJson renders it later. The action is skipped when validate returns
 * false or throws.
 */
package com.soltetor.core.validator;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;
import com.jfinal.core.Controller;
import com.jfinal.render.JsonRender;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * ajax校验器
 */
public abstract class AjaxValidator implements Interceptor {

	public static final Logger log = Logger.getLogger(AjaxValidator.class);
	/**
	 * These are the map keys the client receives. The message key is errMsg here, whereas
	 * StepValidator writes errorMessage.
	 */
	public final static String errorCodeKey = "errorCode";
	public final static String errorMessageKey = "errMsg";
	public final static String errorElementNameKey = "errorElementName";
	public final static String errorElementIndexKey = "errorElementIndex";
	/**
	 * The map is kept as a controller attribute under this name, and StepValidator uses the same
	 * name.
	 */
	private static final String errorMapKey = "___errormap";

	@Override
	public void intercept(Invocation invocation) {
		Map<String, Object> errorMap = new HashMap<>();
		Controller controller = invocation.getController();
		// The map is stored before validate runs, so helpers called from validate or from the
		// action reach this same map.
		controller.setAttr(errorMapKey, errorMap);
		// invoke sits inside the try, so an exception thrown by the action itself is also logged
		// and answered with the busy message.
		try {
			if (validate(controller, errorMap)) {
				invocation.invoke();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			sendError(controller, "系统正忙，请稍候再试！");
		}
	}

	/**
	 * 验证器
	 * 
	 * @param c        控制器
	 * @param errorMap 错误信息容器
	 * @return 返回true将执行后续action，false将不执行后续操作
	 */
	protected abstract boolean validate(Controller c, Map<String, Object> errorMap);

	/**
	 * 渲染json
	 * 
	 * @param c
	 */
	public static void renderJson(Controller c) {
		// A missing map, as when no AjaxValidator ran for the request, counts as no error.
		Map<String, Object> errormap = c.getAttr(errorMapKey);
		Object errorcode = errormap == null ? null : errormap.get(errorCodeKey);
		// Without an error code the response is just {"errorCode":1}; otherwise the whole map is
		// sent.
		if (errorcode == null) {
			c.render(new JsonRender(errorCodeKey, 1).forIE());
		} else {
			c.render(new JsonRender(errormap).forIE());
		}
	}

	/**
	 * 向前端发错误信息
	 * 
	 * @param c
	 * @param errorCode
	 * @param errorMessage
	 * @param errorElementName
	 * @param index
	 * @return
	 */
	public static boolean sendError(Controller c, Integer errorCode, String errorMessage, String errorElementName,
                                    int index) {
		Map<String, Object> errormap = c.getAttr(errorMapKey);
		// When called outside the interceptor, a new map is attached here so later hasError and
		// renderJson calls see this error.
		if (errormap == null) {
			errormap = new HashMap<>();
			c.setAttr(errorMapKey, errormap);
		}
		// Only one error is held: a second call overwrites all four entries, so the last error
		// reported wins.
		errormap.put(errorCodeKey, errorCode);
		errormap.put(errorMessageKey, errorMessage);
		errormap.put(errorElementNameKey, errorElementName);
		errormap.put(errorElementIndexKey, index);
		c.render(new JsonRender(errormap).forIE());
		// This always returns false, so validate can end with return sendError(...) and skip the
		// action.
		return false;
	}

	/**
	 * 有无错误信息
	 * 
	 * @param c
	 * @return
	 */
	public static boolean hasError(Controller c) {
		Map<String, Object> errormap = c.getAttr(errorMapKey);
		Object errorcode = errormap == null ? null : errormap.get(errorCodeKey);
		// An error exists only when errorCode holds a non-null value; the message and element keys
		// are not checked.
		if (errorcode == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 向前端发错误信息
	 * 
	 * @param c
	 * @param errorMessage
	 * @param errorElementName
	 * @param index
	 * @return
	 */
	public static boolean sendError(Controller c, String errorMessage, String errorElementName, int index) {
		// The shorter overloads all default the code to -1.
		return sendError(c, -1, errorMessage, errorElementName, index);
	}

	/**
	 * 向前端发错误信息
	 * 
	 * @param c
	 * @param errorMessage
	 * @param errorElementName
	 * @return
	 */
	public static boolean sendError(Controller c, String errorMessage, String errorElementName) {
		return sendError(c, -1, errorMessage, errorElementName, 0);
	}

	/**
	 * 向前端发错误信息
	 * 
	 * @param c
	 * @param errorMessage
	 * @return
	 */
	public static boolean sendError(Controller c, String errorMessage) {
		// There is no element name (an empty string) and the index is 0.
		return sendError(c, -1, errorMessage, "", 0);
	}
}
