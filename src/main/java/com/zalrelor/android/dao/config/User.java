package com.zalrelor.android.dao.config;

import com.zalrelor.android.dao.KvEntity;

/**
 * One key/value row of the user configuration table ("userconfig"). The key is the row's primary key.
 */
public class User extends KvEntity {
	
	private String _key;
	private String _value;

	public User() {
	}

	public User(String key, String value) {
		this._key = key;

		this._value = value;
	}

	public String get_key() {
		return this._key;
	}

	public void set_key(String key) {
		this._key = key;
	}

	public String get_value() {
		return this._value;
	}

	public void set_value(String value) {
		this._value = value;
	}

}
