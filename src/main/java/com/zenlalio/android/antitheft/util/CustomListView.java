package com.zenlalio.android.antitheft.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.coolwind.R;

/**
 * A list that refreshes when pulled down at its top and loads more through a footer that is
 * clicked (see CustomListViewClickListener).
 */
public class CustomListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int PULL_DISTANCE = 80;

    /** Load-more footer enabled. */
    boolean enabled;
    /** Whether a refresh in progress (otherState 2) blocks loading more. */
    boolean checkOtherState = true;
    /** Load-more state: 0 idle, 1 loading. */
    int state;
    /** Refresh state: 0 idle, 2 refreshing. */
    int otherState;

    private boolean canRefresh;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private TextView footer;
    private float downY = -1;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void onRefreshComplete() {
        otherState = 0;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enable) {
        enabled = enable;
        if (enable && footer == null) {
            footer = new TextView(getContext());
            footer.setText(R.string.findphone_list_load_more);
            footer.setPadding(0, 24, 0, 24);
            footer.setGravity(android.view.Gravity.CENTER);
            footer.setOnClickListener(new CustomListViewClickListener(this));
            addFooterView(footer);
        }
        if (footer != null) {
            footer.setVisibility(enable ? VISIBLE : GONE);
        }
    }

    public void setCanLoadMore(boolean canLoadMore) {
        setLoadMoreEnabled(canLoadMore);
    }

    public void onLoadMoreComplete() {
        state = 0;
        if (footer != null) {
            footer.setText(R.string.findphone_list_load_more);
        }
    }

    /** Loading has ended for good: the footer goes. */
    public void finishLoading() {
        state = 0;
        setLoadMoreEnabled(false);
    }

    public void bindAdapter(ListAdapter adapter) {
        setAdapter(adapter);
    }

    public void setListAdapter(ListAdapter adapter) {
        setAdapter(adapter);
    }

    public void setOnLoadMoreAdapter(ListAdapter adapter) {
        setAdapter(adapter);
    }

    void onStateChanged() {
        if (state == 1) {
            if (footer != null) {
                footer.setText(R.string.findphone_list_loading);
            }
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (canRefresh && downY >= 0 && ev.getY() - downY > PULL_DISTANCE
                        && otherState != 2 && refreshListener != null) {
                    otherState = 2;
                    refreshListener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
