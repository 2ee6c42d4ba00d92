/*
 * Mutable record tying an App to its download id, name, size and state.
 */
package com.miraro.model.data;

import com.miraro.sdk.provider.App;

public final class AppFile {
	public int id;
	public String name;
	public long size;
	public int downloadSize;
	public int downloadState;
	public App app;
	
}
