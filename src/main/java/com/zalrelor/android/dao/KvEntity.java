package com.zalrelor.android.dao;

/**
 * One key/value row of a settings or mapping table (the base of Mapping, UserInfo and config.User).
 */
public abstract class KvEntity {

	public abstract String get_key();

	public abstract void set_key(String key);

	public abstract String get_value();

	public abstract void set_value(String value);
}
