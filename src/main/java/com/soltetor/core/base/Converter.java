/*
 * Generic one-way conversion contract that turns an A into a B.
 */
package com.soltetor.core.base;

public interface Converter<A,B> {
	public B convert(A instance);
}
