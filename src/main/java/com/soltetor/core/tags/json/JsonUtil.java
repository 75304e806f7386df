package com.soltetor.core.tags.json;

import com.alibaba.fastjson.JSON;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.utility.DeepUnwrap;

/**
 * 把FreeMarker标签的参数值转成JSON文本
 */
public class JsonUtil {
	
	private static final JsonUtil me = new JsonUtil();
	
	private JsonUtil() {
	}
	
	public static JsonUtil me() {
		return me;
	}
	
	/**
	 * The value is unwrapped first, then written by fastjson: null as null, strings quoted and
	 * escaped, numbers and booleans bare, sequences and hashes as arrays and objects.
	 */
	public String v(Object obj) throws TemplateModelException {
		if (obj instanceof TemplateModel) {
			obj = DeepUnwrap.unwrap((TemplateModel) obj);
		}
		return JSON.toJSONString(obj);
	}
	
}
