/*
 * Writes a named JSON array member: a comma unless it is at a begin position, then "name":[, then
 * the body once per element of items with a comma between elements, then ]. Each element is bound
 * to the first loop variable before its render.
 */
package com.soltetor.core.tags.json;

import freemarker.core.Environment;
import freemarker.ext.beans.ArrayModel;
import freemarker.ext.beans.CollectionModel;
import freemarker.template.ObjectWrapper;
import freemarker.template.SimpleSequence;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class ArrayTag extends JSONTag {

	@Override
	public void execute(Environment environment, Map map,
			TemplateModel[] loopVars, TemplateDirectiveBody templateDirectiveBody)
			throws TemplateException, IOException {
		Object nameObj = map.get("name");
		if(isEmptyParam(nameObj)) {
			throw new RuntimeException("\u201cname\u201d attribute <json:array> tag can not be empty.");
		}
		// A body needs a loop variable to receive each element; without a body none is needed.
		if(templateDirectiveBody != null) {
			if(loopVars == null || loopVars.length <= 0) {
				throw new RuntimeException("Please set the loop variable in the <json:array> tag.");
			}
		}
		Object itemsObj = map.get("items");
		StringBuffer sb = new StringBuffer();
		if(getIsBeginTag(environment, map) == false) {
			sb.append(",");
		}
		Writer out = environment.getOut();
		sb.append("\"").append(nameObj).append("\":").append("[");
		out.write(sb.toString());
		// Items are iterated only when a body is present; a body without items, or items without a
		// body, yields [].
		if(templateDirectiveBody != null && itemsObj != null) {
			// Set before the loop, so the first element's inner directives write no leading comma.
			// Inner directives clear the flag, which is why the array writes the separators
			// between elements itself.
			setIsBeginTag(environment, true);
			if(itemsObj instanceof SimpleSequence) {
				SimpleSequence sequence = (SimpleSequence) itemsObj;
				for(int i = 0; i < sequence.size(); i++) {
					if(i != 0) {
						out.write(",");
					}
					loopVars[0] = ObjectWrapper.BEANS_WRAPPER.wrap(sequence.get(i));
					templateDirectiveBody.render(out);
				}
			} else if(itemsObj instanceof CollectionModel) {
				CollectionModel modelCollection = (CollectionModel) itemsObj;
				for(int i = 0; i < modelCollection.size(); i++) {
					if(i != 0) {
						out.write(",");
					}
					loopVars[0] = ObjectWrapper.BEANS_WRAPPER.wrap(modelCollection.get(i));
					templateDirectiveBody.render(out);
				}
			} else if(itemsObj instanceof ArrayModel) {
				ArrayModel modelArray = (ArrayModel) itemsObj;
				for(int i = 0; i < modelArray.size(); i++) {
					if(i != 0) {
						out.write(",");
					}
					loopVars[0] = ObjectWrapper.BEANS_WRAPPER.wrap(modelArray.get(i));
					templateDirectiveBody.render(out);
				}
			} else {
				// Any other items type, such as a hash or scalar, is rejected.
				throw new RuntimeException("<json:array> tag's \u201citems\u201d attribute must be must be set or array type.");
			}
			// The array is a member now, also when items was empty: the next sibling gets a comma.
			setIsBeginTag(environment, false);
		} else {
			// Without a body nothing nested runs, so the flag is simply cleared for the next
			// sibling.
			setIsBeginTag(environment, false);
		}
		out.write("]");
	}
	
}
