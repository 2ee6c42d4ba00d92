package com.zalrelor.android.netdisk.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows one adapter item at a time, full size; a horizontal swipe moves to the next or previous
 * item and tells the ViewSwitchListener. The items beside the shown one (the side buffer) are kept
 * built, hidden, so swiping back does not rebuild them.
 */
public class ViewFlow extends AdapterView<Adapter> {

	private static final int SWIPE_MIN = 60;

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int sideBuffer = 2;
	private int current = -1;
	private int firstBuilt;
	private ViewSwitchListener switchListener;
	private float downX;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (current < 0 && adapter.getCount() > 0) {
				current = 0;
			}
			rebuild();
		}
	};

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		this.switchListener = listener;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		current = adapter == null || adapter.getCount() == 0 ? -1 : 0;
		rebuild();
	}

	@Override
	public View getSelectedView() {
		return current < firstBuilt ? null : getChildAt(current - firstBuilt);
	}

	@Override
	public int getSelectedItemPosition() {
		return current;
	}

	@Override
	public void setSelection(int position) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		current = Math.max(0, Math.min(position, adapter.getCount() - 1));
		rebuild();
		if (switchListener != null) {
			switchListener.onSwitched(getSelectedView(), current);
		}
	}

	private void rebuild() {
		removeAllViewsInLayout();
		if (adapter == null || current < 0) {
			requestLayout();
			return;
		}
		if (current >= adapter.getCount()) {
			current = adapter.getCount() - 1;
		}
		firstBuilt = Math.max(0, current - sideBuffer);
		int last = Math.min(adapter.getCount() - 1, current + sideBuffer);
		for (int i = firstBuilt; i <= last; i++) {
			View child = adapter.getView(i, null, this);
			child.setVisibility(i == current ? View.VISIBLE : View.INVISIBLE);
			addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > SWIPE_MIN;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (dx < -SWIPE_MIN && adapter != null && current < adapter.getCount() - 1) {
				setSelection(current + 1);
			} else if (dx > SWIPE_MIN && current > 0) {
				setSelection(current - 1);
			}
			return true;
		default:
			return true;
		}
	}
}
