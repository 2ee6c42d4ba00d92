/*
 * Notes sync screen built on BaseSyncActivity, wiring the inherited sync controls and two extra
 * rows to one click handler. Starting a sync first passes through allowSyncDialog. The answer
 * comes back through onAllowSync, which starts or stops a "note" sync depending on the current
 * button label. The "note" callback is registered in onCreate and released in onDestroy. The other
 * SyncCallback methods leave the screen unchanged.
 */
package com.zalrelor.android.sync.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.coolwind.R;
import com.zalrelor.android.sync.view.interfaces.SyncCallback;

public class NoteSyncActivity extends BaseSyncActivity implements View.OnClickListener, SyncCallback{
	private RelativeLayout mRpcLayout;
	private RelativeLayout mCsnlayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base layout must be set before initBaseData and initView, because both rely on the
		// views it inflates.
		setBaseContentView(R.layout.sync_note_layout);
		super.initBaseData();
		registerCallback("note");
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterCallback("note");
	}
    @Override
    protected void initView(){
    	super.initView();
    	mRpcLayout        = (RelativeLayout)findViewById(R.id.snl_rpc_layout_id);
    	mCsnlayout        = (RelativeLayout)findViewById(R.id.snl_csc_layout_id);
    	
    	mSyncLayout.setOnClickListener(this);
    	mSyncText.setOnClickListener(this);
    	mRpcLayout.setOnClickListener(this);
    	mCsnlayout.setOnClickListener(this);
    	syncBack.setOnClickListener(this);
    	syncImage.setImageResource(R.drawable.cc_sync_icon_notepad);
    	syncToast.setText(getString(R.string.type_notes));
    	syncTitle.setText(getString(R.string.type_notes));
    }
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.sci_start_sync_id:
			// The dialog's answer arrives in onAllowSync, keyed by the NOTE_SYNC_ALLOW_FLAG
			// preference name.
			allowSyncDialog(this, "NOTE_SYNC_ALLOW_FLAG");
			break;
		case R.id.snl_rpc_layout_id:
			launchRecoverNoteView();
			break;
		case R.id.snl_csc_layout_id:
			launchServerPage();
			break;
		case R.id.common_title_left_img:
			finishActivity();
			break;
		}
	}
   private void launchRecoverNoteView(){
   }
   private void launchServerPage(){
	   super.launchServerPage("note");
   }
   @Override
   protected void finishActivity(){
	   super.finishActivity();
	   finish();
   }
   private void sync(boolean isforceSync, boolean isOn){
	   super.sync("note", isforceSync, isOn);
   }
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       if (keyCode == KeyEvent.KEYCODE_BACK) {
    	   // Back runs the finish cleanup, and the key event is still passed to the base class.
    	   finishActivity();
       }
       return super.onKeyDown(keyCode, event);
   }
   
@Override
public void onAllowSync(boolean flag) {
	if(flag){
		// When the button reads the cancel-sync text, a sync is running, so isOn is false and the
		// sync stops. Otherwise isOn is true and a forced sync starts.
		if(getString(R.string.cancel_sync).equals(mSyncText.getText())){
			sync(true,false);
		}else{
			sync(true,true);
		}
	}
}

@Override
public void onAllowRecove(boolean flag, int type) {
	
}

@Override
public void onAllowGuard(boolean flag) {
	
}

@Override
public void onContinueSync(boolean flag) {
	
}
}
