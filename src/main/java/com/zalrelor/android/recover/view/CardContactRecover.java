/*
 * Drives the on-screen flow for restoring card contacts: an optional password check, a progress
 * dialog, a cancel confirmation, and recording of the outcome. Work moves through messageHandler
 * as numbered messages, so a password result posts 6007, which builds the progress dialog and
 * starts the "cardcontact" restore through homeSyncController. While it runs, sync source 3 gets a
 * RecoverUIController that is handed messageHandler, and its previous listener and sync mode are
 * saved in fields. The end messages 605, 608 and 609 close the dialogs, save a status string
 * through RecoverDataManager, put back the saved listener and mode, and call
 * mCallback.onRecoverEnd().
 */
package com.zalrelor.android.recover.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.recover.RecoverCallback;
import com.zalrelor.android.recover.RecoverDataManager;
import com.zalrelor.android.recover.RecoverUIController;
import com.zalrelor.android.recover.RecoverUiInteface;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.gallavio.android.App;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SyncListener;

public class CardContactRecover extends BaseRecover {
	/**
	 * Shared instance returned by getInstance; it keeps the Context it was first built with until
	 * disposInstance clears it.
	 */
	private static CardContactRecover instance = null;
	private Context mContext;
	private AlertDialog smsDlg;
	private Dialog cancelSms;
	private ProgressBar recoverProgressBar;
	private EditText inuptNumber;
	private TextView recoverTipView;
	private HomeSyncController homeSyncController;
	private int cancelbuttonStatus = 1;
	private AppSyncSource appSyncSource = null;
	long reallyRecoverSmsNumber = 0;
	/**
	 * Listener the sync source had before a restore replaced it; resetSyncListener puts it back
	 * and nulls this field, so a second reset does not reinstall it.
	 */
	private SyncListener oldSyncListener = null;
	/**
	 * Sync mode to put back afterwards; it holds 200 until a restore records the source's own
	 * mode.
	 */
	private int oldSyncMode = 200;
	
	/**
	 * Receives needCheckPassword and onRecoverEnd. It is set only by showPasswordDialog, so that
	 * method has to run before a restore can end through messages 605, 608 or 609.
	 */
	private RecoverCallback mCallback = null;
	
	public CardContactRecover(Context context) {
		super(context);
		mContext = context;

	}
	
	/**
	 * Builds the instance on the first call only; later calls ignore their context argument, so a
	 * caller with a new Activity must call disposInstance first.
	 */
	public static CardContactRecover getInstance(Context context) {
		if (instance == null) {
			instance =  new CardContactRecover(context);
		}
		
		return instance;
	}
	
	public static void disposInstance() {
		instance = null;
	}
	
	public void setRecoverType(int this_type) {
		recoverType = this_type;
	}
	
	public int getRecoverType() {
		return recoverType;
	}
	
	public void seHomeSyncController(HomeSyncController syncController) {
		homeSyncController = syncController;
	}
	
	public HomeSyncController getHomeSyncController() {
		return homeSyncController;
	}
	
	/**
	 * With bool true, the password prompt from BaseRecover runs first and only a correct password
	 * posts 6007; with false, 6007 is posted at once. Posting rather than calling
	 * beginRecovercardcontacts directly makes the restore start on the handler's thread. A wrong
	 * password or a cancel reports needCheckPassword(true) to the callback, and a wrong one also
	 * posts 3001 for a toast.
	 */
	public void showPasswordDialog(RecoverCallback callback, boolean bool) {
		
		mCallback = callback;
		if (bool) {
			super.showPasswordDialog(mContext, new RecoverUiInteface() {

				@Override
				public void onPasswordCancel() {
					mCallback.needCheckPassword(true);
				}

				@Override
				public void onPasswordOk() {
					Message msg = messageHandler.obtainMessage();
					msg.what = 6007;
					msg.sendToTarget();
				}

				@Override
				public void onPasswordError() {
					mCallback.needCheckPassword(true);
					Message msg = messageHandler.obtainMessage();
					msg.what = 3001;
					msg.sendToTarget();
				}
			});
		} else {
			Message msg = messageHandler.obtainMessage();
			msg.what = 6007;
			msg.sendToTarget();
		}
	}	
	
