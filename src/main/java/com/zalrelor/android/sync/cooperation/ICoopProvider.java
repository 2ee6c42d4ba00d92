/*
 * Common contract for each data type: load an object by id from the device, parse text into an
 * object, render an object to text, and add, delete or update stored data by id.
 */
package com.zalrelor.android.sync.cooperation;

import android.content.Context;

import java.io.IOException;

public interface ICoopProvider<T> {
	public T load(Context context, String dataId) throws IOException;
	
	public T load(String data) throws Exception; 	// 仅负责分析文本
	
	public String load(T obj) throws Exception;	// 仅负责生成卡片
	
	public String add(Context context, T obj) throws IOException;
	
	public void del(Context context, String dataId) throws IOException; //删除相应数据区
	
	public void update(final Context context, final String dataId, final T obj) 
			throws IOException;
}
