/*
 * Turns one DotInfoBean into a business statistics line of the form operationType:json, filling
 * absent fields with placeholders.
 */
package com.zalrelor.android.sync.analytic.biz;

import android.content.Context;

import com.zalrelor.android.configurer.Configurer;
import com.zalrelor.android.sync.casi.DotInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessInfo implements Iinfo {
	private DotInfoBean mSib;
	private Context mContext;

	public BusinessInfo(Context context, DotInfoBean sib) {
		mSib = sib;
		mContext = context;
	}

	@Override
	public String getInfo() {
		// Stays empty when the bean or the context is null, and an empty string is also returned
		// if building the JSON fails.
		String info = "";

		if (mSib != null && mContext != null) {
			Configurer configurer = new Configurer(mContext);
			String userId = configurer.getServerId();
			// Only null is replaced here, so an empty configured server id passes through as it
			// is.
			if (userId == null) {
				userId = "unkown";
			}
			String acc = configurer.getUserName();
			// The configured user name wins. The bean's account is used only when no user name is
			// configured, and "unkown" is used when that is blank too.
			if (acc == null) {
				if (mSib.getAcc() == null || "".equals(mSib.getAcc())) {
					acc = "unkown";
				} else {
					acc = mSib.getAcc();
				}
			}

			String pvOruv = mSib.getPvOruv();
			if (pvOruv == null || pvOruv.equals("")) {
				pvOruv = "unkown";
			}
			String src = mSib.getSrc();
			if (src == null || src.equals("")) {
				src = "unkown";
			}

			String operationType = mSib.getOperationType();
			if (operationType == null || operationType.equals("")) {
				// A blank operation type falls back to 10000, which becomes the prefix before the
				// colon.
				operationType = "10000";
			}

			JSONObject json = new JSONObject();

			try {
				json.put("tm", mSib.getTm()); // 统计时间
				json.put("acc", acc); // 登录帐号
				json.put("ret", mSib.getRet()); // 业务成功失败
				json.put("uid", userId); // 数据所属人(userId)
				json.put("n", mSib.getNumber()); // 单元计数
				json.put("tc", mSib.getTc()); // 执行时长
				json.put("puv", pvOruv); // 统计类型
				json.put("src", src); // 入口
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}

			// An operation type of 201 yields "201:" followed by the JSON object, for example
			// 201:{"tm":...,"acc":...}.
			info = operationType + ":" + json.toString();
		}

		return info;
	}

}
