/*
 * Writes a JSON object. A comma and a quoted name come first only when a name is given, the comma
 * only if not at a begin position. The body renders as members with the begin flag set, then } is
 * written. The flag is then false, so following siblings get a comma.
 */
package com.soltetor.core.tags.json;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class ObjectTag extends JSONTag {

	@Override
	public void execute(Environment environment, Map map,
			TemplateModel[] templateModels, TemplateDirectiveBody templateDirectiveBody)
			throws TemplateException, IOException {
		Writer out = environment.getOut();
		StringBuffer sb = new StringBuffer();
		boolean isBeginTag = getIsBeginTag(environment, map);
		Object nameObj = map.get("name");
		// An unnamed object writes no comma either, as for a top-level object or an array element.
		if(!isEmptyParam(nameObj)) {
			if(!isBeginTag) {
				sb.append(",");
			}
			sb.append("\"").append(nameObj).append("\" :");
		}
		sb.append("{");
		out.write(sb.toString());
		if(templateDirectiveBody != null) {
			setIsBeginTag(environment, true);
			templateDirectiveBody.render(out);
			// A body that wrote no member must not leave the flag set for the next sibling.
			setIsBeginTag(environment, false);
		} else {
			setIsBeginTag(environment, false);
		}
		out.write("}");
	}

}