	/**
	 * Confirmation shown while a restore is running. Ensure cancels the "cardcontact" sync before
	 * posting 306. Cancel only posts 607.
	 */
	public void showCancelRecovercardcontacts() {
		View recoverView = LayoutInflater.from(mContext).inflate(R.layout.sync_recover_tip, null);
		TextView smsrecoverTipView = (TextView) recoverView.findViewById(R.id.contactTip);
		ProgressBar smsrecoverProgressBar = (ProgressBar) recoverView.findViewById(R.id.contactProgressBar);
		EditText smsinuptNumber = (EditText) recoverView.findViewById(R.id.inpunumberedit);
		smsinuptNumber.setVisibility(View.GONE);
		smsrecoverProgressBar.setVisibility(View.GONE);
		// Tries the builder constructor that takes a theme; if building throws, the catch builds
		// the same dialog with the plain constructor.
		try {
		cancelSms = new AlertDialog.Builder(mContext, 3)
			
			.setTitle(mContext.getString(R.string.cancelrecovertip))
			.setView(recoverView)
			.setPositiveButton(mContext.getString(R.string.ensure), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					homeSyncController.onSingleCancel("cardcontact");
					Message msg = messageHandler.obtainMessage();
					msg.what = 306;
					msg.sendToTarget();
				}
			})
			.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Message msg = messageHandler.obtainMessage();
					msg.what = 607;
					msg.sendToTarget();
				}
			})
			.create();
		} catch (Throwable e) {
			cancelSms = new AlertDialog.Builder(mContext)
			
			.setTitle(mContext.getString(R.string.cancelrecovertip))
			.setView(recoverView)
			.setPositiveButton(mContext.getString(R.string.ensure), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					homeSyncController.onSingleCancel("cardcontact");
					Message msg = messageHandler.obtainMessage();
					msg.what = 306;
					msg.sendToTarget();
				}
			})
			.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Message msg = messageHandler.obtainMessage();
					msg.what = 607;
					msg.sendToTarget();
				}
			})
			.create();
		}
		smsrecoverTipView.setText(mContext.getString(R.string.cancelrecoversms));
		smsrecoverProgressBar.setVisibility(View.GONE);
		smsinuptNumber.setVisibility(View.GONE);
		popUpDialog((AlertDialog) cancelSms); 
		
		// Dismissing with back goes through the negative button, so it posts 607 just as Cancel
		// does, and the progress dialog is shown again.
		cancelSms.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				((AlertDialog) cancelSms).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			}
		});
	}
	
	/**
	 *  simply begin recover using progressBar dialog
	 */
	private void beginRecovercardcontacts() {
		View confirmPasswordView = LayoutInflater.from(mContext).inflate(R.layout.sync_recover_tip, null);
		
		// walk up to the top-level parent activity
		Activity activity = (Activity) mContext;
		while (true) {
			
			if (activity.getParent() != null) {
				
				activity = activity.getParent();
			} else {
				
				break;
			} 
		}         
		// The dialog is built on the top-level activity found above, so it attaches to the
		// outermost window when mContext is embedded in a parent activity.
		try {
			smsDlg = new AlertDialog.Builder(activity, 3)
		
			.setTitle(mContext.getString(R.string.recovercardcontact))
			.setView(confirmPasswordView)
			.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					homeSyncController.onSingleCancel("cardcontact");
					Message msg = messageHandler.obtainMessage();
					msg.what = 606;
					msg.sendToTarget();
				}
			})
			.create();
		} catch (Throwable e) {
			smsDlg = new AlertDialog.Builder(activity)
			
			.setTitle(mContext.getString(R.string.recoversms))
			.setView(confirmPasswordView)
			.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					homeSyncController.onSingleCancel("cardcontact");
					Message msg = messageHandler.obtainMessage();
					msg.what = 606;
					msg.sendToTarget();
				}
			})
			.create();
		}
		// These views are read by the 602 and 604 handlers, so they must be assigned before those
		// messages arrive; the 604 posted below is handled only after this method returns.
		inuptNumber = (EditText) confirmPasswordView.findViewById(R.id.inpunumberedit);
		recoverProgressBar = (ProgressBar) confirmPasswordView.findViewById(R.id.contactProgressBar);
		recoverTipView = (TextView) confirmPasswordView.findViewById(R.id.contactTip);
		
		recoverProgressBar.setVisibility(View.GONE);
		inuptNumber.setVisibility(View.GONE);
		
		// Back routes through the negative button, which cancels the "cardcontact" sync and posts
		// 606 to close the dialogs.
		smsDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				smsDlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			}
		});
		
		// Touches outside the dialog are ignored, so the restore can only be stopped through
		// Cancel or back.
		smsDlg.setCanceledOnTouchOutside(false);
		
		popUpDialog(smsDlg); 
		cancelbuttonStatus = 1;
		// The listener is swapped for this run. The current one is saved first so
		// resetSyncListener can restore it, and the replacement forwards progress to
		// messageHandler with recover type 6. The sync mode is saved the same way before being set
		// to 205, and the filter is cleared.
		appSyncSource = App.getInstance().getAppInitializer(mContext).getAppSyncSourceManager().getSource(3);
		RecoverUIController listener = new RecoverUIController(customization, localization, appSyncSourceManager, controller, appSyncSource);
		oldSyncListener = appSyncSource.getSyncSource().getListener();
		listener.setHandle(messageHandler);
		listener.setRecoverType(6);
		appSyncSource.getSyncSource().setListener(listener);
		oldSyncMode = appSyncSource.getConfig().getSyncMode();
		appSyncSource.getConfig().setSyncMode(205);
		appSyncSource.getSyncSource().setFilter(null);
		// This 604 carries no "number" in its data, so its handler falls back to the generic
		// restoring text.
		Message msg = messageHandler.obtainMessage();
		msg.what = 604;
		msg.sendToTarget();
		
		// If the restore cannot be started, the listener and mode are put back right away and 609
		// is posted with no "shedule", which its handler records as a "1-" failure.
		if (!homeSyncController.onSingleRecovery("cardcontact")) {
		    resetSyncListener();
		    Message netError = messageHandler.obtainMessage();
            netError.what = 609;
            netError.sendToTarget();
		}
	}
	
	/**
	 * Puts the listener back only when both a saved and a current listener exist, but always sets
	 * the mode back to oldSyncMode and clears the filter. While appSyncSource is still null,
	 * nothing changes.
	 */
	public void resetSyncListener(){
		if(appSyncSource != null) {
		    SyncListener curSyncListener = appSyncSource.getSyncSource().getListener();
		    if(oldSyncListener != null && curSyncListener != null) {
		        appSyncSource.getSyncSource().setListener(oldSyncListener);
		        oldSyncListener = null;
		    }
		    appSyncSource.getConfig().setSyncMode(oldSyncMode);
			appSyncSource.getSyncSource().setFilter(null);
		}
	}
	
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs this object, and every dialog update below runs there.
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			// Switches the dialog into progress mode, hides any positive button, and sets
			// cancelbuttonStatus to 2.
			case 602:
				inuptNumber.setVisibility(View.GONE);
				recoverTipView.setText(mContext.getString(R.string.tag_recover_from_coolwin));
				recoverProgressBar.setVisibility(View.VISIBLE);
				if (smsDlg.getButton(DialogInterface.BUTTON_POSITIVE)!=null) {
					smsDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
				}
				recoverTipView.invalidate();
				cancelbuttonStatus = 2;
				break;
			// Hides rather than dismisses the progress dialog, so 607 can show it again if the
			// user backs out of the cancel confirmation.
			case 603:
				if (smsDlg != null) {
					smsDlg.hide();
				}
				showCancelRecovercardcontacts();
				break;
			// Each dialog is dismissed only while it is showing and its top-level activity is not
			// finishing. The cancellation is then saved as "2-" followed by the current time in
			// milliseconds, before the listener is reset and the callback told.
			case 608:
				if (smsDlg != null && smsDlg.isShowing()) {
					Activity actlast = (Activity) mContext;
					while (true) {
						if (actlast.getParent() != null) {
							actlast = actlast.getParent();
						} else {
							break;
						} 
					}  
					if (actlast != null && !actlast.isFinishing()) {
						smsDlg.dismiss();
					}
				}
				if (cancelSms != null && cancelSms.isShowing()) {
					Activity actlast = (Activity) mContext;
					while (true) {
						if (actlast.getParent() != null) {
							actlast = actlast.getParent();
						} else {
							break;
						} 
					}  
					if (actlast != null && !actlast.isFinishing()) {
						cancelSms.dismiss();
					}
				}
				Toast.makeText(mContext, mContext.getString(R.string.cancelcardcontact), Toast.LENGTH_SHORT).show();
				RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType, "2-" + new java.util.Date().getTime());
				resetSyncListener();
				mCallback.onRecoverEnd();
				break;
			// Closes the dialogs with the same finishing check as 608, but saves nothing, restores
			// no listener and does not call mCallback.
			case 606:				
				if (smsDlg != null && smsDlg.isShowing()) {
					Activity actlast = (Activity) mContext;
					while (true) {
						if (actlast.getParent() != null) {
							actlast = actlast.getParent();
						} else {
							break;
						} 
					}  
					if (actlast != null && !actlast.isFinishing()) {
						smsDlg.dismiss();
					}
				}
				if (cancelSms != null && cancelSms.isShowing()) {
					Activity actlast = (Activity) mContext;
					while (true) {
						if (actlast.getParent() != null) {
							actlast = actlast.getParent();
						} else {
							break;
						} 
					}  
					if (actlast != null && !actlast.isFinishing()) {
						cancelSms.dismiss();
					}
				}
				break;	
				
			case 6007:
				beginRecovercardcontacts();
				break;
				
			// Undoes 603: the progress dialog comes back and the cancel confirmation is hidden,
			// keeping both objects for reuse.
			case 607:	
				if (smsDlg != null) {
					smsDlg.show();
				}
				if (cancelSms != null) {
					cancelSms.hide();
				}
				break;	
	
			case 3001:
				Toast.makeText(mContext, mContext.getString(R.string.server_password_error_failed), Toast.LENGTH_SHORT).show();
				break;
			// Reads an optional "number" from the message data. An empty value or "-1" gives the
			// generic text; otherwise a value such as "12" is put in front of the recovering text.
			case 604:
				inuptNumber.setVisibility(View.GONE);
				smsDlg.setTitle(mContext.getString(R.string.recovercardcontact));
				
				Bundle myData = msg.getData();
				String number = myData.getString("number");
				
				if (smsDlg.getButton(DialogInterface.BUTTON_NEGATIVE)!=null) {
					smsDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.cancel);
				}
				if (smsDlg.getButton(DialogInterface.BUTTON_POSITIVE)!=null) {
					smsDlg.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
				}
				recoverProgressBar.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(number) || number.equalsIgnoreCase("-1")) {
					recoverTipView.setText(mContext.getString(R.string.tag_recover_from_coolwin) + mContext.getString(R.string.type_cardcontacts));
				} else {
					recoverTipView.setText(number + mContext.getString(R.string.tag_contact_recovering));
				}
				break;
			// Success path: it dismisses both dialogs without the finishing check, saves
			// "0-<millis>-<shedule>", and then reports usage through setUvValue.
			case 605:
				if (smsDlg != null) {
					smsDlg.dismiss();
				}
				if (cancelSms != null) {
					cancelSms.dismiss();
				}
				Toast.makeText(mContext, mContext.getString(R.string.recoversuccess), Toast.LENGTH_SHORT).show();
				
				Bundle bundle =  msg.getData();
                String sheduk = bundle.getString("shedule");
				RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType, "0-" + new java.util.Date().getTime() + "-" + sheduk);
				resetSyncListener();
				mCallback.onRecoverEnd();
				setUvValue(reallyRecoverSmsNumber, 0, mContext,recoverType);
				break;
            // Ends a run that stopped or finished without 605. With no "shedule", it saves
            // "1-<millis>"; otherwise isInsertDataFinsh chooses between "0-<millis>-<shedule>"
            // with a success toast and "1-<millis>-<shedule>" with a failure toast.
            case 609:
                if (smsDlg != null && smsDlg.isShowing()) {
                    Activity actlast = (Activity) mContext;
                    while (true) {
                        if (actlast.getParent() != null) {
                            actlast = actlast.getParent();
                        } else {
                            break;
                        } 
                    }  
                    if (actlast != null && !actlast.isFinishing()) {
                        smsDlg.dismiss();
                    }
                }
                if (cancelSms != null && cancelSms.isShowing()) {
                    Activity actlast = (Activity) mContext;
                    while (true) {
                        if (actlast.getParent() != null) {
                            actlast = actlast.getParent();
                        } else {
                            break;
                        } 
                    }  
                    if (actlast != null && !actlast.isFinishing()) {
                        cancelSms.dismiss();
                    }
                }
                
                Bundle myDatabundle =  msg.getData();
                String shedukData = myDatabundle.getString("shedule");
                if (TextUtils.isEmpty(shedukData)) {
                    RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType, "1-" + new java.util.Date().getTime());
                    Toast.makeText(mContext, mContext.getString(R.string.recoverfailed), Toast.LENGTH_SHORT).show();
                } else {
                    if(isInsertDataFinsh(shedukData)) {
                        RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType, "0-" + new java.util.Date().getTime() + "-" + shedukData);
                        Toast.makeText(mContext, mContext.getString(R.string.recoversuccess), Toast.LENGTH_SHORT).show();
                    } else {
                        RecoverDataManager.getInstance(mContext).saveConfigVaule(recoverType, "1-" + new java.util.Date().getTime() + "-" + shedukData);
                        Toast.makeText(mContext, mContext.getString(R.string.recoverfailed), Toast.LENGTH_SHORT).show();
                    }
                }
                resetSyncListener();
                mCallback.onRecoverEnd();
                break;	
			default:
				break;
			}
		}
	};
}
