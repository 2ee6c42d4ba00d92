package com.zalrelor.android.dao.prefences;

import android.content.Context;

import com.zalrelor.android.dao.DaoManager;
import com.zalrelor.android.dao.KvEntity;
import com.zalrelor.android.dao.config.User;

import de.greenrobot.dao.AbstractDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A SharedPreferences-like key/value store over one greenDAO key/value table; the base of the
 * user info, user configuration and mapping stores. Booleans are kept as "TRUE"/"FALSE", numbers
 * as their decimal text. new DefaultPreferences(context) is the app's general table
 * ("defaultconfig").
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DefaultPreferences {

	public static final String DEFAULT_TABLE = "defaultconfig";

	protected final AbstractDao mDao;
	private final Class<? extends KvEntity> mEntityClass;

	public DefaultPreferences(Context context) {
		this(DaoManager.getUserDao(context, DEFAULT_TABLE), User.class);
	}

	protected DefaultPreferences(AbstractDao<? extends KvEntity, String> dao, Class<? extends KvEntity> entityClass) {
		mDao = dao;
		mEntityClass = entityClass;
	}

	private KvEntity find(String key) {
		if (key == null) {
			return null;
		}
		return (KvEntity) mDao.load(key);
	}

	public String getString(String key, String defValue) {
		KvEntity entity = find(key);
		if (entity == null || entity.get_value() == null) {
			return defValue;
		}
		return entity.get_value();
	}

	/** The value, or null when the key is not stored. */
	public String getString(String key) {
		return getString(key, null);
	}

	public void putString(String key, String value) {
		try {
			KvEntity entity = mEntityClass.newInstance();
			entity.set_key(key);
			entity.set_value(value);
			mDao.insertOrReplace(entity);
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		String value = getString(key, null);
		return value == null ? defValue : "TRUE".equalsIgnoreCase(value);
	}

	public void putBoolean(String key, boolean value) {
		putString(key, value ? "TRUE" : "FALSE");
	}

	public int getInt(String key, int defValue) {
		try {
			return Integer.parseInt(getString(key, String.valueOf(defValue)));
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public void putInt(String key, int value) {
		putString(key, String.valueOf(value));
	}

	public long getLong(String key, long defValue) {
		try {
			return Long.parseLong(getString(key, String.valueOf(defValue)));
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public void putLong(String key, long value) {
		putString(key, String.valueOf(value));
	}

	public boolean isKeyExist(String key) {
		return find(key) != null;
	}

	public void remove(String key) {
		mDao.deleteByKey(key);
	}

	public void removeBatch(List<String> keys) {
		if (keys != null && !keys.isEmpty()) {
			mDao.deleteByKeyInTx(new ArrayList<String>(keys));
		}
	}

	public void clear() {
		mDao.deleteAll();
	}

	/** Every row, ordered by key: numeric keys (the trackers' row ids) by their number, as the providers order their rows. */
	public Map<String, String> getAll() {
		return toMap(mDao.queryBuilder().orderRaw("CAST(_KEY AS INTEGER), _KEY").list());
	}

	/** Every row, in table order. */
	public Map<String, String> getAllNoSort() {
		return toMap(mDao.loadAll());
	}

	private static Map<String, String> toMap(List<?> rows) {
		Map<String, String> all = new LinkedHashMap<String, String>();
		for (Object o : rows) {
			KvEntity entity = (KvEntity) o;
			all.put(entity.get_key(), entity.get_value());
		}
		return all;
	}

	/** Writes every pair in one transaction; a key already stored gets the new value. */
	public void putAll(Map<String, ?> values) {
		List<KvEntity> entities = new ArrayList<KvEntity>();
		try {
			for (Map.Entry<String, ?> e : values.entrySet()) {
				KvEntity entity = mEntityClass.newInstance();
				entity.set_key(e.getKey());
				entity.set_value(e.getValue() == null ? null : String.valueOf(e.getValue()));
				entities.add(entity);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		mDao.insertOrReplaceInTx(entities);
	}

	public void putAllFast(Map<String, ?> values) {
		putAll(values);
	}

	public void updateBatch(Map<String, ?> values) {
		putAll(values);
	}

	public void putBatch(Map<String, ?> values) {
		putAll(values);
	}
}
