package com.zalrelor.android.sync.provider.preferences;

import java.util.List;

/**
 * A store of rows kept by a content provider table (the sync history).
 */
public interface IDbPreferences {

	public List getList();

	public List getList(int syncTypeId);

	public long setList(List o);

	public List<?> getList(String syncSourceType);
}
