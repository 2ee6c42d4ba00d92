/*
 * Runs an SMS restore from a remote server as a chain of dialogs and background steps, all
 * coordinated through messageHandler. showPasswordDialog can first verify a password, then posts a
 * message chosen by recoverType. For a whole-server restore (4001), the handler shows a progress
 * dialog and starts a thread that asks CoolwinGetServerNumber how many messages the server holds,
 * and a positive answer opens the count dialog. Confirming that dialog runs beginRecoverSms, which
 * swaps the "sms" source's listener, sync mode and filter and then asks homeSyncController to
 * start. Success, failure and cancel messages (305, 309, 308) close the dialogs, store a status
 * string, restore the source through resetSyncListener and call the callback. Later handler cases
 * read fields set by earlier steps, so the steps must run in this order.
 */
package com.zalrelor.android.recover.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.recover.CoolwinGetServerNumber;
import com.zalrelor.android.recover.RecoverCallback;
import com.zalrelor.android.recover.RecoverDataManager;
import com.zalrelor.android.recover.RecoverUIController;
import com.zalrelor.android.recover.RecoverUiInteface;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.gallavio.android.App;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SyncFilter;
import com.gallavio.sync.SyncListener;
import com.gallavio.syncml.protocol.RecoverFilter;

import java.util.Date;

public class SmsRecover extends BaseRecover{
	
	/**
	 * Lazily created shared instance, cleared again by disposInstance.
	 */
	private static SmsRecover instance = null;
    private Dialog cancelSms;
	private EditText inuptNumber;
	private ProgressBar recoverProgressBar;
	private TextView recoverTipView;
	/**
	 * Set to 1 when the count dialog is shown and to 2 once the dialog switches to its progress
	 * state in case 302.
	 */
	private int cancelbuttonStatus = 1;
	private AlertDialog smsDlg;
	private Context mContext;
	
	private HomeSyncController homeSyncController;
	
	private AppSyncSource appSyncSource=null;
	/**
	 * Number of messages actually requested: the smaller of the typed count and the server count.
	 * It appears in the progress text and is passed to setUvValue.
	 */
	long reallyRecoverSmsNumber = 0;
	private ProgressDialog passwordProgress;
	/**
	 * The listener and sync mode the sms source had before beginRecoverSms replaced them.
	 * resetSyncListener puts them back, and 200 is the mode it restores if nothing was saved.
	 */
	private SyncListener oldSyncListener = null;
	private int oldSyncMode = 200;
	/**
	 * Set by showPasswordDialog; cases 305, 308 and 309 call onRecoverEnd on it, so
	 * showPasswordDialog must run before any of those messages arrive.
	 */
	private RecoverCallback mCallback = null;
	
	public SmsRecover(Context context){
		super(context);
		mContext= context;
	}
	
	/**
	 * The first caller's context is kept; later calls return that same object whatever context
	 * they pass, until disposInstance clears it.
	 */
	public static SmsRecover getInstance(Context context){
		if(instance == null){
			instance = new SmsRecover(context);
		}
		return instance;
	}
	
	public static void disposInstance(){
		instance = null;
	}
	
	public void setRecoverType(int type){
		recoverType = type;
	}
	
	public int getRecoverType(){
		return recoverType;
	}
	
	public void seHomeSyncController(HomeSyncController homeSync){
		homeSyncController = homeSync;
	}
	
