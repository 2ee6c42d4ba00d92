/*
 * Declares a single method returning some information as a string.
 */
package com.zalrelor.android.sync.analytic.biz;

/**
 * 统计
 *
 */
public interface Iinfo {
	public  String getInfo();
}
