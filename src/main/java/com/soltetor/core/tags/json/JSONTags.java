/*
 * Registers the object, array and prop directives under those keys for templates.
 */
package com.soltetor.core.tags.json;

import freemarker.template.SimpleHash;

public class JSONTags extends SimpleHash {

	public JSONTags() {
		this.put("object", new ObjectTag());
		this.put("array", new ArrayTag());
		this.put("prop", new PropertyTag());
	}
	
}
