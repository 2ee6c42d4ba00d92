/*
 * Shows a preview of which contacts a sync would add and delete, loading the result off the main
 * thread and then filling two lists and a summary line. onCreate turns the "strategy" extra into
 * request code 30101 or 30102, registers a listener on RecyclePreViewLogic and starts a worker
 * thread. That thread posts an init message and then sends the request. The success or failure
 * callback stores its data in a field and posts a message, so mHandle applies every view change on
 * the thread that created it. For 30101 the handler also adds locally new contacts to the add list
 * before display.
 */
package com.zalrelor.android.sync.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.client.sync.DataChangeWraper;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.sync.view.biz.RecyclePreViewLogic;
import com.zalrelor.android.sync.view.biz.RecyclePreViewLogic.OnRecyclePreViewListener;
import com.zalrelor.android.sync.view.biz.RecyclePreViewLogic.RecyclePreViewResult;
import com.zalrelor.android.sync.view.biz.RecyclePreViewLogic.UserInfo;
import com.gallavio.sync.SyncSource;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.contact.ContactManager;

import java.util.ArrayList;
import java.util.Enumeration;

public class RecyclePreViewActivity extends SyncBaseActivity
{
	static String Tag = "RecyclePreViewActivity";

	//==========================================>UI controls
	private View zalrelor_sync_recycle_preview_after_sync;
	View loading_layout;
	private Button mbtnFindBack;
	ListView mDelListView;
	ListView mAddListView;
	TextView mtvNotice;	

	//==========================================>Attr
	public static int RECYCLE_PRVIEW_CLIENT = 1;
	public static int RECYCLE_PRVIEW_SERVER = 2;
	
	/**
	 * Message codes shared by the listener, the worker thread and mHandle; the value of what
	 * decides which branch the handler runs.
	 */
	final int RECYCLE_SUCCESS_RESULT = 0x100;
	final int RECYCLE_FAILED_RESULT = 0x101;
	final int RECYCLE_INIT_VIEW = 0x102;
	RecyclePreViewLogic mRecyclePreViewLogic = null;
	/**
	 * Written by the listener before its message is posted and read only by mHandle, so posting
	 * the message is what hands the result across threads.
	 */
	RecyclePreViewResult mRecyclePreViewResult = null;
	String mstrError = "";
	/**
	 * Request code sent to RecyclePreViewLogic, set once in onCreate before the thread starts:
	 * 30101 for the client preview, 30102 for the server one.
	 */
	int mStrategy;

	//==========================================>Listeners
	OnRecyclePreViewListener mOnRecyclePreViewListener = new OnRecyclePreViewListener()
	{
		
		// Callbacks can arrive on mThread (OnFail is called there directly), so they only store
		// data and post a message, never touching views.
		public void OnSuccess(RecyclePreViewResult eInfoResult)
		{
			mRecyclePreViewResult = eInfoResult;

			if(mHandle != null)
			{
				Message RecyclePreViewMSG = new Message();
				RecyclePreViewMSG.what = RECYCLE_SUCCESS_RESULT;
				mHandle.sendMessage(RecyclePreViewMSG);
			}
		}		

		
		public void OnFail(String strError)
		{	
			mstrError = strError;

			if(mHandle != null)
			{
				Message RecyclePreViewMSG = new Message();
				RecyclePreViewMSG.what = RECYCLE_FAILED_RESULT;
				mHandle.sendMessage(RecyclePreViewMSG);
			}
		}
	};

