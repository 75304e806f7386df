/*
 * Prefixes a name with BLOCK to form the request attribute key.
 */
package com.soltetor.core.tag.layout;

class Utils {
	
	public static String BLOCK = "__jsp_override__";
	
	static String getOverrideVariableName(String name) {
		return BLOCK + name;
	}
	
}
