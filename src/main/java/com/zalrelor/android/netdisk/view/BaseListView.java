/*
 * Provides a ListView with the same edit mode as BaseGridView: a long click enables it, clicks are
 * routed by choiceMode, and back disables it. init installs the framework listeners once and
 * forwards to callbacks stored by the same-named public setters. In CHOICE_MODE_MULTIPLE a click
 * toggles the row's check box and reports the selection keyed by server path. In
 * CHOICE_MODE_MULTIPLE_1 every item is passed to the caller's click listener. State shared across
 * handlers is choiceMode, the isItemLongClick flag and the adapter and data list captured by
 * setAdapter.
 */
package com.zalrelor.android.netdisk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;

import java.util.List;

/** List 视图的基类(可编辑) */
public class BaseListView extends ListView {
	/**
	 * Stored in this class's own choiceMode field rather than the framework's choice mode.
	 */
	public static final int	       CHOICE_MODE_MULTIPLE	  = 0;									// 多选模式
	public static final int	       CHOICE_MODE_DELETE	  = 1;									// 删除模式
	public static final int	       CHOICE_MODE_MULTIPLE_1	  = 2;									// 列表视图样式的多选模式
	/**
	 * The adapter's backing list, captured in setAdapter and indexed by click position.
	 */
	List<? extends CommonFileInfoBean>		data;
	BaseListViewAdapter	           mListAdapter;
	/**
	 * -1 disables edit mode; long clicks are then consumed without effect.
	 */
	int	                           choiceMode	          = -1;
	/**
	 * True while edit mode is on; the click and scroll handlers branch on it.
	 */
	boolean	                       isItemLongClick	      = false;
	/**
	 * When false, back in edit mode is not consumed and the mode stays on.
	 */
	boolean	                       isCanExitEditMode	  = true;
	OnItemClickListener	           onItemClickListener;
	OnItemLongClickListener	       onItemLongClickListener;
	OnKeyListener	               onKeyListener;
	OnExitMultiChoiceModeListener	onExitMultiChoiceModeListener;
	MultiChoiceModeListener	       multiChoiceModeListener;
	OnScrollListener	           onScrollListener;
	OnDeleteItemListener	       onDeleteItemListener;
	