	public HomeSyncController getHomeSyncController() {
		return homeSyncController;
	}

	
	/**
	 * Both branches dispatch the same way: 4001 posts 3002 (fetch the server count), 4002 posts
	 * 2003 (contact picker), and 4003, 4004 and 4005 post their own codes, which open the
	 * by-number, by-date and by-folder flows. Any other type posts nothing. With needCheckPassword
	 * set, that dispatch only happens after the base-class password dialog reports success.
	 */
	public  void showPasswordDialog(RecoverCallback callback,boolean needCheckPassword){
		mCallback = callback;
		if(needCheckPassword){
			super.showPasswordDialog(mContext, new RecoverUiInteface() {
				
				@Override
				public void onPasswordOk() {
					// After a correct password, the callback is told no further check is needed
					// before the dispatch runs.
					mCallback.needCheckPassword(false);
					if(recoverType == 4001 ){
						// Empty filter data is passed to the shared CoolwinGetServerNumber before
						// the whole-server path starts.
						CoolwinGetServerNumber.getInstance(mContext).setFilterData("", "");
						Message msg = messageHandler.obtainMessage();
						msg.what = 3002;
						msg.sendToTarget();
					}else if(recoverType == 4002){
					    Message msg = messageHandler.obtainMessage();
						msg.what = 2003;
						msg.sendToTarget();
					}else if(recoverType == 4003){
						Message msg=messageHandler.obtainMessage();
						msg.what=4003;
						msg.sendToTarget();
					}else if(recoverType == 4004){
						Message msg=messageHandler.obtainMessage();
						msg.what=4004;
						msg.sendToTarget();
					}else if(recoverType == 4005){
						Message msg=messageHandler.obtainMessage();
						msg.what=4005;
						msg.sendToTarget();
					}
				}
				
				@Override
				public void onPasswordError() {
					// A wrong password leaves the check required and shows the 3001 toast;
					// cancelling only keeps the check required.
					mCallback.needCheckPassword(true);
					Message msg = messageHandler.obtainMessage();
					msg.what = 3001;
					msg.sendToTarget();
					
				}
				
				@Override
				public void onPasswordCancel() {
					mCallback.needCheckPassword(true);
				}
			} );
		}else{
			if(recoverType == 4001 ){
				CoolwinGetServerNumber.getInstance(mContext).setFilterData("", "");
			    Message msg = messageHandler.obtainMessage();
				msg.what = 3002;	
				msg.sendToTarget();
		    }else if(recoverType == 4002){
			     Message msg = messageHandler.obtainMessage();
        		 msg.what = 2003;	
        		 msg.sendToTarget();
		    }else if(recoverType == 4003){
        		 Message msg=messageHandler.obtainMessage();
        		 msg.what=4003;
        		 msg.sendToTarget();
		    }else if(recoverType == 4004){
        		 Message msg=messageHandler.obtainMessage();
        		 msg.what=4004;
        		 msg.sendToTarget();
		    }else if(recoverType == 4005){
        		 Message msg=messageHandler.obtainMessage();
        		 msg.what=4005;
        		 msg.sendToTarget();
		    }
		}
	}
	
	
	   /**
	    * The picker's result goes to the host Activity's onActivityResult with request code 0, not
	    * to this class. mContext must be an Activity, or the cast fails.
	    */
	   public void selectContacts(){
	    	try{
		 		  Intent contactintent = new Intent ("com.zenlalio.android.contacts.action.SELECTSINGLECONTACTS");
		 		  ((Activity) mContext).startActivityForResult(contactintent, 0);
		 		}catch(ActivityNotFoundException e){
		 			((Activity) mContext).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mContext, mContext.getString(R.string.no_support_share), Toast.LENGTH_SHORT).show();
						}
					});
		 		}
	    }
	   
	   /**
	    * Builds the count dialog for a server holding number messages. The positive button hides
	    * the keyboard and calls beginRecoverSms with the same number. The negative button cancels
	    * the sms job and posts 306 to close the dialogs.
	    */
	   public void showRecoverSmsDialog(long number)
	   {
		   View confirmPasswordView = LayoutInflater.from(mContext).inflate(R.layout.sync_recover_tip, null);
		   Activity parentContext = (Activity) mContext;
			// Climbs to the top-level Activity so the dialog is built on the outermost window when
			// mContext is a child activity.
			while (parentContext.getParent() !=null){
				parentContext = parentContext.getParent();
			}
		   try{
		   smsDlg = new android.app.AlertDialog.Builder(parentContext,AlertDialog.THEME_HOLO_LIGHT).setTitle(mContext.getString(R.string.recoversms)).setView(confirmPasswordView)
					.setPositiveButton(mContext.getString(R.string.ensure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(inuptNumber.getWindowToken(), 0);
							beginRecoverSms(number);
						}
						})
					.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							homeSyncController.onSingleCancel("sms");
							
							Message msg = messageHandler.obtainMessage();
				      		msg.what = 306;
				      		msg.sendToTarget();
						}
					
					})   
				    .create();
		   }catch(Throwable e){
			   smsDlg = new android.app.AlertDialog.Builder(parentContext).setTitle(mContext.getString(R.string.recoversms)).setView(confirmPasswordView)
			    .setPositiveButton(mContext.getString(R.string.ensure), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(inuptNumber.getWindowToken(), 0);
			    beginRecoverSms(number);
			   }
			  })
			  .setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			  public void onClick(DialogInterface dialog, int whichButton) {
			   homeSyncController.onSingleCancel("sms");

			   Message msg = messageHandler.obtainMessage();
			      msg.what = 306;
			      msg.sendToTarget();
			  }
			 
			 })   
			    .create();   
			    
		   }
			// These views are looked up after create(); the positive handler reads inuptNumber
			// later, when it is clicked, so it is set by then.
			inuptNumber =  (EditText)confirmPasswordView.findViewById(R.id.inpunumberedit);
			recoverProgressBar = (ProgressBar)confirmPasswordView.findViewById(R.id.contactProgressBar);
			recoverTipView = (TextView)confirmPasswordView.findViewById(R.id.contactTip);
			
			recoverProgressBar.setVisibility(View.GONE);
			// Back or other cancellation clicks the negative button, so it runs the same cancel
			// and dismiss path.
			smsDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					smsDlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				}
			});
			// The prefilled count is the server count capped at DEFAULT_RECOVER_NUMBER, while the
			// tip still reports the full server count. For example, with 40 messages on the server
			// and a cap above 40, the tip says 40 and the field holds 40.
			long smsCount = number;
			if(number > DEFAULT_RECOVER_NUMBER){
				smsCount = DEFAULT_RECOVER_NUMBER;
			}
			recoverTipView.setText(mContext.getString(R.string.tag_coolwinserver_have)+number+
					mContext.getString(R.string.tag_sms_default_number)+smsCount+mContext.getString(R.string.tag_input_down_number));
			inuptNumber.setText(""+smsCount);
			inuptNumber.setVisibility(View.VISIBLE);
			inuptNumber.requestFocus();
			inuptNumber.setHint(mContext.getString(R.string.input_down_count));
			// Places the cursor after the prefilled digits.
			Selection.setSelection(inuptNumber.getText(),inuptNumber.getText().length());
            // getButton can return null before the dialog is shown, so each relabel is guarded.
            if(smsDlg.getButton(AlertDialog.BUTTON_POSITIVE) != null){
            	smsDlg.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.ensure);
			}
			if(smsDlg.getButton(AlertDialog.BUTTON_NEGATIVE) != null){						
				smsDlg.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.cancel);
			}
			smsDlg.setCanceledOnTouchOutside(false);
			popUpDialog(smsDlg);
			cancelbuttonStatus = 1;
	   }
		
	   /**
	    * A second dialog on the same layout, with the count field and progress bar hidden, asks
	    * whether to stop the restore. Confirming cancels the sms job and posts 306, which
	    * dismisses both dialogs. Declining posts 307, which shows smsDlg again and hides this one.
	    */
	   public void showCancelRecoverSms() {
		   View recoverView = LayoutInflater.from(mContext).inflate(R.layout.sync_recover_tip, null);
		    TextView smsrecoverTipView = (TextView)recoverView.findViewById(R.id.contactTip);
		    ProgressBar  smsrecoverProgressBar  =  (ProgressBar)recoverView.findViewById(R.id.contactProgressBar);
		    EditText smsinuptNumber =  (EditText)recoverView.findViewById(R.id.inpunumberedit);
		    smsinuptNumber.setVisibility(View.GONE);
		    smsrecoverProgressBar.setVisibility(View.GONE);
			try{
			    cancelSms = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT).setTitle(mContext.getString(R.string.cancelrecovertip)).setView(recoverView)
				.setPositiveButton(mContext.getString(R.string.ensure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						homeSyncController.onSingleCancel("sms");
						
						Message msg = messageHandler.obtainMessage();
			      		msg.what = 306;
			      		msg.sendToTarget();
					return ;
					}
				})
				.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						
						Message msg = messageHandler.obtainMessage();
			    		msg.what = 307;
			    		msg.sendToTarget();
					}
				
				})   
			   .create();
			}catch(Throwable e){
				cancelSms = new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.cancelrecovertip)).setView(recoverView)
					.setPositiveButton(mContext.getString(R.string.ensure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							homeSyncController.onSingleCancel("sms");
							
							Message msg = messageHandler.obtainMessage();
				      		msg.what = 306;
				      		msg.sendToTarget();
						return ;
						}
					})
					.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							
							Message msg = messageHandler.obtainMessage();
				    		msg.what = 307;
				    		msg.sendToTarget();
						}
					
					})   
				   .create();
			}
			smsrecoverTipView.setText(mContext.getString(R.string.cancelrecoversms));
			smsrecoverProgressBar.setVisibility(View.GONE);
			smsinuptNumber.setVisibility(View.GONE);
			popUpDialog((AlertDialog)cancelSms);
			// The cancel listener is attached after popUpDialog; back then acts like the decline
			// button.
			cancelSms.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					((AlertDialog) cancelSms).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				}
			});

		}

	   /**
	    * Turns the typed count into a running restore. It first saves and replaces the sms
	    * source's listener and sets sync mode 205, and only then checks the limit. Every path that
	    * does not start a restore must therefore call resetSyncListener.
	    */
	   private void beginRecoverSms(long number){
		   
		   String count = inuptNumber.getText().toString();
			// Empty input falls back to a count of 100; any other text is parsed as it stands.
			if(count == null || count.equals("")){
				count = "100";
			}
			super.setPvValue(mContext, recoverType, Integer.valueOf(count));
		    appSyncSource =  App.getInstance().getAppInitializer(mContext).getAppSyncSourceManager().getSource("sms");
		    // The new controller is given messageHandler and recover type 3, so progress and
		    // result messages reach the cases below.
		    RecoverUIController listener = new RecoverUIController(customization,localization,appSyncSourceManager,controller,appSyncSource);
		    // The current listener is saved before it is replaced, so resetSyncListener can
		    // reinstall it.
		    oldSyncListener = appSyncSource.getSyncSource().getListener();
			listener.setHandle(messageHandler);
			listener.setRecoverType(3);
			appSyncSource.getSyncSource().setListener(listener);
			oldSyncMode = appSyncSource.getConfig().getSyncMode();
			appSyncSource.getConfig().setSyncMode(205);
			// Example: typing 500 with 300 on the server requests 300; typing 200 with 300 on the
			// server requests 200.
			if(Long.parseLong(count) > number){
		    	reallyRecoverSmsNumber = number;
		    }else{
		    	reallyRecoverSmsNumber = Long.parseLong(count);
		    }
		    
		    // Above DEFAULT_RECOVER_MAX_NUMBER a toast is shown, the source is restored and no
		    // recovery starts.
		    if(reallyRecoverSmsNumber > DEFAULT_RECOVER_MAX_NUMBER){
		    	resetSyncListener();
		    	((Activity)mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(mContext, mContext.getString(R.string.recover_max_number_tip), Toast.LENGTH_LONG).show();
					}
				});
		    }else{
				appSyncSource.getSyncSource().getConfig().setRecoverCount(reallyRecoverSmsNumber);
				CoolwinGetServerNumber sms = CoolwinGetServerNumber.getInstance(mContext);
				// The filter string stored for this recoverType is wrapped with the "text/sms-xml"
				// type. A whole-server restore (4001) uses no filter; every other type installs it
				// on the source.
				String filterData = sms.getRecoverFilter(recoverType);
				RecoverFilter filter = new RecoverFilter(filterData, "text/sms-xml");
				SyncFilter syncFilter = new SyncFilter();
				if(recoverType == 4001){
					appSyncSource.getSyncSource().setFilter(null);
				}else{
					syncFilter.setRecoverFilter(filter);
					appSyncSource.getSyncSource().setFilter(syncFilter);
				}
				// 302 switches the dialog to its progress view. It is queued before the start
				// request, so the handler runs it afterwards on its own looper.
				Message msg = messageHandler.obtainMessage();
			    msg.what = 302;
			    msg.sendToTarget();
			    // If the controller refuses to start, the source is restored and 309 is posted
			    // with no "shedule" data, so case 309 records a failure.
			    if(homeSyncController.onSingleRecovery("sms") == false){
				   resetSyncListener();
			    	Message netError = messageHandler.obtainMessage();
			    	netError.what = 309;
			    	netError.sendToTarget();
			    }
		    }
			
	   }
	   
	   public void resetSyncListener(){
			// restore the sms source's listener, sync mode and filter
			if(appSyncSource != null){
				SyncListener syncListener = appSyncSource.getSyncSource().getListener();
				if(oldSyncListener != null && syncListener != null){
					appSyncSource.getSyncSource().setListener(oldSyncListener);
					oldSyncListener = null;
				}
				appSyncSource.getConfig().setSyncMode(oldSyncMode);
				appSyncSource.getSyncSource().setFilter(null);
			}
		}
	   
	   /**
	    * Runs on a worker thread so the server count query does not block the UI. The result is
	    * posted as 3003 with the count under the "number" key, and the handler handles it on its
	    * own thread.
	    */
	   private class getserverNumberRunable implements Runnable{
			
			/**
			 * Overwritten by setRecoverType before the thread starts (case 3002).
			 */
			public int recoverType =  4001;
			
			public void setRecoverType(int type){
				recoverType = type;
			}
			@Override
			public void run() {
				CoolwinGetServerNumber calllog = CoolwinGetServerNumber.getInstance(mContext);
				long number = calllog.getServerNumber(mContext, "sms", recoverType);
                Message msg = messageHandler.obtainMessage();
                msg.what = 3003;
                Bundle bundle = new Bundle();
                bundle.putLong("number", number);
                msg.setData(bundle);
				msg.sendToTarget();
			}
		}
	   
    /**
     * Created in a field initializer with no explicit Looper, so it binds to the looper of the
     * thread that constructs this object. All dialog and view work below relies on that thread
     * being the UI thread.
     */
    public Handler messageHandler = new Handler(){
    	@Override
    	public void handleMessage( final Message msg){
    		switch(msg.what){
	   case 302:
	   {
		   // Progress state: the count field and confirm button disappear and the progress bar
		   // shows. smsDlg is used without a null check because 302 is only posted from the count
		   // dialog's confirm path.
		   inuptNumber.setVisibility(View.GONE);
			recoverTipView.setText(mContext.getString(R.string.tag_recover_from_coolwin)+reallyRecoverSmsNumber+mContext.getString(R.string.tag_sms_recovering));
			recoverProgressBar.setVisibility(View.VISIBLE);
			if(smsDlg.getButton(AlertDialog.BUTTON_POSITIVE) != null){
        		smsDlg.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
    		}
			recoverTipView.invalidate();
		   //set cancel button status 
			cancelbuttonStatus = 2;
	   }
	   break;
	  
	  case  303:
	  {
		  // hide() rather than dismiss() keeps smsDlg alive, so case 307 can show it again if the
		  // user declines to cancel.
		  if(smsDlg != null){
				smsDlg.hide(); 
		   }
		  showCancelRecoverSms();
	  }
	  break;
		      case 304:
			  {
			  	  // Same progress state as 302. Button -2 is DialogInterface.BUTTON_NEGATIVE, and
			  	  // shedule is empty, so the text matches 302's.
			  	  inuptNumber.setVisibility(View.GONE);
					//set title
					smsDlg.setTitle(mContext.getString(R.string.recoversms));
					if(smsDlg.getButton(-2) != null){
						smsDlg.getButton(-2).setText(R.string.cancel);
					}
					
					if(smsDlg.getButton(AlertDialog.BUTTON_POSITIVE) != null){
						smsDlg.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
					}
					recoverProgressBar.setVisibility(View.VISIBLE);
					String shedule = "";
					recoverTipView.setText(mContext.getString(R.string.tag_recover_from_coolwin)+reallyRecoverSmsNumber+mContext.getString(R.string.tag_sms_recovering)+shedule);
			  }
			  break;
			  
			  case 305:
			  {
				// Success: both dialogs close and the status is stored as "0-", the current time
				// in milliseconds, "-", and the "shedule" string from the message. The source is
				// restored and the callback is told the restore ended.
				if(smsDlg != null){
				smsDlg.dismiss();
				}
				if(cancelSms != null){
					cancelSms.dismiss();
				}
				Toast.makeText(mContext, mContext.getString(R.string.recoversuccess), Toast.LENGTH_SHORT).show();
				Bundle shedulebundle = msg.getData();
				String shedulestr = shedulebundle.getString("shedule");
				RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType, "0-"+(new Date().getTime()+"-"+shedulestr));
				resetSyncListener();
				mCallback.onRecoverEnd();
				setUvValue(reallyRecoverSmsNumber,0,mContext,recoverType);
	  	  }
	      break;
		         
	case 309:
		      {
		    	  // Failure. Each dialog is dismissed only while showing and while the top-level
		    	  // activity is not finishing, so a window being torn down is not touched.
		    	  if(smsDlg != null && smsDlg.isShowing()){
		    		  Activity parentContext = (Activity) mContext;
		  			while (parentContext.getParent() !=null){
		  				parentContext = parentContext.getParent();
		  			}
		    		  if (parentContext != null && !parentContext.isFinishing()) {
		    			  smsDlg.dismiss();
		    		  }
		    	  }
		    	  if(cancelSms != null && cancelSms.isShowing()){
		    		  Activity parentContext = (Activity) mContext;
		  			while (parentContext.getParent() !=null){
		  				parentContext = parentContext.getParent();
		  			}
		    		  if (parentContext != null && !parentContext.isFinishing()) {
		    			  cancelSms.dismiss();
		    		  }
		    	  }
		    	    Bundle sms_bundle = msg.getData();
					String sms_shedule = sms_bundle.getString("shedule");
					// No "shedule" data is recorded as "1-" plus the time. Data that
					// isInsertDataFinsh accepts is recorded and reported as a success ("0-"). Any
					// other data is recorded as "1-" with the shedule appended. In every case the
					// source is restored and the callback runs.
					if(TextUtils.isEmpty(sms_shedule)){
						RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType, "1-"+(new Date().getTime()));
						Toast.makeText(mContext, mContext.getString(R.string.recoverfailed), Toast.LENGTH_SHORT).show();
					}else if(isInsertDataFinsh(sms_shedule)){
						RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType, "0-"+(new Date().getTime()+"-"+sms_shedule));
						Toast.makeText(mContext, mContext.getString(R.string.recoversuccess), Toast.LENGTH_SHORT).show();
						setUvValue(reallyRecoverSmsNumber,0,mContext,recoverType);
					}else{
						RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType, "1-"+(new Date().getTime()+"-"+sms_shedule));
						Toast.makeText(mContext, mContext.getString(R.string.recoverfailed), Toast.LENGTH_SHORT).show();
					}
					resetSyncListener();
					mCallback.onRecoverEnd();
		      }
			   break;
	  
		        case 308:
		       {
		    	   // Cancellation finished: the dialogs close the same guarded way and status "2-"
		    	   // plus the time is stored. The source is restored and the callback runs.
		    	   if(smsDlg != null && smsDlg.isShowing()){
		    		   Activity parentContext = (Activity) mContext;
		   			while (parentContext.getParent() !=null){
		   				parentContext = parentContext.getParent();
		   			}
		    		   if (parentContext != null && !parentContext.isFinishing()) {
		    			   smsDlg.dismiss();
		    		   }
		    	   }
		    	   if(cancelSms != null && cancelSms.isShowing()){
		    		   Activity parentContext = (Activity) mContext;
		   			while (parentContext.getParent() !=null){
		   				parentContext = parentContext.getParent();
		   			}
		    		   if (parentContext != null && !parentContext.isFinishing()) {
		    			   cancelSms.dismiss();
		    		   }
		    	   }
		    	   Toast.makeText(mContext, mContext.getString(R.string.canceledsms), Toast.LENGTH_SHORT).show();
				   RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType, "2-"+(new Date().getTime()));
				   resetSyncListener();
				   mCallback.onRecoverEnd();
		       }
		           break;
		        case 307:
				{
					// The user declined to cancel, so the count or progress dialog comes back and
					// the confirm-cancel dialog is hidden.
					if(smsDlg != null){
						smsDlg.show(); 
					}
					if(cancelSms != null){
						cancelSms.hide();
					}
				}
				break;
			
		        case 306:
		        {
		        	// Only closes the dialogs; source restoration and the callback are left to
		        	// 305, 308 or 309.
		        	if(smsDlg != null && smsDlg.isShowing()){
		        		Activity parentContext = (Activity) mContext;
		    			while (parentContext.getParent() !=null){
		    				parentContext = parentContext.getParent();
		    			}
		        		if (parentContext != null && !parentContext.isFinishing()) {
		        			smsDlg.dismiss();
		        		}
		        	}
		        	if(cancelSms != null && cancelSms.isShowing()){
		        		Activity parentContext = (Activity) mContext;
		    			while (parentContext.getParent() !=null){
		    				parentContext = parentContext.getParent();
		    			}
		        		if (parentContext != null && !parentContext.isFinishing()) {
		        			cancelSms.dismiss();
		        		}
		        	}
		        }
		        break;
		   case 3002:
		   {
			   // A bundle may override recoverType, but only with 4100, 4101 or 4102. Messages
			   // from showPasswordDialog carry no data, so getInt gives 0 and the type stays
			   // unchanged.
			   Bundle bundle = msg.getData();
			   int type = bundle.getInt("recover_type");
			   if(type == 4100 ||
					   type == 4101 || 
					   type == 4102 ){
				   recoverType = type;
			   }
			    	// The themed ProgressDialog is tried only on API 11 and above, with a plain
			    	// one as the fallback.
			    	if (Build.VERSION.SDK_INT >= 11) {
						try {
							passwordProgress = new ProgressDialog(mContext,ProgressDialog.THEME_HOLO_LIGHT);	
						} catch (Throwable e) {
							passwordProgress = new ProgressDialog(mContext);
						} 
					} else {
						passwordProgress = new ProgressDialog(mContext);
					}
			    	passwordProgress.setMessage(mContext.getString(R.string.gettingdata));
			    	passwordProgress.show();
			    	// The worker thread receives the recoverType in effect at this moment,
			    	// including any override above.
			    	getserverNumberRunable thread = new getserverNumberRunable();
			    	thread.setRecoverType(recoverType);
			    	new Thread(thread).start(); 
		   }
		   break;
		   case 3003:
		   {
			   // A positive count opens the count dialog, zero means the server has no messages,
			   // and a negative value is treated as a failed query.
			   if(passwordProgress != null && passwordProgress.isShowing()){
				   passwordProgress.dismiss();
			   }
			   Bundle bundle = msg.getData();
			   long number = bundle.getLong("number");
			   if(number > 0){		   
			    	 showRecoverSmsDialog(number);
			    } else if (number == 0){
			    	Toast.makeText(mContext, mContext.getString(R.string.servernodata), Toast.LENGTH_SHORT).show();
			    } else {
			    	// wrong number
			    	Toast.makeText(mContext, mContext.getString(R.string.getrecovernumbererror), Toast.LENGTH_SHORT).show();
			    }
		   }
		   break;
		   case 3001:
		   {
			   Toast.makeText(mContext, mContext.getString(R.string.server_password_error_failed), Toast.LENGTH_SHORT).show();
		   }
		   break;
		   case 2003:
		   {
			   selectContacts();
		   }
		   break;
		   // The 4003, 4004 and 4005 cases each create a new helper on the same context to run its
		   // own restore flow.
		   case 4003:
		   {
			   SmsRecoverByNumber recover = new SmsRecoverByNumber(mContext);
			   recover.showRecoverByTel();
		   }
		   break;
		   case 4004:
		   {
			   SmsRecoverByDate recover = new SmsRecoverByDate(mContext);
			   recover.choiceTime(mContext);
		   }
		   break;
		   case 4005:
		   {
			   SmsRecoverByFolder recoverByFolder = new SmsRecoverByFolder(mContext);
			   recoverByFolder.popRecoverFolder(mContext);
		   }
		   break;
		   default:
			   break;
		}
    }
	};
}
