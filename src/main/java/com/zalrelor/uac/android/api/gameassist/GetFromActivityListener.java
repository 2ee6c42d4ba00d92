package com.zalrelor.uac.android.api.gameassist;

import android.os.Bundle;

import com.zalrelor.uac.android.common.ws.SMSHelper;
import com.zalrelor.uac.android.common.ws.WsApi;

/**
 * What the game assistant fragments take from their host activity: the web API, the SMS helper,
 * the start bundle (appId, uid, tkt, username), switching to another fragment and closing.
 */
public interface GetFromActivityListener {

	WsApi getWsApi();

	SMSHelper getSMSAgent();

	Bundle getBundle();

	void changeFragment(int type, Bundle bundle);

	void finishActivity();
}
