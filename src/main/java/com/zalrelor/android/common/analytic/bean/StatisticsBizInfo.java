/*
 * Turns one DotInfoBean and the user info into one text record of the form
 * "<operationType>:<json>". Missing strings fall back to "unkown", and a missing operation type
 * falls back to "10000". It returns "" if the bean or context is null or a put throws.
 */
package com.zalrelor.android.common.analytic.bean;

import android.content.Context;

import com.zalrelor.android.sync.analytic.biz.Iinfo;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsBizInfo implements Iinfo {

    private Context mContext;
    
    private DotInfoBean mSib;
	
    /**
     * Its userId and LoginAccount override the bean's values where set.
     */
    private BaseUserInfo mBaseAnalyticInfo;
    
    public StatisticsBizInfo(Context context, DotInfoBean statisticsBackupInfo, BaseUserInfo baseInfo) {
        mSib = statisticsBackupInfo;
        mContext = context;
        mBaseAnalyticInfo = baseInfo;
    }
    
	@Override
	public String getInfo() {
		String result = "";
		if (mSib == null || mContext == null) {
			return result;
		}
		String uid = mBaseAnalyticInfo.userId;
		uid = uid ==null ? Constant.DEFAULT_UNKOWN_VALUE : uid;
        // A non-null LoginAccount wins even when empty. Example: if LoginAccount is null and the
        // bean's acc is "", acc becomes "unkown".
        String acc = mBaseAnalyticInfo.LoginAccount;
        if (acc == null) {
            acc = mSib.getAcc() == null || "".equals(mSib.getAcc())?Constant.DEFAULT_UNKOWN_VALUE :mSib.getAcc();
        }
        String puv = mSib.getPvOruv();
        puv = (puv == null || puv.equals("")) ? Constant.DEFAULT_UNKOWN_VALUE :puv;
        String src = mSib.getSrc();
        src = (src == null || src.equals("")) ? Constant.DEFAULT_UNKOWN_VALUE :src;
        String operationType = mSib.getOperationType();
        // Example: a null operation type gives a record that starts "10000:{".
        operationType = (operationType == null || operationType.equals(""))? Constant.OPERATION_DEFAULT_CODE: operationType;
        JSONObject json = new JSONObject();
        try {
            json.put(Constant.OPERATION_JSON_TM, mSib.getTm());
            json.put(Constant.OPERATION_JSON_ACC, acc);
            json.put(Constant.OPERATION_JSON_RET, mSib.getRet());
            json.put(Constant.OPERATION_JSON_UID, uid);
            json.put(Constant.OPERATION_JSON_N, mSib.getNumber());
            json.put(Constant.OPERATION_JSON_TC, mSib.getTc());
            json.put(Constant.OPERATION_JSON_PVORUV, puv);
            json.put(Constant.OPERATION_JSON_SRC, src);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder sb = new StringBuilder();
		sb.append(operationType).append(Constant.STATISTICS_COLON).append(json.toString());
		result = sb.toString();
		return result;
	}

}
