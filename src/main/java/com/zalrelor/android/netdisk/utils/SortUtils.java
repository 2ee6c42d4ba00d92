package com.zalrelor.android.netdisk.utils;

import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts file lists: folders first, then by name, ignoring case.
 */
public class SortUtils {

	private static final SortUtils instance = new SortUtils();

	private final Comparator<CommonFileInfoBean> comparator = new Comparator<CommonFileInfoBean>() {
		@Override
		public int compare(CommonFileInfoBean a, CommonFileInfoBean b) {
			if (a.isDir() != b.isDir()) {
				return b.isDir() - a.isDir();
			}
			String na = a.getFileName() == null ? "" : a.getFileName();
			String nb = b.getFileName() == null ? "" : b.getFileName();
			return na.compareToIgnoreCase(nb);
		}
	};

	public static SortUtils getInstance() {
		return instance;
	}

	public void sort(List<CommonFileInfoBean> list) {
		if (list != null) {
			Collections.sort(list, comparator);
		}
	}
}
