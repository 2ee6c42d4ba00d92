/*
 * Turns sync-session callbacks for a restore into handler messages for the screen. Callers set the
 * handler with setHandle and the data kind with setRecoverType before the session runs.
 * startSession resets the counters, startReceiving posts a recovering code with the item count,
 * and endSession posts an end, cancelled or failed code with a received/total progress string. The
 * code sent depends on recoverType, numbered as the constants below, and on the report's status.
 */
package com.zalrelor.android.recover;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalrelor.android.sync.biz.UISyncSourceController;
import com.gallavio.client.controller.Controller;
import com.zalrelor.android.dao.configration.Customization;
import com.zalrelor.android.apk.Localization;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.app.AppSyncSourceManager;
import com.gallavio.client.ui.UISyncSource;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncReport;
import com.gallavio.util.Log;

public class RecoverUIController extends UISyncSourceController {

	private Controller appcontroller = null;


	private int totalReceiving;

	private static final String TAG_SLASH_SIGNAL = "/";


	private AppSyncSource currentSource;

	/**
	 * Must be set with setHandle before startReceiving(int, int) or endSession runs, as both send
	 * to it without a null check.
	 */
	private Handler recoverHandler = null;

	/**
	 * Defaults to 1, the contacts type.
	 */
	private int recoverType = 1;

	public RecoverUIController(Customization customization,
			Localization localization, AppSyncSourceManager sourceManager,
			Controller appcontroller, AppSyncSource source) {
		super(customization, localization, sourceManager, appcontroller, source);
		this.currentSource = source;
	}

	/**
	 * Ignores its argument, so currentSource stays the source given to the constructor.
	 */
	public void setUISyncSource(UISyncSource source) {
	}

	public void setHandle(Handler handler) {
		this.recoverHandler = handler;
	}
	
	public void setRecoverType(int reType){
	    this.recoverType = reType;
	}

	private static final String TAG_LOG = "RecoverUIController";

	private int totalReceived = 0;

	private static final int TOTAL_RECEIVED_NUMBER = 20;

	/**
	 * These values match the case labels in the switches below; CGROUPRECOVERTYPE (0) is treated
	 * as contacts on cancel and failure but sends SET_CONTACT_LISTEN on success.
	 */
	private static final int CONTACTRECOVERTYPE = 1;
	private static final int CALENDARRECOVERTYPE = 2;
	public static final int SMSRECOVERTYPE = 3;
	public static final int CALLLOGTRECOVERTYPE = 4;
	public static final int SHORTMSGRECOVERTYPE = 5;
	public static final int CARDCONTACTRECOVERTYPE = 6;
	public static final int PICRECOVERTYPE = 7;

	private static final int CGROUPRECOVERTYPE = 0;

	@Override
	public void startSession() {
		Log.debug(TAG_LOG, "startSession");
		// -1 marks that no total has been recorded yet for this session.
		this.totalReceiving = -1;
		this.totalReceived = 0;
	}

	public void startReceiving(int totalReceiving) {
		// Only the first total after startSession is kept; later calls are ignored until the next
		// session.
		if (this.totalReceiving == -1) {
			this.totalReceiving = totalReceiving;
		}
	}

	@Override
	public void startReceiving(int number, int size) {
		super.startReceiving(number, size);
		Log.debug(TAG_LOG, "startReceiving ");
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		// The count travels as a string under "number" in the message data.
		bundle.putString("number", "" + number);
		msg.setData(bundle);
		// Only types 1 to 6 have a recovering code; for other types the message is sent with what
		// as obtained.
		switch (recoverType) {
		case 1:
			msg.what = RecoverStatus.CONTACT_RECOVERING_STATUS;
			break;

		case 2:
			msg.what = RecoverStatus.CALENDAR_RECOVERING_STATUS;
			break;
		case 3:
			msg.what = RecoverStatus.SMS_RECOVERING_STATUS;
			break;
		case 4:
			msg.what = RecoverStatus.CALLLOG_RECOVERING_STATUS;
			break;
		case 5:
			msg.what = RecoverStatus.SHORTMESSAGE_RECOVERING_STATUS;
			break;
		case 6:
			msg.what = RecoverStatus.CARDCONTACTS_RECOVERING_STATUS;
			break;
		default:
			break;
		}

		recoverHandler.sendMessage(msg);

	}

