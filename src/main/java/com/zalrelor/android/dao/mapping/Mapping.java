package com.zalrelor.android.dao.mapping;

import com.zalrelor.android.dao.KvEntity;

/**
 * Mapping: 与键值对的格式一致(KvEntity)
 * 
 */
public class Mapping extends KvEntity {

	private String _key;
	private String _value;

	public Mapping() {
	}

	/**
	 * Both values are stored as given, null included; a Mapping needs a non-null key before
	 * MappingDao.bindValues can write it.
	 */
	public Mapping(String _key, String _value) {
		this._key = _key;
		this._value = _value;
	}

	/**
	 * @return the _key
	 */
	public String get_key() {
		return _key;
	}

	/**
	 * @param _key
	 *            the _key to set
	 */
	@Override
	public void set_key(String _key) {
		this._key = _key;
	}

	/**
	 * @return the _value
	 */
	@Override
	public String get_value() {
		return _value;
	}

	/**
	 * @param _value
	 *            the _value to set
	 */
	@Override
	public void set_value(String _value) {
		this._value = _value;
	}

}
