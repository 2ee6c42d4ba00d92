package com.zalrelor.android.sync.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh and load-more list of the contact and app screens: the anti-theft list, under
 * the names these screens call, with its head row.
 */
public class CustomListView extends com.zenlalio.android.antitheft.util.CustomListView {
	private OnRefreshListener mRefreshListener;

	{
		// The pull-to-refresh head row before the data (it can't be tapped): the screens read a tap at position p as row p - 1.
		addHeaderView(new View(getContext()), null, false);
	}

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
		super.setOnRefreshListener(listener);
	}

	/**
	 * Starts a refresh from code, as a pull does.
	 */
	public void refresh() {
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	public void onEndRefresh() {
		onRefreshComplete();
	}

	/**
	 * Everything is loaded: the load-more footer goes.
	 */
	public void setLoadTipsGone() {
		finishLoading();
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		setOnLoadMoreListener(listener);
	}
}
