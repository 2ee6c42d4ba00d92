/*
 * Builds a screen of four tappable rows for contact tidy-up tasks and sends each tap to another
 * screen by intent action. onCreate sets the layout. initView wires the back button and title and
 * finds the row container. initData then fills four parallel arrays, turns them into beans through
 * assembleItemViewData, and inflates one row per bean with addSyncItemView. Each bean carries a
 * key that the row's click listener matches against mSyncItemMapKeys to pick a target, so the keys
 * and the listener branches must stay in step.
 */
package com.zalrelor.android.sync.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.view.CustomCheckBox;
import com.zalrelor.android.sync.view.biz.SyncItemViewBean;
import com.zalrelor.android.sync.view.biz.SyncItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ContactNeatenActivity extends SyncBaseActivity {
	private static final String TAG = "ContactNeatenActivity";
	/**
	 * The four arrays below are parallel: index i in each describes the same row, and all are
	 * sized 4 in the constructor. Adding a row means growing every array and adding a listener
	 * branch.
	 */
	private String[] syncItemName;
	String[] mSyncItemMapKeys;
	private int[] syncItemIconResId;
	private String[] mSyncItemDefaultSummary;
	private List<SyncItemViewBean> mSyncItemViewBeans;
	private LayoutInflater mLayoutInflater;
	private LinearLayout zalrelor_contact_neaten_parent_layout;

	/**
	 * Allocates the arrays before onCreate runs. initData writes every slot, and
	 * assembleItemViewData reads each one by index.
	 */
	public ContactNeatenActivity() {
		syncItemName = new String[4];
		mSyncItemViewBeans = new ArrayList<SyncItemViewBean>();
		syncItemIconResId = new int[4];
		mSyncItemMapKeys = new String[4];
		mSyncItemDefaultSummary = new String[4];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.zalrelor_contact_neaten_layout);
		// initView must run first because addSyncItemView uses mLayoutInflater and the parent
		// layout that initView assigns.
		initView();
		initData();
	}

	private void initView(){
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView.setText(getString(R.string.zalrelor_contact_neaten));
		mLayoutInflater = LayoutInflater.from(getApplicationContext());
		zalrelor_contact_neaten_parent_layout = (LinearLayout)findViewById(R.id.zalrelor_contact_neaten_parent_layout);
	}
	
	private void initData(){
		// The click listener checks the inherited userId field, not this local.
		String userId = "";
		processUserAccount(userId);
		// -1 is stored for every row, and addSyncItemView hides the icon view for each row anyway.
		syncItemIconResId[0] = -1;
		syncItemIconResId[1] = -1;
		syncItemIconResId[2] = -1;
		syncItemIconResId[3] = -1;
		// These keys become each bean's item name and are what the click listener compares
		// against, so they must stay distinct.
		mSyncItemMapKeys[0] = "advanced_sync";
		mSyncItemMapKeys[1] = "trash";
		mSyncItemMapKeys[2] = "combine";
		mSyncItemMapKeys[3] = "cardcontacts";
		syncItemName[0] = getResources().getString(
				R.string.zalrelor_name_contacts_advanced_sync);
		syncItemName[1] = getResources().getString( 
				R.string.zalrelor_name_contacts_trash);
		syncItemName[2] = getResources().getString(
				R.string.zalrelor_name_contacts_combine); 
		syncItemName[3] = getResources().getString(
				R.string.zalrelor_name_cardcontacts);
		// Summaries start empty, and the summary view is hidden for every row.
		mSyncItemDefaultSummary[0] = "";
		mSyncItemDefaultSummary[1] = "";
		mSyncItemDefaultSummary[2] = "";
		mSyncItemDefaultSummary[3] = "";
		assembleItemViewData();
		// Rows are appended in bean order, so index 0 appears at the top and index 3 at the
		// bottom.
		for (int i = 0; i < mSyncItemViewBeans.size(); i++) {
			addSyncItemView(mSyncItemViewBeans.get(i));
		}
}
	/**
	 * Inflates one row and caches its child views in a holder. It hides the icon, checkbox and
	 * summary, so only the shown name remains, then appends the row to the container. A null bean
	 * adds nothing.
	 */
	private void addSyncItemView(SyncItemViewBean itemViewBean) {
		if (itemViewBean != null) {
			SyncItemViewHolder mSyncItemViewHolder = new SyncItemViewHolder();
			View mSyncItemView = mLayoutInflater
					.inflate(R.layout.zalrelor_sync_item_view_layout, null);
			mSyncItemViewHolder.itemSortParentView = mSyncItemView
					.findViewById(R.id.zalrelor_sync_item_sort_layout);
			mSyncItemViewHolder.itemSortTextView = ((TextView) mSyncItemView
					.findViewById(R.id.zalrelor_sync_item_sort_text));
			mSyncItemViewHolder.sysncItemDriverIv = ((ImageView) mSyncItemView
					.findViewById(R.id.zalrelor_coolsync_item_driver_line));
			mSyncItemViewHolder.syncItemIconIv = ((ImageView) mSyncItemView
					.findViewById(R.id.zalrelor_sync_item_icon_iv));
			mSyncItemViewHolder.syncItemNameTv = ((TextView) mSyncItemView
					.findViewById(R.id.zalrelor_sync_item_name_tv));
			mSyncItemViewHolder.syncItemSummaryTv = ((TextView) mSyncItemView
					.findViewById(R.id.zalrelor_sync_item_summary_tv));
			mSyncItemViewHolder.syncItemProgressBar = ((ProgressBar) mSyncItemView
					.findViewById(R.id.zalrelor_sync_item_progressbar));
			mSyncItemViewHolder.autoSyncEnableCb = ((CustomCheckBox) mSyncItemView
					.findViewById(R.id.zalrelor_sync_item_auto_on_off));
			mSyncItemViewHolder.syncItemIconIv.setVisibility(View.GONE);
			View prompt_layout = mSyncItemView
					.findViewById(R.id.zalrelor_sync_contact_prompt_layout);
			// The cast requires the prompt layout's parent to be a RelativeLayout. Its left margin
			// is set to 0 because the icon beside it is hidden.
			RelativeLayout.LayoutParams mRelativeLayoutParams = (RelativeLayout.LayoutParams) prompt_layout
					.getLayoutParams();
			mRelativeLayoutParams.leftMargin = 0;
			prompt_layout.setLayoutParams(mRelativeLayoutParams);
			// The internal key, not the display name, is what the listener receives.
			String syncItemName = itemViewBean.getSyncItemName();
			mSyncItemViewHolder.autoSyncEnableCb.setVisibility(View.GONE);
			mSyncItemViewHolder.syncItemNameTv.setText(itemViewBean
					.getSyncItemShownName());
			mSyncItemViewHolder.syncItemSummaryTv.setVisibility(View.GONE);
			setItemViewClickListener(mSyncItemView, syncItemName);
			zalrelor_contact_neaten_parent_layout.addView(mSyncItemView);
		}
	}
	/**
	 * itemName is a key from mSyncItemMapKeys. A key that matches none of the four branches makes
	 * the tap do nothing once the login check passes.
	 */
	private void setItemViewClickListener(View view,final String itemName){
		if(view!=null){
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// No target opens without a user id. A null or empty id calls login and stops
					// here.
					if(ContactNeatenActivity.this.userId==null||"".equals(ContactNeatenActivity.this.userId)){
						login();
						return;
					}
					// Only this branch adds extras, a sourceName of contacts and forceSync set to
					// true. Every branch uses the same flags and slide-left transition.
					if(mSyncItemMapKeys[0].equals(itemName)){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("sourceName",
								"contacts");
						bundle.putBoolean("forceSync", true);
					    intent.putExtras(bundle);
						intent.setAction("android.intent.action.zalrelor.firstsync");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,R.anim.zalrelor_cc_push_left_out_new);
					}else if(mSyncItemMapKeys[1].equals(itemName)){
						Intent intent = new Intent();
						intent.setAction("android.coolwin.view.action.contactrecycleactivity");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,R.anim.zalrelor_cc_push_left_out_new);
					}else if(mSyncItemMapKeys[2].equals(itemName)){
						Intent intent = new Intent();
						intent.setAction("android.coolwin.view.action.repeatedcontactcombine_activity");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,R.anim.zalrelor_cc_push_left_out_new);
					}else if(mSyncItemMapKeys[3].equals(itemName)){
						Intent intent = new Intent();
						intent.setAction("android.coolwin.view.action.synccardcontactactivity");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,R.anim.zalrelor_cc_push_left_out_new);
					}
				}
			});
		}
	}
	/**
	 * Copies index i of each parallel array into a new bean. The loop is bounded by the key
	 * array's length, so any shorter array would throw ArrayIndexOutOfBoundsException.
	 */
	private void assembleItemViewData() {
		for (int i = 0; i < mSyncItemMapKeys.length; i++) {
			SyncItemViewBean mSyncItemViewBean = new SyncItemViewBean();
			mSyncItemViewBean.setIconResId(syncItemIconResId[i]);
			mSyncItemViewBean
					.setSyncItemName(mSyncItemMapKeys[i]);
			mSyncItemViewBean.setSyncItemShownName(syncItemName[i]);
			mSyncItemViewBean.setItemDefualtSummary(mSyncItemDefaultSummary[i]);
			// Beans are appended, so a second call would add duplicate rows.
			mSyncItemViewBeans.add(mSyncItemViewBean);
		}

	}

}
