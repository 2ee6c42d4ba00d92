/*
 * Contract for turning a response string into one typed message object.
 */
package com.zenlalio.android.findphone.rcc.parser;

/**
 * 解析器接口
 *
 */

public interface Parser <T>{
	public T parser(String data);
}