	public void endReceiving() {

	}

	@Override
	public void endSession(SyncReport syncResult) {
		Log.debug(TAG_LOG, "endSession");
		Log.error(TAG_LOG, syncResult.toString());
		// Nothing is sent to the handler when no source was given.
		if (currentSource != null) {
			int sourceId = currentSource.getId();
			// Source id 8 skips the superclass's end-of-session handling, and other sources get it
			// only on success; the handler message below is sent either way.
			if (8 != sourceId) {

				if (syncResult.getStatusCode() == SyncListener.SUCCESS) {
					super.endSession(syncResult);
				}
			}

			Message msg = Message.obtain();
			Bundle bun = new Bundle();
			// After startSession and startReceiving(20) this gives "0/20"; if no total was
			// recorded it reads "0/-1".
			String shedule = this.totalReceived + TAG_SLASH_SIGNAL
					+ this.totalReceiving;
			bun.putString("shedule", shedule);
			int statusCode = syncResult.getStatusCode();
			// Cancel and failure map type 0 like type 1, type 7 uses the picture codes, and
			// unknown types send the message without a code set.
			if (SyncListener.CANCELLED == statusCode) {
				switch (recoverType) {
				case 0:
				case 1:
					msg.what = RecoverStatus.CONTACT_HAVE_CANCELD_RECOVER_STATUS;
					break;

				case 2:
					msg.what = RecoverStatus.CALENDAR_HAVE_CANCELD_RECOVER_STATUS;
					break;
				case 3:
					msg.what = RecoverStatus.SMS_HAVE_CANCELD_RECOVER_STATUS;
					break;
				case 4:
					msg.what = RecoverStatus.CALLLOG_HAVE_CANCELD_RECOVER_STATUS;
					break;

				case 5:
					msg.what = RecoverStatus.SHORTMESSAGE_HAVE_CANCELD_RECOVER_STATUS;
					break;

				case 6:
					msg.what = RecoverStatus.CARDCONTACTS_HAVE_CANCELD_RECOVER_STATUS;
					break;
				case 7:
					msg.what = RecoverStatus.PIC_HAVE_CANCELD_RECOVER_STATUS;
					break;
				default:
					break;
				}
			} else if (SyncListener.SUCCESS == statusCode) {
				switch (recoverType) {
				case 0:
					msg.what = RecoverStatus.SET_CONTACT_LISTEN;
					break;
				case 1:
					msg.what = RecoverStatus.CONTACT_END_RECOVER_STATUS;
					break;

				case 2:
					msg.what = RecoverStatus.CALENDAR_END_RECOVER_STATUS;
					break;
				case 3:
					msg.what = RecoverStatus.SMS_END_RECOVER_STATUS;
					break;
				case 4:
					msg.what = RecoverStatus.CALLLOG_END_RECOVER_STATUS;
					break;
				case 5:
					msg.what = RecoverStatus.SHORTMESSAGE_END_RECOVER_STATUS;
					break;
				case 6:
					msg.what = RecoverStatus.CARDCONTACTS_END_RECOVER_STATUS;
					break;
				case 7:
					msg.what = RecoverStatus.PIC_END_RECOVER_STATUS;
					break;
				default:
					break;
				}
			} else {
				switch (recoverType) {
				case 0:
				case 1:
					msg.what = RecoverStatus.CONTACT_RECOVER_FAILED_STATUS;
					break;

				case 2:
					msg.what = RecoverStatus.CALENDAR_RECOVER_FAILED_STATUS;
					break;
				case 3:
					msg.what = RecoverStatus.SMS_RECOVER_FAILED_STATUS;
					break;
				case 4:
					msg.what = RecoverStatus.CALLLOG_RECOVER_FAILED_STATUS;
					break;
				case 5:
					msg.what = RecoverStatus.SHORTMESSAGE_RECOVER_FAILED_STATUS;
					break;
				case 6:
					msg.what = RecoverStatus.CARDCONTACTS_RECOVER_FAILED_STATUS;
					break;
				case 7:
					msg.what = RecoverStatus.PIC_RECOVER_FAILED_STATUS;
					break;
				default:
					break;
				}
			}
			msg.setData(bun);
			recoverHandler.sendMessage(msg);
		}
	}
}
