/*
 * Base for the JSON directives. It keeps the template variable "isBeginTag", which tells whether
 * the next member is the first in its object or array and so needs no leading comma. A directive's
 * own isBeginTag parameter overrides the tracked value.
 */
package com.soltetor.core.tags.json;

import com.jfinal.log.Log;

import freemarker.core.Environment;
import freemarker.template.ObjectWrapper;
import freemarker.template.TemplateBooleanModel;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateModelException;

import java.util.Map;

abstract class JSONTag implements TemplateDirectiveModel {
	
	private static final Log log = Log.getLog(JSONTag.class);
	
	private static final String beginTagKey = "isBeginTag";
	
	protected void setIsBeginTag(Environment env, boolean isBeginTag) {
		try {
			env.setVariable(beginTagKey, ObjectWrapper.DEFAULT_WRAPPER.wrap(isBeginTag));
		} catch (TemplateModelException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	protected boolean getIsBeginTag(Environment env, Map map) {
		try {
			Boolean isB = isForceSetBeginTag(map);
			if(isB != null) {
				return isB;
			}
			TemplateBooleanModel model = (TemplateBooleanModel) env.getVariable(beginTagKey);
			// An unset variable counts as a begin position, so the first top-level directive
			// writes no comma.
			if(model == null || model.getAsBoolean()) {
				return true;
			}
		} catch (TemplateModelException e) {
			log.error(e.getMessage(), e);
		}
		// Reached when the variable holds false or a lookup fails.
		return false;
	}
	
	protected boolean isEmptyParam(Object obj) {
		return obj == null || obj.toString().trim().equals("");
	}
	
	private Boolean isForceSetBeginTag(Map map) {
		Object obj = map.get(beginTagKey);
		if(obj == null) {
			return null;
		}
		try {
			if(obj instanceof TemplateBooleanModel) {
				TemplateBooleanModel b = (TemplateBooleanModel) obj;
				return b.getAsBoolean();
			} else {
				// Other values are parsed from their text, so only "true" in any case gives true.
				return Boolean.parseBoolean(obj.toString());
			}
		} catch (TemplateModelException e) {
			return null;
		}
	}
	
}
