package com.zalrelor.uac.android.api.internal;

import android.content.Context;
import android.os.Bundle;

import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.support.ScoreInfo;
import com.zalrelor.uac.android.common.util.KVUtils;

/**
 * ScoreInfo answered by the user centre's score query.
 */
public class CoolScoreInfo2 implements ScoreInfo {
	private final Context context;

	public CoolScoreInfo2(Context context) {
		this.context = context;
	}

	@Override
	public int getTotalScore(Bundle input, final OnScoreInfoListener listener) {
		UserMgr.getUserMgr(context).getUserScoreInfo("0001", KVUtils.get(input, "uid"), "0", new UserMgrCallback() {
			public void actionGetUserScoreInfoResult(String message, String score, String title, boolean result) {
				if (listener == null) {
					return;
				}
				if (result) {
					Bundle out = new Bundle();
					out.putString("total_score", score);
					listener.onResult(out);
				} else {
					int code = ErrInfo.INTERNAL;
					try {
						code = Integer.parseInt(message);
					} catch (NumberFormatException e) {
						// keep INTERNAL
					}
					listener.onError(new ErrInfo(code));
				}
			}
		});
		return 0;
	}
}