	/**
	 * Created during field initialization, so it runs messages on the thread that builds the
	 * activity, where view updates are allowed.
	 */
	Handler mHandle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			if(msg.what == RECYCLE_SUCCESS_RESULT)
			{
				// With no result or a missing list there is nothing to fill, and the loading view
				// stays visible.
				if(mRecyclePreViewResult == null || mDelListView == null || mAddListView == null)
				{
					return;
				}
				
				if (mStrategy == 30101) {
					// For the client preview, locally new contacts are looked up and appended as
					// "add" rows. Example: getNewLuid returns "12,15", giving two ids, and each
					// becomes a row with that contact's default number and display name. An
					// unchanged source returns "", which splits into one empty id that is skipped.
					String newluid = getNewLuid();
					String lsuids[] = newluid.split(",");
					if (lsuids != null && lsuids.length > 0) {
						ContactManager contactManager = new ContactManager(mContext);
						if (contactManager != null) {
							contactManager.initData();
						}
						for (int i = 0; i < lsuids.length; i++) {
							if (!TextUtils.isEmpty(lsuids[i])) {
								UserInfo info = new UserInfo();
								info.opt = "add";
								info.tel = contactManager.getDefaultTelById(lsuids[i]);
								info.name = contactManager.getDisplayNameById(lsuids[i]);
								mRecyclePreViewResult.AddUserInfo.add(info);
							}
						}
					}
				}



				// Each list and its header are shown only when it has rows, and a fresh adapter
				// wraps the result list itself.
				if(mRecyclePreViewResult.AddUserInfo.size() > 0)
				{
					ShowAddListView(true);
					
					UserListAdapter addAdapter = new UserListAdapter(mRecyclePreViewResult.AddUserInfo);
					mAddListView.setAdapter(addAdapter);
				}
				else
				{
					ShowAddListView(false);
				}

				if(mRecyclePreViewResult.DelUserInfo.size() > 0)
				{
					ShowDelListView(true);

					UserListAdapter addAdapter = new UserListAdapter(mRecyclePreViewResult.DelUserInfo);
					mDelListView.setAdapter(addAdapter);
				}
				else
				{
					ShowDelListView(false);
				}

				// The summary is set and the loading view hidden only after both lists are
				// settled.
				ShowNotice(mRecyclePreViewResult.AddUserInfo.size(), mRecyclePreViewResult.DelUserInfo.size());

				if(loading_layout != null)
				{
					loading_layout.setVisibility(View.GONE);
				}				
			}
			else if(msg.what == RECYCLE_FAILED_RESULT)
			{
				// Failure shows a fixed message from resources and hides the loading view. The
				// lists stay hidden from the earlier init message.
				if(mtvNotice != null)
				{
					String strTip = getString(R.string.zalrelor_recycle_preview_get_info_fail);
					
					mtvNotice.setText(strTip);
				}
				
				if(loading_layout != null)
				{
					loading_layout.setVisibility(View.GONE);
				}
			}
			else if(msg.what == RECYCLE_INIT_VIEW)
			{
				// mThread posts this first and the handler queue keeps posting order, so both
				// lists are hidden and the loading view is shown before any result arrives.
				ShowAddListView(false);
				ShowDelListView(false);
				if(loading_layout != null)
				{
					loading_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	};	

	/**
	 * Started once from onCreate; a Thread object cannot be started a second time.
	 */
	private Thread mThread = new Thread()
	{
		public void run()
		{
			super.run();

			Message RecyclePreViewMSG = new Message();
			RecyclePreViewMSG.what = RECYCLE_INIT_VIEW;
			mHandle.sendMessage(RecyclePreViewMSG);
			
			if(mRecyclePreViewLogic != null)
			{
				// onCreate only ever sets 30101 or 30102, so this branch turns any other value
				// into a failure reported through the listener.
				if (mStrategy != 30101 && mStrategy != 30102) {
					String strError = getString(R.string.zalrelor_recycle_preview_invaild_fail);
					mOnRecyclePreViewListener.OnFail(strError);
				}
				else if(!mRecyclePreViewLogic.SendRequestInfo(mStrategy))
				{
					// A rejected request posts the failure message directly rather than through
					// the listener, so mstrError is left unchanged.
					Message failedMSG = new Message();
					failedMSG.what = RECYCLE_FAILED_RESULT;
					mHandle.sendMessage(failedMSG);
				}
			}
			else
			{
				Log.error(Tag, "mRecyclePreViewLogic is null.");
			}
		}
	};

	OnClickListener mOnClickListener = new OnClickListener()
	{
		public void onClick(View view)
		{
			if(view.getId() == R.id.btn_find_back)
			{
				Log.debug(Tag, "btn_find_back is pressed down");
				
				// Opens the recovery screen with SINGLE_TOP and NEW_TASK flags, then applies a
				// left-slide transition after startActivity.
				Intent intent = new Intent(getApplicationContext(), ContactRecoveryActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				
				startActivity(intent);
				overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,R.anim.zalrelor_cc_push_left_out_new);
			}else if(view.getId() == R.id.zalrelor_common_title_left_img){
				
				mRecyclePreViewLogic.ClearListener();
				RecyclePreViewActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.zalrelor_sync_recycle_preview);

		zalrelor_sync_recycle_preview_after_sync= findViewById(R.id.zalrelor_sync_recycle_preview_after_sync_id);

		if(titleTextView != null)
		{
			String title =  getString(R.string.zalrelor_recycle_preview_result);
			titleTextView.setText(title);
		}
		
		loading_layout = findViewById(R.id.loading_layout_id);

		mDelListView = (ListView)this.findViewById(R.id.delete_listView);
		mAddListView = (ListView)this.findViewById(R.id.add_listView);

		mtvNotice = (TextView)this.findViewById(R.id.text_notice);
		if(mtvNotice != null)
		{
			String manage_title =  getString(R.string.zalrelor_recycle_preview_connecting);
			mtvNotice.setText(manage_title);
		}

		mbtnFindBack = (Button)this.findViewById(R.id.btn_find_back);
		if(mbtnFindBack != null && mOnClickListener != null)
		{
			mbtnFindBack.setOnClickListener(mOnClickListener);
		}
		
		// backView and titleTextView come from SyncBaseActivity. Both clicks go through
		// mOnClickListener, which branches on view id.
		if(backView != null){
			backView.setOnClickListener(mOnClickListener);	
		}
		
		
		// Without a "strategy" extra the client preview is used. With one, any value other than
		// RECYCLE_PRVIEW_CLIENT (1), such as 2 or an unexpected 5, maps to 30102.
		int nStrategy = RECYCLE_PRVIEW_CLIENT;
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null && bundle.containsKey("strategy"))
		{
			nStrategy = bundle.getInt("strategy", RECYCLE_PRVIEW_SERVER);
		}
		
		if(nStrategy == RECYCLE_PRVIEW_CLIENT)
		{
			mStrategy = 30101;
		}
		else
		{
			mStrategy = 30102;
		}

		mRecyclePreViewLogic = new RecyclePreViewLogic(mContext);
		if(mRecyclePreViewLogic != null)
		{
			// The worker starts only if the listener was accepted. Otherwise the loading state
			// never appears and the notice keeps its connecting text.
			if(mRecyclePreViewLogic.SetOnRecyclePreViewListener(mOnRecyclePreViewListener))
			{
				if(mThread != null)
				{
					mThread.start();
				}
				else
				{
					Log.error(Tag, "RecyclePreViewActivity onCreate can't start child thread.");
				}
			}
		}
		else
		{
			Log.error(Tag, "mRecyclePreViewLogic is null.");
		}		
	}


	protected void onDestroy()
	{
		super.onDestroy();
		// Removes the same listener instance that onCreate registered.
		mRecyclePreViewLogic.RemoveListener(mOnRecyclePreViewListener);
	}

	/**
	 * Returns true only when the notice text was set. Negative counts or a missing notice view
	 * return false and leave the text unchanged. Zero for both shows the no-change string;
	 * otherwise the counts are formatted in the order add, delete, so 3 adds and 1 delete pass 3
	 * then 1.
	 */
	final boolean ShowNotice(int nAddNum, int nDelNum)
	{
		boolean bRet = false;

		if(nAddNum < 0 || nDelNum < 0)
		{
			Log.debug(Tag, "ShowNotice params have errors. nDelNum:" + nDelNum + " nAddNum:" + nAddNum);
			return bRet;
		}

		if(mtvNotice == null)
		{
			Log.debug(Tag, "Notice controll is null and can't show notice.");
			return bRet;
		}	

		if(nDelNum == 0 && nAddNum == 0)
		{
			String tip =  getString(R.string.zalrelor_recycle_preview_noneed_sync);
			mtvNotice.setText(tip);
		}
		else
		{
			String tip =  getString(R.string.zalrelor_recycle_preview_sync_result, nAddNum, nDelNum);
			mtvNotice.setText(tip);
		}
		
		bRet = true;
		return bRet;		
	}

	/**
	 * Header and list change together; GONE removes both from the layout so the other section can
	 * take the space.
	 */
	final void ShowDelListView(boolean bVisible)
	{
		RelativeLayout mDelLayout = (RelativeLayout)this.findViewById(R.id.del_header); 
		if(mDelLayout != null)
		{
			if(bVisible)
			{
				mDelLayout.setVisibility(View.VISIBLE);				
			}
			else
			{
				mDelLayout.setVisibility(View.GONE);				
			}
		}
		
		if(mDelListView != null)
		{
			if(bVisible)
			{
				mDelListView.setVisibility(View.VISIBLE);
			}
			else
			{
				mDelListView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does for the add header and list what ShowDelListView does for the delete ones.
	 */
	final void ShowAddListView(boolean bVisible)
	{
		RelativeLayout mAddLayout = (RelativeLayout)this.findViewById(R.id.add_header); 
		if(mAddLayout != null)
		{
			if(bVisible)
			{
				mAddLayout.setVisibility(View.VISIBLE);				
			}
			else
			{
				mAddLayout.setVisibility(View.GONE);				
			}
		}
		
		if(mAddListView != null)
		{
			if(bVisible)
			{
				mAddListView.setVisibility(View.VISIBLE);
			}
			else
			{
				mAddListView.setVisibility(View.GONE);
			}
		}
	}
	

	/**
	 * Builds a comma-separated string of the contacts source's new item ids. It returns "" when
	 * isChanged reports no change or getNewItems returns null. A comma goes before each element
	 * once the buffer holds text, so ids a, b, c become "a,b,c".
	 */
	final String getNewLuid(){
		boolean bChanged = false;
		String sourceType = "contacts";
		DataChangeWraper wrap  = new DataChangeWraper();
		AndroidAppSyncSourceManager manager = AndroidAppSyncSourceManager.getInstance(
				this.getApplicationContext());
		AppSyncSource as = manager.getSource(sourceType);
		SyncSource s = as.getSyncSource();

		bChanged = wrap.isChanged(as , true);
		StringBuffer luidBuf = new StringBuffer();
		if(bChanged){
			Enumeration<String> se = wrap.getNewItems(s);
			if(se != null){
				while(se.hasMoreElements()){
					String eString = se.nextElement();
					if(!"".equals(luidBuf.toString())){
						luidBuf.append(",");
					}
					luidBuf = luidBuf.append(eString);	
				}
			}
		}
		return luidBuf.toString();
	}

	/**
	 * Stored as the row view's tag, so a recycled row reuses its looked-up text views instead of
	 * searching again.
	 */
	class ViewHolder
	{
		public TextView tvName;
		public TextView tvTelphone;
		public int      nColour;
	}

	class UserListAdapter extends BaseAdapter
	{
		/**
		 * Replaced by the constructor argument, so the adapter reads the same list the handler
		 * filled. A null argument makes getCount return 0.
		 */
		private ArrayList<UserInfo> mUserInfoList = new ArrayList<UserInfo>();

		public UserListAdapter(ArrayList<UserInfo> UserInfoList)
		{
			mUserInfoList = UserInfoList;
		}

		
		public int getCount()
		{
			return mUserInfoList != null ? mUserInfoList.size() : 0;
		}

		
		public Object getItem(int position)
		{
			return mUserInfoList != null ? mUserInfoList.get(position) : null;
		}

		
		public long getItemId(int position)
		{
			return position;
		}

		
		/**
		 * Inflates a row only when no recycled view is passed in, then fills it from the item at
		 * position.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if(convertView == null)
			{
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.zalrelor_sync_recycle_useradapter, null);
				holder.tvName = (TextView)convertView.findViewById(R.id.name_textview);
				holder.tvTelphone = (TextView)convertView.findViewById(R.id.telphone_textview);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			UserInfo childInfo = mUserInfoList.get(position);

			if(holder != null && holder.tvName != null)
			{
				if(childInfo.name != null)
				{
					holder.tvName.setText(childInfo.name);
				}				
			}
			if(holder != null && holder.tvTelphone != null)
			{
				if(childInfo.tel != null)
				{
					// Numbers of 14 or more characters are cut to their first 10 plus "...", so a
					// 15-character number shows as 13 characters.
					if(childInfo.tel.length() < 14)
					{
						holder.tvTelphone.setText(childInfo.tel);
					}
					else
					{
						String strComBell = childInfo.tel.substring(0, 10) + "...";
						holder.tvTelphone.setText(strComBell);
					}
				}
			}

			return convertView;
		}
	}
}
