/*
 * Shows cloud-stored contacts in a pull-to-refresh list, next to a filter panel whose result
 * narrows the list. Store reads run on worker threads or in sync callbacks, and their results
 * reach the views through one Handler. Its message codes decide whether to rebuild the adapter,
 * toggle the loading text, finish a refresh or toggle the panel. When the store holds more than
 * MAX_NUM contacts, a first batch from getSpecifyContacts(0, MAX_NUM) is shown first. The
 * remainder from getSpecifyContacts(MAX_NUM, -1) is parked in waitItemList and appended by
 * setAdapter once isFinish is true. A sync listener and a broadcast receiver are registered in
 * onCreateView and released in onDestroy.
 */
package com.zalrelor.android.sync.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.gallavio.sync.SyncListener;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.aidl.SyncDataNum;
import com.zalrelor.android.client.sync.DefaultSyncListener;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.CloudContactsPre;
import com.zalrelor.android.dao.configration.ConfigureUtil;
import com.zalrelor.android.sync.view.biz.CloudContactAdapter;
import com.zalrelor.android.sync.view.component.CustomListView;
import com.gallavio.sync.source.pim.cloudcontact.ContactsBasicBean;
import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.contacts.filter.FilterChain;
import com.zenlalio.android.contacts.localize.LocalizeHelper;
import com.zenlalio.android.contacts.localize.LocalizeResult;
import com.zenlalio.android.contacts.ui.base.LocalizePanel;
import com.zenlalio.android.contacts.ui.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalizeFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "LocalizeFragment";
	/**
	 * Values of msg.what handled by mHandler. All but MSG_SIMULATE_REFRESH are posted by a small
	 * helper method below, so callers only build and send a Message.
	 */
	private final int MSG_REFRESH_NORMAL_LIST = 101;
	private final int MSG_SHOW_NORMAL_RESULT = 102;
	private final int MSG_REFRESH_NORMAL_LIST_PRIVATE = 103;
	private final int MSG_LOAD_MORE_FINISH = 106;
	private final int MSG_SHOW_LOCALIZEPANEL = 107;

	private final int MSG_REFRESH_MORE_FINISH = 206;
	private final int MSG_SIMULATE_REFRESH = 207;

	/**
	 * arg1 values for MSG_SHOW_NORMAL_RESULT. The handler acts only on the show-progress and
	 * dismiss-progress values; any other arg1 leaves the loading views as they are.
	 */
	private final static int ARG_MSG_SHOW_NORMAL_RESULT_SHOW_PROGRESS = 10201;
	private final int ARG_MSG_SHOW_NORMAL_RESULT_DISMISS_PROGRESS = 10202;
	private final int ARG_MSG_SHOW_NORMAL_RESULT_SHOW_RESULT = 10203;
	private final static int ARG_MSG_SHOW_NORMAL_RESULT_DISMISS_RESULT = 10204;

	private final int ARG_MSG_SHOW_SEARCH_RESULT_SHOW_PROGRESS = 20201;
	private final int ARG_MSG_SHOW_SEARCH_RESULT_DISMISS_PROGRESS = 20202;
	
	/**
	 * Becomes true after the localize button's layout params are reapplied on the panel's first
	 * show, so that happens once.
	 */
	protected boolean isSettedLocalizeButton = false;
	/**
	 * Becomes true after the panel's first init(""), so init runs only on the first opening.
	 */
	protected boolean isFirst = false;
	ImageView mLocalizePanelImageView = null;
	public final static String PRIVATE_MODE_BROADCAST_INTENT = "com.zenlalio.android.privatemode.PRIVATE_MODE_CHANGED";

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * fragment. Messages posted from worker threads and sync callbacks therefore touch the views
	 * on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case MSG_REFRESH_NORMAL_LIST:
				setAdapter();
				break;

			case MSG_LOAD_MORE_FINISH:
				mListView.onLoadMoreComplete();
				break;

			case MSG_REFRESH_NORMAL_LIST_PRIVATE:
				setAdapter();			
				// Called without a null check, so setContactNumChangeListener must have run before
				// this message or MSG_REFRESH_MORE_FINISH arrives.
				mOnContactNumChangeListener.onChanged();
				break;

			case MSG_SHOW_NORMAL_RESULT:
				if (msg.arg1 == ARG_MSG_SHOW_NORMAL_RESULT_SHOW_PROGRESS) {
					// msg.obj holds the text passed to showNormalLoadingProgress.
					loadingProgressText.setText((String) msg.obj);
					loadingProgressLayout.setVisibility(View.VISIBLE);
				} else if (msg.arg1 == ARG_MSG_SHOW_NORMAL_RESULT_DISMISS_PROGRESS) {
					loadingProgressLayout.setVisibility(View.GONE);
				}
				break;

			// Sent after a cloud contact sync ends: reload the panel, close the list's refresh
			// header and let the listener recount.
			case MSG_REFRESH_MORE_FINISH:
				if (mLocalizePanel != null) {
					mLocalizePanel.reload();
				}
				mListView.onRefreshComplete();
				mOnContactNumChangeListener.onChanged();
				break;

			case MSG_SIMULATE_REFRESH:
				refreshList();
				break;
			case MSG_SHOW_LOCALIZEPANEL:
				localizeButtonOnClick();
				break;
			}
		};
	};
	
	/**
	 * Fires on PRIVATE_MODE_BROADCAST_INTENT and routes through the handler, which rebuilds the
	 * list and notifies the count listener.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshNormalListForPrivate();
		}
	};

	private View mFragView;
	protected long[] allContactIds;
	protected LocalizePanel mLocalizePanel;
	protected CustomListView mListView;
	LocalizeResult mListResult;
	View loadingProgressLayout;
	TextView loadingProgressText;

	/**
	 * The rows the adapter shows. Worker threads and sync callbacks replace the whole list, and
	 * setAdapter reads it and may append to it.
	 */
	List<ContactsBasicBean> dataItemList;
	/**
	 * Contacts beyond the first MAX_NUM. It is set to null after being appended, so it is never
	 * appended twice.
	 */
	private List<ContactsBasicBean> waitItemList;
	CloudContactAdapter mCloudContactAdapter;
	private CloudSyncListener mCloudSyncListener;
	View mLoclizeButton;
	/**
	 * False while only the first batch is loaded. setAdapter appends waitItemList only when this
	 * is true.
	 */
	protected boolean isFinish = true;
	/**
	 * Threshold for split loading. For example, with 1200 stored contacts, getSpecifyContacts(0,
	 * 500) fills the list first and getSpecifyContacts(500, -1) becomes the remainder. With 500 or
	 * fewer, getAll() is used and nothing is parked.
	 */
	private int MAX_NUM = 500;
	
	public interface OnContactNumChangeListener {
		public void onChanged();
	}
	
	public OnContactNumChangeListener mOnContactNumChangeListener;
	Context mContext;
	CloudContactsPre cloud;

	public void setContactNumChangeListener(
			OnContactNumChangeListener onContactNumChangeListener) {
		this.mOnContactNumChangeListener = onContactNumChangeListener;
	}
	
	private void dismissNormalResult() {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SHOW_NORMAL_RESULT;
		msg.arg1 = ARG_MSG_SHOW_NORMAL_RESULT_DISMISS_RESULT;
		msg.sendToTarget();
	}

	/**
	 * Callable from any thread; the adapter rebuild happens later, when mHandler processes the
	 * message.
	 */
	final void refreshNormalList() {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_REFRESH_NORMAL_LIST;
		msg.sendToTarget();
	}
	
	final void refreshNormalListForPrivate() {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_REFRESH_NORMAL_LIST_PRIVATE;
		msg.sendToTarget();
	}

	private void refreshNormalFinishList() {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_REFRESH_MORE_FINISH;
		msg.sendToTarget();
	}
	
	private void refreshLocalizePanel() {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SHOW_LOCALIZEPANEL;
		msg.sendToTarget();
	}

	protected FilterChain getInitFilterChain() {
		return new FilterChain();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context is also used for unregisterReceiver in onDestroy; registering
		// and unregistering must use the same context.
		mContext = getActivity().getApplicationContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PRIVATE_MODE_BROADCAST_INTENT);
		mContext.registerReceiver(myReceiver, filter);
		// Created and registered only once per fragment instance, even if the view is created
		// again.
		if (mCloudSyncListener == null) {
			mCloudSyncListener = new CloudSyncListener();
			mCloudSyncListener.register();
		}
		mFragView = inflater.inflate(
				R.layout.zalrelor_cc_contact_list_fragment_layout, container,
				false);
		initLocalizePanel(mFragView);
		cloud = new CloudContactsPre(getActivity().getApplicationContext(),
				"contacts_basic");
		loadingProgressLayout = mFragView
				.findViewById(R.id.load_data_layout_id);
		loadingProgressText = (TextView) mFragView
				.findViewById(R.id.zalrelor_progress_text_id);
		// The loading text stays visible until one of the load paths posts a dismiss.
		showNormalLoadingProgress(mContext
				.getString(R.string.zalrelor_data_is_empty));
		// These lists outlive a view recreation. waitItemList is emptied so a remainder kept from
		// an earlier view is not appended.
		if (dataItemList == null) {
			dataItemList = new ArrayList<ContactsBasicBean>();
		}
		if (waitItemList == null) {
			waitItemList = new ArrayList<ContactsBasicBean>();
		} else {
			waitItemList.clear();
		}
		mListView = (CustomListView) mFragView
				.findViewById(R.id.contact_listview);
		
		initListView();
		SyncAgent.getInstance(mContext).init();

		mLoclizeButton = mFragView.findViewById(R.id.localize_button);
		mLoclizeButton.setOnClickListener(this);
		ViewUtils.show(mLoclizeButton);
		return mFragView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("do not crash", "crash");
	}

	private void initListView() {
		// Load-more is off and pull-to-refresh is on; pulling starts a sync only after a first
		// sync time has been recorded.
		mListView.setCanLoadMore(false);
		mListView.setCanRefresh(true);
		mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if (ConfigureUtil.getInstance().getLastSyncTime(mContext,
						"5") > 0) {
					SyncAgent.getInstance(mContext).synchronize(
							"cloudcontact", 1, 0, 0L);
				}
			}
		});
		// The detail screen receives the bean the adapter holds at the clicked position.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent itent = new Intent();
				itent.setClass(mContext, CloudContactDetailActivity.class);
				itent.putExtra("mContact", (ContactsBasicBean) mListView.getAdapter().getItem(position));
				startActivity(itent);
			}
		});
	}

	/**
	 * Runs on a new thread; only MSG_REFRESH_NORMAL_LIST does any work.
	 */
	private void load(final int msg) {
        new Thread(new Runnable() {

			@Override
			public void run() {
				if (MSG_REFRESH_NORMAL_LIST == msg) {
					initLoadProcess();
				} else if (MSG_LOAD_MORE_FINISH == msg) {
				}
			}

		}).start();
	}

	/**
	 * Synchronized so two load threads do not interleave their writes to dataItemList,
	 * waitItemList and isFinish.
	 */
	final synchronized void initLoadProcess() {
		// show the stored cloud contacts, then refresh if the server reported changes
		if (ConfigureUtil.getInstance().getLastSyncTime(mContext,
				"5") > 0) {
			// The count picks full or split loading. The first refreshNormalList shows the first
			// batch, and the second appends the remainder once isFinish is back to true.
			int num = cloud.getAllCloudContactsCount();
			if (num > MAX_NUM) {
				isFinish = false;
				dataItemList = cloud.getSpecifyContacts(0, MAX_NUM);
			} else {
				dataItemList = cloud.getAll();
			}
			dismissNormalLoadingProgress();
			refreshNormalList();

			if (num > MAX_NUM) {
				waitItemList = cloud.getSpecifyContacts(MAX_NUM, -1);
				isFinish = true;
			}
			refreshNormalList();

			// When no contacts sync is running and the server reports changes, the list's own
			// refresh is started. Otherwise a message toggles the filter panel open.
			if (!SyncAgent.getInstance(mContext).isSynchronizing(
					"contacts")
					&& isCloudContactDataChanged()) {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_SIMULATE_REFRESH;
				mHandler.sendMessageDelayed(msg, 0);
			} else {
				refreshLocalizePanel();
			}
		} else { // this is first time, need fetch all info
			// No sync time recorded yet: ask SyncAgent for initial cloud contact data unless a
			// contacts sync is already running.
			if (!SyncAgent.getInstance(mContext).isSynchronizing(
					"contacts")) {
				SyncAgent.getInstance(mContext).initCloudContactData();
			}
		}
	}

	public void refreshList() {
		mListView.refresh();
	}

	private synchronized void loadMoreProcess() {

	}

	private void loadMoreCompleted() {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_LOAD_MORE_FINISH;
		msg.sendToTarget();
	}

	private void showNormalLoadingProgress(String msgStr) {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SHOW_NORMAL_RESULT;
		msg.arg1 = ARG_MSG_SHOW_NORMAL_RESULT_SHOW_PROGRESS;
		msg.obj = msgStr;
		msg.sendToTarget();
	}

	private void dismissNormalLoadingProgress() {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SHOW_NORMAL_RESULT;
		msg.arg1 = ARG_MSG_SHOW_NORMAL_RESULT_DISMISS_PROGRESS;
		msg.sendToTarget();
	}

	/**
	 * Init to match the LocalizePanel
	 */
	private void initLocalizePanel(View parentView) {
		// The filter chain comes from getInitFilterChain, which subclasses can override.
		mLocalizePanel = new LocalizePanel(getActivity(),
				getInitFilterChain(), 0, parentView, true);
		mLocalizePanel.setSearchMode(4);
		mLocalizePanel
				.setOnLocalizeListener(new LocalizePanel.OnLocalizeListener() {
					@Override
					public void onSearchViewClick() {
					}

					@Override
					public void onSettingLocalizePanel(boolean finish) {
						if (mLocalizePanel != null) {
							mLocalizePanel.reset();
						}
						if (mLocalizePanel != null) {
							mLocalizePanel.show(false);
						}

						ViewUtils.hide(mLocalizePanelImageView);
						if(mLocalizePanelImageView != null){
							mLocalizePanelImageView.setBackgroundResource(0);
						}
						mLocalizePanelImageView = null;
					}

					@Override
					public void onSetInitData(LocalizePanel.InitItem initItem) {
					}

					@Override
					public void onLocalizeFinish(LocalizeResult mLocalizePanelBack,
							boolean showListPage) {
						setListResult(mLocalizePanelBack);
						mListView.setSelection(0);
					}
				});
		mLocalizePanel
				.setOnVisibilityListener(new LocalizePanel.OnVisibilityListener() {

					@Override
					public void show() {
						ViewUtils.show(mLoclizeButton);
						if (!isSettedLocalizeButton && mLoclizeButton != null) {
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLoclizeButton
									.getLayoutParams();
							mLoclizeButton.setLayoutParams(params);
							isSettedLocalizeButton = true;
						}
					}

					@Override
					public void hide() {
						ViewUtils.hide(mLoclizeButton);
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.localize_button) {
			// Hides the loading text before toggling the panel.
			dismissNormalLoadingProgress();
			localizeButtonOnClick();
		}
	}

	/**
	 * Toggles the localize panel.
	 */
	protected void localizeButtonOnClick() {
		// Opening runs init("") the first time, shows the panel and hides the button; a second
		// call while the panel is showing dismisses it.
		if (mLocalizePanel.isShowing()) {
			mLocalizePanel.dismiss(true);
		} else {
			if (!isFirst) {
				mLocalizePanel.init("");
				isFirst = true;
			}
			mLocalizePanel.show(true);
			ViewUtils.hide(mLoclizeButton);
		}
	}

	protected void setListResult(LocalizeResult mListResult) {
		// A null result is ignored and the list stays as it is.
		if(mListResult != null) {
			this.mListResult = mListResult;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Reads the field rather than the parameter. The ids are turned into strings
					// for the store query; for example, {7, 12} becomes ["7", "12"]. Null or empty
					// ids leave dataItemList unchanged, but a rebuild is still posted.
					long[] ids = LocalizeFragment.this.mListResult.getContactIds();
					ArrayList<String> list = new ArrayList<String>();
					if (ids != null && ids.length > 0) {
						for (int i = 0; i < ids.length; i++) {
							list.add(Long.toString(ids[i]));
						}
						dataItemList = cloud.getSpecifyContacts(list);
					}
					refreshNormalList();
				}
			}).start();
			
		}
	}

	@Override
	public void onDestroy() {
		if (mCloudSyncListener != null) {
			// Pairs with the registration in onCreateView.
			mCloudSyncListener.unRegister();
		}
		mContext.unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics page tracking uses TAG as the page name; onPageStart in onResume pairs with
		// onPageEnd here.
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}


	void setAdapter() {
		// The adapter is created only while an activity is attached; when detached, this call does
		// nothing and a later call creates it.
		if (mCloudContactAdapter == null) {
			if (getActivity() != null) {
				mCloudContactAdapter = new CloudContactAdapter(mContext,
						dataItemList);
				mListView.setAdapter(mCloudContactAdapter);
			}
		} else {
			// Later calls close the refresh header, hand the current list to the existing adapter
			// and notify it.
			mListView.onEndRefresh();
			// waitItemList is appended once the loaders have loaded the remainder and set isFinish,
			// and is then dropped so it is not appended again.
			if (waitItemList != null && waitItemList.size() > 0 && isFinish) {
				dataItemList.addAll(waitItemList);
				waitItemList = null;
			}
			mCloudContactAdapter.setAdapterList(dataItemList);
			mCloudContactAdapter.notifyDataSetInvalidated();
			mCloudContactAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @return true if the server reported added, deleted or updated contacts
	 */
	public boolean isCloudContactDataChanged() {
		boolean isChanged = false;
		SyncAgent agent = SyncAgent.getInstance(mContext);
		// When the counts are null, the method reports no change.
		SyncDataNum num = agent.getCloudContactSourceNum();
		if (num != null) {
			if (num.serverAddNum > 0 || num.serverDelNum > 0
					|| num.serverUpdateNum > 0) {
				isChanged = true;
			}
		}
		return isChanged;
	}

	/**
	 * Reacts to sync events. Only data id "cloudcontact" triggers reloads, and every view change
	 * goes through mHandler.
	 */
	class CloudSyncListener extends DefaultSyncListener {
		@Override
		public void onBeginSync(int syncType, String dataId) {

			if ("cloudcontact".equals(dataId)) {
			}
		}

		@Override
		public void onProgress(int syncType, String dataId, String state,
				long progress) {
		}

		@Override
		public void onEndSync(int syncType, String dataId, int result,
				String msg, long duration) {
			// After a cloud contact sync: reload all rows, refresh the localize index and finish
			// the refresh. If the server still reports changes, open the panel and request another
			// sync. Otherwise reload with the MAX_NUM split.
			if ("cloudcontact".equals(dataId)) {
				dataItemList = cloud.getAll();
				LocalizeHelper.getInstance(mContext).refresh("");
				refreshNormalFinishList();
				refreshNormalList();
				if (isCloudContactDataChanged()) {
					refreshLocalizePanel();
					SyncAgent.getInstance(mContext).synchronize(
							"cloudcontact", 1, 0, 0L);
				} else {
					int num = cloud.getAllCloudContactsCount();
					if (num > MAX_NUM) {
						isFinish = false;
						dataItemList = cloud.getSpecifyContacts(0, MAX_NUM);
					} else {
						dataItemList = cloud.getAll();
					}
					LocalizeHelper.getInstance(mContext).refresh("");
					dismissNormalLoadingProgress();
					refreshNormalList();
					refreshLocalizePanel();
					if (num > MAX_NUM) {
						waitItemList = cloud.getSpecifyContacts(MAX_NUM, -1);
						isFinish = true;
						refreshNormalList();
					}
					refreshNormalFinishList();
				}
			}
		}

		@Override
		public void onInitCloudContact(int result) {
			Log.info(TAG, "onInitCloudContact result is: " + result);
			// A successful init with reported server changes starts a cloud contact sync. On
			// failure, or when nothing changed, the stored contacts are shown with the MAX_NUM
			// split.
			if (isCloudContactDataChanged() && result == SyncListener.SUCCESS) {
				SyncAgent.getInstance(mContext).synchronize(
						"cloudcontact", 1, 0, 0L);
			} else {
				int num = cloud.getAllCloudContactsCount();
				if (num > MAX_NUM) {
					isFinish = false;
					dataItemList = cloud.getSpecifyContacts(0, MAX_NUM);
				} else {
					dataItemList = cloud.getAll();
				}
				LocalizeHelper.getInstance(mContext).refresh("");
				dismissNormalLoadingProgress();
				refreshNormalList();
				refreshLocalizePanel();
				if (num > MAX_NUM) {
					waitItemList = cloud.getSpecifyContacts(MAX_NUM, -1);
					isFinish = true;
					refreshNormalList();
				}
				refreshNormalFinishList();
			}
		}

		@Override
		public void onInit(int syncType, String dataId) {
			// Loads the stored list on a worker thread through initLoadProcess.
			load(MSG_REFRESH_NORMAL_LIST);
		}
	}

}
