/*
 * Screen for backing up and restoring card contacts, built on BaseSyncActivity and registered for
 * "cardcontact" callbacks between onCreate and onDestroy. initBaseData reads the starting summary
 * from the controller's bean map, and initView shows it together with the recovery message for
 * type 6400. The start button calls the shared sync directly, and the recovery row opens
 * CardContactRecover's password dialog unless another source is synchronizing. CardContactRecover
 * reports back through RecoverCallback: onRecoverEnd refreshes the recovery text, and
 * needCheckPassword sets whether the next dialog asks for a password.
 */
package com.zalrelor.android.sync.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.recover.RecoverCallback;
import com.zalrelor.android.recover.RecoverDataManager;
import com.zalrelor.android.recover.view.CardContactRecover;
import com.zalrelor.android.sync.biz.HomeSyncBean;
import com.zalrelor.android.sync.view.biz.HomeSyncController;

import java.util.Map;

public class CardContactRecoveryActivity extends BaseSyncActivity implements View.OnClickListener, RecoverCallback {
	private RelativeLayout mRLayout ;
	private TextView mRevocerSumText;
	private Map<String, HomeSyncBean> beanMap;
    /**
     * Stays null when the bean map or its "cardcontact" entry is missing, and the summary text is
     * then set to null.
     */
    String mInitSummary;
	/**
	 * Starts true and is replaced by whatever the recover component reports through
	 * needCheckPassword.
	 */
	private boolean needCheckPassword = true;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set, since it reads only controller data and touches no views.
        initBaseData();
        setBaseContentView(R.layout.sync_utility_layout);
        registerCallback("cardcontact");
        initView();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterCallback("cardcontact");
	}
	
    @Override
    protected void initBaseData() {
    	super.initBaseData();
		beanMap = HomeSyncController.getInstance(mContext).getBeanMap();
		if(beanMap != null && beanMap.get("cardcontact") != null) {
			mInitSummary = beanMap.get("cardcontact").getSumary();
		}
    }

	protected void initView() {
		super.initView();
		syncTitle.setText(getString(R.string.type_cardcontacts));
		mRLayout = (RelativeLayout) findViewById(R.id.scal_cardcontact_layout_id);
		mRevocerSumText = (TextView)findViewById(R.id.scal_cardcontact_content_id);

		syncBack.setOnClickListener(this);
		mRLayout.setOnClickListener(this);
		mSyncText.setOnClickListener(this);
		syncImage.setImageResource(R.drawable.cc_sync_icon_contact_sim);
		syncToast.setText(getString(R.string.type_cardcontacts));
		// The combined backup-and-recover label is shown as the plain backup label on this screen.
		if( getString(R.string.card_backup_recover) .equals(mInitSummary)) {
			mInitSummary = getString(R.string.card_backup);
		}
		syncContentText.setText(mInitSummary);
        String msg = RecoverDataManager.getInstance(mContext).getShowRecoverMsg(6400);
        mRevocerSumText.setText(msg);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_title_left_img:
			finishActivity();
			break;
		case R.id.sci_start_sync_id:
			// Unlike the other sync screens this one asks for no confirmation; check is false only
			// while the button shows the cancel-backup label.
			if (getString(R.string.cancel_backup).equals(mSyncText.getText())) {
				sync(true, false);
			} else {
				sync(true, true);
			}
			break;
		case R.id.scal_cardcontact_layout_id:
			launchCardContactRecoverView();
			break;
		default:
			break;
		}
	}

	private void sync(boolean isSyncOrCancelSync, boolean check){
		super.sync("cardcontact", isSyncOrCancelSync, check);
	}
	
    private void launchCardContactRecoverView() {
        CardContactRecover card = CardContactRecover.getInstance(this);
        // An empty name means no source is synchronizing; any other name blocks recovery and is
        // shown in the toast.
        String sourceName = HomeSyncController.getInstance(mContext).getSynchronizingSourceName();
        if( ! "".equals(sourceName)){
            HomeSyncController.getInstance(mContext).getAndroidDisplayManager().showToast(getString(R.string.is_synchronizing)
                    +sourceName+getString(R.string.pleasse_wait));
        }else{
            // The type must match the 6400 used when building the recovery text, so the dialog and
            // the summary refer to the same data.
            card.setRecoverType(6400);
            card.seHomeSyncController(HomeSyncController.getInstance(mContext));
            card.showPasswordDialog(this, needCheckPassword);
        }
    }

	protected void refreshSummary(){
		String msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(6400);
		// The same label swap as in initView, here applied to the recovery message after a
		// recovery ends.
		if(getString(R.string.card_backup_recover).equals(msg)) {
			msg = getString(R.string.card_backup);
		}
		mRevocerSumText.setText(msg);
	}

	@Override
	public void onRecoverEnd() {
		refreshSummary();
	}

	@Override
	public void needCheckPassword(boolean needCheck) {
		this.needCheckPassword = needCheck;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void finishActivity() {
		// The recover instance was obtained with this activity, so it is disposed before the
		// activity finishes.
		CardContactRecover.disposInstance();
		finish();
		super.finishActivity();
	}
}
