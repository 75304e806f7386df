/*
 * Writes one "name":value member, with a comma unless it is at a begin position and the value
 * formatted by JsonUtil.me().v. The name is required. The flag is cleared afterwards, so the next
 * sibling gets a comma.
 */
package com.soltetor.core.tags.json;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class PropertyTag extends JSONTag {

	@Override
	public void execute(Environment environment, Map map, TemplateModel[] templateModels, TemplateDirectiveBody templateDirectiveBody)
			throws TemplateException, IOException {
		Object nameObj = map.get("name");
		if(isEmptyParam(nameObj)) {
			throw new RuntimeException("\u201cname\u201d attribute <json:property> tag can not be empty.");
		}
		Object valueObj = map.get("value");
		Writer out = environment.getOut();
		StringBuffer sb = new StringBuffer();
		if(getIsBeginTag(environment, map) == false) {
			sb.append(",");
		}
		sb.append("\"").append(nameObj.toString()).append("\":").append(JsonUtil.me().v(valueObj));
		out.write(sb.toString());
		// Any body is written raw right after the value, inside the same member.
		if(templateDirectiveBody != null) {
			templateDirectiveBody.render(out);
		}
		setIsBeginTag(environment, false);
	}

}
