/*
 * Shows the contacts held in the local recycle store, grouped under one date header per deletion
 * day, and restores the ones the user selects. Loading runs on a worker thread that reads the
 * "recyle_contacts" store into dataItemList, a flat list of header items (dataType 1) and contact
 * items (dataType 2). All view changes go through mHandler messages, so worker threads never touch
 * views directly. Taps toggle isSelected and update the count on the recover button. Recovery
 * looks up full contacts by guid in "recyle_contacts_detail", inserts them in one ContactManager
 * transaction, clears both stores, broadcasts, and closes the screen.
 */
package com.zalrelor.android.sync.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.recyclebin.contact.DataItem;
import com.zalrelor.android.sync.provider.preferences.CloudContactsPre;
import com.zalrelor.android.sync.view.biz.RecoveryAdapter;
import com.gallavio.sync.source.pim.cloudcontact.LocalRecyleBean;
import com.gallavio.common.codec.Contact;
import com.gallavio.sync.source.pim.contact.ContactManager;
import com.zalrelor.android.sync.view.component.CustomListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalContactRcActivity extends BaseSyncActivity implements
		View.OnClickListener {
	private Button recyleButton;
	private View loadingProgressLayout;
	private TextView loadingProgressText;
	private LinearLayout recyleButLayout;
	private LinearLayout noDataLayout;
	private CustomListView mNormalListView;
	private View mSearchView;
	private RecoveryAdapter mRecoveryAdapter;
	/**
	 * Each header precedes the contacts of its day, and the tap listener's group toggle depends on
	 * that order. The list is replaced by the loader thread and read by the handler and the tap
	 * listener.
	 */
	private List<DataItem> dataItemList;
	/**
	 * Day-level pattern used both for header labels and for grouping, so deletions at 09:00 and
	 * 23:00 on the same calendar day share one header.
	 */
	public final String TIME_2_FORMAT = "yyyy-MM-dd";

	private final int MSG_LOAD_RECYLE_CONTACT = 100;
	private final int MSG_LOAD_RECYLE_CONTACT_END = 101;

	private final int MSG_SHOW_NORMAL_REV_NUM = 102;
	private final int MSG_REFRESH_NORMAL_LIST = 103;
	private final int MSG_SHOW_TOAST = 104;
	private final int MSG_RECOVER_CONTACTS_BEGIN = 105;
	private final int MSG_RECOVER_CONTACTS_END = 106;

	/**
	 * The handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread even for messages sent from the loader and recovery threads.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_RECYLE_CONTACT:
				loadingProgressText.setText((String) msg.obj);
				loadingProgressLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_LOAD_RECYLE_CONTACT_END:
				loadingProgressLayout.setVisibility(View.GONE);
				// arg1 is the flag passed to refreshList: 0 means nothing was loaded, so the
				// no-data layout replaces the button bar.
				if (msg.arg1 == 0) {
					recyleButLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				} else {
					recyleButLayout.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					// Right after loading nothing is selected yet, so the button starts disabled.
					// MSG_SHOW_NORMAL_REV_NUM enables it once getNum is above zero.
					recyleButton
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.recover_btn_unclickable));
					recyleButton.setClickable(false);
					refreshNormalList();
				}
				break;
			case MSG_SHOW_NORMAL_REV_NUM:
				if (msg.arg1 == 0) {
					recyleButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.recover_btn_unclickable));
					recyleButton.setClickable(false);
				} else {
					recyleButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.common_btn_blue_selector));
					recyleButton.setClickable(true);
				}
				// Appends the selected-contact count, so three selected contacts show the recovery
				// string followed by "(3)".
				recyleButton.setText(mContext.getString(R.string.recovery) + "("
						+ msg.arg1 + ")");
				break;
			case MSG_REFRESH_NORMAL_LIST:
				// The adapter is created on the first refresh and reused after that. It is handed
				// the current list reference each time because dataItemList can be reassigned.
				if (mRecoveryAdapter == null) {
					mRecoveryAdapter = new RecoveryAdapter(mContext,
							dataItemList);
					mNormalListView.setAdapter(mRecoveryAdapter);
				} else {
					mRecoveryAdapter.setAdapterList(dataItemList);
					mRecoveryAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_SHOW_TOAST:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_RECOVER_CONTACTS_BEGIN:
				loadingProgressText.setText((String) msg.obj);
				loadingProgressLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_RECOVER_CONTACTS_END:
				loadingProgressLayout.setVisibility(View.GONE);
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				// Recovery has finished at this point, so the screen closes after the success
				// toast.
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_recycle_show_contact);
		initView();
		// Views are looked up before initData, because initData posts messages whose handling
		// touches those views.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the "recover" callback registered in initData.
		unitData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		// The back image is the only title control given a listener. Its enclosing title layout is
		// hidden a few lines below.
		syncBack = (ImageView) findViewById(R.id.common_title_left_img);
		syncTitle = (TextView) findViewById(R.id.common_abs_titile_middle_text);
		syncBack.setOnClickListener(this);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_view_id);
		recyleButton = (Button) findViewById(R.id.recovery_btn_id);
		recyleButLayout = (LinearLayout) findViewById(R.id.recovery_layout_id);
		mSearchView = findViewById(R.id.search_list_layout_id);
		loadingProgressLayout = findViewById(R.id.load_data_layout_id);
		loadingProgressText = (TextView) findViewById(R.id.progress_text_id);
		RelativeLayout title = (RelativeLayout) findViewById(R.id.common_title_layout_id);
		title.setVisibility(View.GONE);
		recyleButton.setOnClickListener(this);
		// Both layouts stay hidden until MSG_LOAD_RECYLE_CONTACT_END picks which one to show.
		noDataLayout.setVisibility(View.GONE);
		recyleButLayout.setVisibility(View.GONE);

		mNormalListView = (CustomListView) findViewById(R.id.custom_listview_id);
		// Click positions run one ahead of dataItemList indices, so position - 1 is the tapped
		// item and position is the item after it.
		mNormalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// dataType 1 is a date header; selecting it toggles all entries up to the next header
				if (dataItemList.get(position - 1).dataType == 1) {
					// Tapping a header flips it and gives every following contact the header's new
					// state, stopping at the next header. For [H1, A, B, H2, C], tapping H1
					// selects A and B and leaves C alone.
					if (!dataItemList.get(position - 1).isSelected) {
						dataItemList.get(position - 1).isSelected = true;
						for (int i = position; i < dataItemList.size(); i++) {
							if (dataItemList
									.get(i)
									.dataType != 1) {
								dataItemList.get(i).isSelected = true;
							} else {
								break;
							}
						}
					} else {
						dataItemList.get(position - 1).isSelected = false;
						for (int i = position; i < dataItemList.size(); i++) {
							if (dataItemList
									.get(i)
									.dataType != 1) {
								dataItemList.get(i).isSelected = false;
							} else {
								break;
							}
						}
					}
				} else {
					// Tapping a contact flips only that contact and leaves its header's flag
					// unchanged.
					if (!dataItemList.get(position - 1).isSelected) {
						dataItemList.get(position - 1).isSelected = true;
					} else {
						dataItemList.get(position - 1).isSelected = false;
					}
				}
				// The count is recomputed before the redraw so the button label matches the new
				// selection.
				setNormalNum();
				refreshNormalList();
			}
		});
	}

	private void initData() {
		registerCallback("recover");
		// mContext must be set before the loader thread starts, because convertContacToDataItem
		// and the handler both use it.
		mContext = getApplicationContext();
		showNormalLoadingProgress(mContext
				.getString(R.string.loading_local_contacts_recycle));
		getLocalRecyleContacts();
	}

	private void setNormalNum() {
		// obtainMessage sets mHandler as the target, so sendToTarget queues the message for the UI
		// thread.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SHOW_NORMAL_REV_NUM;
		msg.arg1 = getNum();
		msg.sendToTarget();
	}

	private void showNormalLoadingProgress(String str) {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_LOAD_RECYLE_CONTACT;
		msg.obj = str;
		msg.sendToTarget();
	}

	private void refreshNormalList() {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_REFRESH_NORMAL_LIST;
		msg.sendToTarget();
	}

	/**
	 * Counts only selected contact items and ignores headers. [H1 selected, A selected, B] gives
	 * 1; a null or empty list gives 0.
	 */
	private int getNum() {
		int num = 0;
		if (dataItemList != null && dataItemList.size() > 0) {
			for (int i = 0; i < dataItemList.size(); i++) {
				if (dataItemList.get(i).isSelected
						&& dataItemList.get(i).dataType == 2) {
					num += 1;
				}
			}
		}
		return num;
	}

	private void getLocalRecyleContacts() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// convertContacToDataItem also assigns dataItemList itself; the result is stored
				// again here.
				dataItemList = convertContacToDataItem();
				if (dataItemList != null && dataItemList.size() > 0) {
					refreshList(1);
				} else {
					refreshList(0);
				}
			}
		}).start();
	}

	/**
	 * Delivery is delayed by 1000 ms. After a failed recovery this call also hides the progress
	 * layout and shows the list again.
	 */
	private void refreshList(int result) {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_LOAD_RECYLE_CONTACT_END;
		msg.arg1 = result;
		mHandler.sendMessageDelayed(msg, 1000);
	}

	private void recoverContactsBegin(String str) {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_RECOVER_CONTACTS_BEGIN;
		msg.obj = str;
		msg.sendToTarget();
	}

	private void recoverContactsEnd() {
		// The broadcast is sent before the end message is queued.
		refreshContact(mContext);

		Message msg = mHandler.obtainMessage();
		msg.what = MSG_RECOVER_CONTACTS_END;
		msg.obj = mContext.getString(R.string.sync_contacts_recover_success);
		msg.sendToTarget();
	}

	private void unitData() {
		unregisterCallback("recover");
	}

	private void refreshContact(Context context) {
		// Sent only on API level 14 and above. FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in
		// stopped apps get it too.
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			Intent sendIntent = new Intent();
			sendIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendIntent
					.setAction("com.zenlalio.android.backup.action.CONTACTS_RECOVER_END");
			context.sendBroadcast(sendIntent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_title_left_img:
			finish();
			break;
		case R.id.recovery_btn_id:
			recoverLoacalContacts();
			break;
		default:
			break;
		}
	}

	private void recoverLoacalContacts() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The progress text is posted before any store work, so the spinner shows while
				// the restore runs.
				recoverContactsBegin(mContext
						.getString(R.string.sync_recovering_local_contacts));
				if (dataItemList != null && dataItemList.size() > 0) {
					List<String> idList = new ArrayList<String>();
					// 从dataitem中获取该删除数据的guid
					for (int i = 0; i < dataItemList.size(); i++) {
						if (dataItemList.get(i).isSelected
								&& dataItemList.get(i).dataType == 2) {
							idList.add(dataItemList.get(i).guid);
						}
					}

					// 恢复联系人
					CloudContactsPre contactsDetailPre = new CloudContactsPre(
							mContext,
							"recyle_contacts_detail");
					// The guids are the detail ids stored as strings in convertContacToDataItem,
					// so they key the detail store directly.
					ArrayList<Contact> contacts = contactsDetailPre
							.getRecoverContacts(idList);
					ContactManager cManager = new ContactManager(mContext);
					// The adds are grouped so that commit writes them together.
					cManager.beginTransaction();
					// If a contact fails to add or the commit fails, nothing is committed or
					// cleared and the list is shown again.
					try {
						for (int i = 0; i < contacts.size(); i++) {
							cManager.add(contacts.get(i));
						}
						cManager.commit();
					} catch (IOException e) {
						e.printStackTrace();
						refreshList(1);
						return;
					}

					// 清理recyle_contacts_detail数据库中的相关数据
					contactsDetailPre.clearLocalDetailContacts(idList);

					// 清理recyle_contacts数据库中的相关数据
					CloudContactsPre contactsPre = new CloudContactsPre(
							mContext, "recyle_contacts");
					contactsPre.clearLocalContacts(idList);

					recoverContactsEnd();
				}
			}
		}).start();
	}

	/**
	 * Records are kept in the order getAllLocalRecyData returns them. A header is added for the
	 * first record and wherever a record's day differs from the one before it. Times of day1
	 * 10:00, day1 15:00 and day2 08:00 give [H day1, c1, c2, H day2, c3]. Same-day records that
	 * are not adjacent get separate headers. An empty store yields an empty list.
	 */
	private List<DataItem> convertContacToDataItem() {
		dataItemList = new ArrayList<DataItem>();
		CloudContactsPre contactsPre = new CloudContactsPre(mContext,
				"recyle_contacts");
		ArrayList<LocalRecyleBean> localRecyleBeans = contactsPre
				.getAllLocalRecyData();
		for (int i = 0; i < localRecyleBeans.size(); i++) {
			if (i == 0) {
				DataItem item = new DataItem();
				item.dataType = 1;
				item.delDate = converTime(localRecyleBeans.get(i)
						.getCurrentTime());
				dataItemList.add(item);
				item = new DataItem();
				item.tel = localRecyleBeans.get(i).getContactsTel();
				item.name = localRecyleBeans.get(i).getContactsName();
				// The numeric detail id is turned into a string, and recovery later uses it as the
				// lookup key.
				item.guid = localRecyleBeans.get(i).getRecyleDetaileId() + "";
				item.dataType = 2;
				dataItemList.add(item);
			} else {
				if (!isOnSameDay(localRecyleBeans.get(i).getCurrentTime(),
						localRecyleBeans.get(i - 1).getCurrentTime())) {
					DataItem item = new DataItem();
					item.dataType = 1;
					item.delDate = converTime(localRecyleBeans.get(i)
							.getCurrentTime());
					dataItemList.add(item);
				}
				DataItem item = new DataItem();
				item.tel = localRecyleBeans.get(i).getContactsTel();
				item.name = localRecyleBeans.get(i).getContactsName();
				item.guid = localRecyleBeans.get(i).getRecyleDetaileId() + "";
				item.dataType = 2;
				dataItemList.add(item);
			}
		}
		return dataItemList;
	}

	/**
	 * Compares the yyyy-MM-dd strings in the default time zone, so 23:59 and 00:01 on the next day
	 * count as different days.
	 */
	private boolean isOnSameDay(long time1, long time2) {
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_2_FORMAT);
		Date date1 = new Date(time1);
		Date date2 = new Date(time2);
		String dateTime1 = sdf.format(date1);
		String dateTime2 = sdf.format(date2);
		if (!TextUtils.isEmpty(dateTime1) && !TextUtils.isEmpty(dateTime2)) {
			return dateTime1.equals(dateTime2);
		} else {
			return false;
		}
	}

	private String converTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_2_FORMAT);
		Date date = new Date(time);
		String dateTime = sdf.format(date);
		return dateTime;
	}
}
