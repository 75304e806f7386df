package com.soltetor.core.constant;

/**
 * Model constants; interface fields are implicitly public, static and final.
 */
public interface ModelConstant {
	/**
	 *  多选件的默认分隔符
	 */
	public static final String DEFAULT_SEPARATOR = ",";
	
}