	public BaseListView(Context context) {
		this(context, null);
	}
	
	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public BaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	// 初始化listview的相关属性和事件监听器
	protected void init() {
		this.requestFocus();
		this.setCacheColorHint(0);
		// The divider drawable is set here, but the height is later replaced by the call at the
		// end of init.
		setDivider(getResources().getDrawable(R.drawable.zalrelor_netdisk_list_line));
		setDividerHeight(1);
		this.setLongClickable(true);
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside edit mode each click goes straight to the caller's listener.
				if (isItemLongClick) {
					if (choiceMode == CHOICE_MODE_DELETE) {
						if (onDeleteItemListener != null) {
							onDeleteItemListener.onDelete(parent, view, position, id);
						}
					} else if (choiceMode == CHOICE_MODE_MULTIPLE) {
						CommonFileInfoBean bean = null;
						// A position at or past data.size() leaves bean null, so nothing is
						// toggled.
						if (data != null && position < data.size()) {
							bean = (CommonFileInfoBean) data.get(position);
						}
						if (bean != null) {
							((ListViewItem) view).getCheckBox().toggle();
							// Only the server path is used as the key here; an entry missing from
							// the checked map makes Boolean.TRUE.equals report false.
							String key = bean.getServerPath();
							if (multiChoiceModeListener != null) {
								multiChoiceModeListener.onItemCheckedStateChanged(parent, view, position, id, Boolean.TRUE.equals(mListAdapter.getCheckedItems().get(key)));
							}
							if (mListAdapter != null) {
								// 强制刷新选择框
								mListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_CHECK);
								mListAdapter.notifyDataSetChanged();
							}
						}
					} else if (choiceMode == CHOICE_MODE_MULTIPLE_1) {
						CommonFileInfoBean bean = null;
						if (data != null && position < data.size()) {
							bean = data.get(position);
						}
						if (bean != null) {
							// Both branches forward to the caller's click listener, so isDir()
							// does not change the outcome in this mode.
							if (bean.isDir() == 0) {
								if (onItemClickListener != null) {
									onItemClickListener.onItemClick(parent, view, position, id);
								}
								
							} else {
								if (onItemClickListener != null) {
									onItemClickListener.onItemClick(parent, view, position, id);
								}
								
							}
						}
						
					}
				} else {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(parent, view, position, id);
					}
				}
			}
		});
		super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the first long click with a choice mode set enters edit mode; returning
				// true consumes every long press, including those ignored here.
				if (choiceMode != -1 && !isItemLongClick) {
					setItemLongClick(true);
					if (mListAdapter != null) {
						// The adapter learns the new mode and redraws before the caller's
						// long-click listener runs.
						mListAdapter.setLongClickMode(isItemLongClick);
						mListAdapter.notifyDataSetChanged();
					}
					if (onItemLongClickListener != null) {
						onItemLongClickListener.onItemLongClick(parent, view, position, id);
					}
				}
				return true;
			}
		});
		super.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// The key action is not checked: the back key-down leaves edit mode and returns
				// true, and the matching key-up then sees the flag cleared and returns false.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					// 编辑模式下按返回键先退出编辑模式
					if (isItemLongClick) {
						if (isCanExitEditMode) {
							setItemLongClick(false);
							if (mListAdapter != null) {
								mListAdapter.setLongClickMode(isItemLongClick);
								// Leaving edit mode drops the adapter's selection and goes back to
								// normal refresh before the exit callback runs.
								mListAdapter.clearCheckedItems();
								mListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
								mListAdapter.notifyDataSetChanged();
							}
							if (onExitMultiChoiceModeListener != null) {
								onExitMultiChoiceModeListener.onExit();
							}
							ret = true;
						}
					}
				} else {
					// Other keys are forwarded, but ret stays false whatever the caller returns,
					// so the event is not consumed here.
					if (onKeyListener != null) {
						onKeyListener.onKey(v, keyCode, event);
					}
				}
				return ret;
			}
		});
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch scrolling and flinging set NORMAL refresh; idle in edit mode with
				// CHOICE_MODE_MULTIPLE sets CHECK, which applies on the next redraw because no
				// notify is sent.
				switch (scrollState) {
				// 当不滚动时
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						if (isItemLongClick) {
							if (choiceMode == CHOICE_MODE_MULTIPLE) {
								if (mListAdapter != null) {
									// 强制刷新选择框
									mListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_CHECK);
								}
							} else if (choiceMode == CHOICE_MODE_DELETE) {
								if (mListAdapter != null) {
								}
							}
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 正在滚动
						if (mListAdapter != null) {
							mListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
						}
						break;
					// Resolves to the nested OnScrollListener constant, whose value 2 equals the
					// framework's fling state.
					case OnScrollListener.SCROLL_STATE_FLING:
						if (mListAdapter != null) {
							mListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
						}
						break;
					default:
						break;
				}
				// The caller's scroll listener is told after the adapter's refresh type has been
				// updated.
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		// Runs last in init, so the divider height in effect afterwards is 0, not the 1 set above.
		setDividerHeight(0);
	}
	
	/**
	 * 为listview指定适配器
	 * @param adapter
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The adapter must be a non-null BaseListViewAdapter; its data list is captured before the
		// framework attaches it.
		mListAdapter = (BaseListViewAdapter) adapter;
		data = ((List<? extends CommonFileInfoBean>) mListAdapter.getData());
		super.setAdapter(adapter);
	}
	
	public void setOnDeleteItemListener(OnDeleteItemListener onDeleteItemListener) {
		this.onDeleteItemListener = onDeleteItemListener;
	}
	
	public void setMultiChoiceModeListener(MultiChoiceModeListener multiChoiceModeListener) {
		this.multiChoiceModeListener = multiChoiceModeListener;
	}
	
	/**
	 * An overload taking the nested interface; a framework AdapterView listener would reach the
	 * superclass setter and replace the internal click handler.
	 */
	public void setOnItemClickListener(OnItemClickListener l) {
		this.onItemClickListener = l;
	}
	
	/**
	 * Also restores long-clickability in case it was turned off after init.
	 */
	public void setOnItemLongClickListener(OnItemLongClickListener l) {
		if (!isLongClickable()) {
			setLongClickable(true);
		}
		this.onItemLongClickListener = l;
	}
	
	public void setOnKeyListener(BaseListView.OnKeyListener l) {
		this.onKeyListener = l;
	}
	
	public void setOnExitMultiChoiceModeListener(OnExitMultiChoiceModeListener onExitMultiChoiceModeListener) {
		this.onExitMultiChoiceModeListener = onExitMultiChoiceModeListener;
	}
	
	public void setOnScrollListener(OnScrollListener l) {
		this.onScrollListener = l;
	}
	
	@Override
	public int getChoiceMode() {
		return choiceMode;
	}
	
	@Override
	public void setChoiceMode(int choiceMode) {
		this.choiceMode = choiceMode;
		if (mListAdapter != null) {
		}
	}
	
	public boolean isItemLongClick() {
		return isItemLongClick;
	}
	
	/**
	 * Only sets the flag; the adapter's long-click mode is not updated here.
	 */
	public void setItemLongClick(boolean isItemLongClick) {
		this.isItemLongClick = isItemLongClick;
	}
	
	public void setCanExitEditMode(boolean isCanExitEditMode) {
		this.isCanExitEditMode = isCanExitEditMode;
	}
	
	public void notifyDataSetChanged() {
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 列表项点击事件监听接口
	 * 
	 */
	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
	
	public interface OnItemLongClickListener {
		boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
	}
	
	public interface OnKeyListener {
		boolean onKey(View v, int keyCode, KeyEvent event);
	}
	
	/**
	 * 删除列表项点击事件监听接口
	 * 
	 */
	public interface OnDeleteItemListener {
		void onDelete(AdapterView<?> parent, View view, int position, long id);
	}
	
	public interface OnExitMultiChoiceModeListener {
		/**
		 * The back handler does not read the boolean returned by onExit.
		 */
		boolean onExit();
	}
	
	public interface MultiChoiceModeListener {
		void onItemCheckedStateChanged(AdapterView<?> parent, View view, int position, long id, boolean isSel);
	}
	
	/**
	 * Removes by index from the captured data list and redraws; a no-op before setAdapter, and
	 * item must be a valid index.
	 */
	public void removeItem(int item) {
		if (mListAdapter != null) {
			data.remove(item);
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 滚动接口
	 * 
	 */
	public interface OnScrollListener {
		/**
		 * These match the framework's scroll-state values 0, 1 and 2, so the framework states
		 * passed to callers compare equal to them.
		 */
		public static final int	SCROLL_STATE_IDLE		   = 0;
		public static final int	SCROLL_STATE_TOUCH_SCROLL	= 1;
		public static final int	SCROLL_STATE_FLING		   = 2;
		
		void onScrollStateChanged(AbsListView view, int scrollState);
		
		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
	
}
