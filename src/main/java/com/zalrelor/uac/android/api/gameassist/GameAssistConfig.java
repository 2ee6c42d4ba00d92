/*
 * Holds which entries of the assist window to hide, as six flags that default to shown, plus forum
 * and message URLs that default to empty. The owner fills it through the setters and passes it to
 * GameAssistApi, which hands it to each window manager it creates. toString renders the current
 * values as a JSON object string.
 */
package com.zalrelor.uac.android.api.gameassist;

import com.zalrelor.uac.android.common.util.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAssistConfig {
	private final String TAG = "GameAssistConfig";
	/**
	 * Each hide flag starts false, so a fresh config hides nothing.
	 */
	private boolean hideMessage = false;
	private boolean hideInfo = false;
	private boolean hideForum = false;
	private boolean hideGift = false;
	private boolean hideStitchUser = false;
	private boolean hideUpgrade = false;
	
	/**
	 * Empty rather than null, so toString writes both URL keys even when no setter was called.
	 */
	private String mGameForumUrl = "";
	private String mGameMessageUrl = "";
	
	public boolean isHideMessage() {
		return hideMessage;
	}
	public void setHideMessage(boolean hideMessage) {
		this.hideMessage = hideMessage;
	}
	public boolean isHideInfo() {
		return hideInfo;
	}
	public void setHideInfo(boolean hideInfo) {
		this.hideInfo = hideInfo;
	}
	public boolean isHideForum() {
		return hideForum;
	}
	public void setHideForum(boolean hideForum) {
		this.hideForum = hideForum;
	}
	public boolean isHideGift() {
		return hideGift;
	}
	public void setHideGift(boolean hideGift) {
		this.hideGift = hideGift;
	}
	public boolean isHideStitchUser() {
		return hideStitchUser;
	}
	public void setHideStitchUser(boolean hideStitchUser) {
		this.hideStitchUser = hideStitchUser;
	}
	
	public boolean isHideUpgrade() {
		return hideUpgrade;
	}
	public void setHideUpgrade(boolean hideUpgrade) {
		this.hideUpgrade = hideUpgrade;
	}
	
	
	public String getmGameForumUrl() {
		return mGameForumUrl;
	}
	/**
	 * No check is made here, so null is accepted and later affects the toString output.
	 */
	public void setmGameForumUrl(String mGameForumUrl) {
		this.mGameForumUrl = mGameForumUrl;
	}
	public String getmGameMessageUrl() {
		return mGameMessageUrl;
	}
	public void setmGameMessageUrl(String mGameMessageUrl) {
		this.mGameMessageUrl = mGameMessageUrl;
	}
	
	@Override
	public String toString() {
		JSONObject aJson = new JSONObject();
		try {
			aJson.put("hideMessage", hideMessage);
		} catch (JSONException e1) {
			LOG.e(TAG, "put hideMessage("+hideMessage+") failed(JSONException)", e1);
		}
		
		try {
			aJson.put("hideInfo", hideInfo);
		} catch (JSONException e1) {
			LOG.e(TAG, "put hideInfo("+hideInfo+") failed(JSONException)", e1);
		}
		
		try {
			aJson.put("hideForum", hideForum);
		} catch (JSONException e1) {
			LOG.e(TAG, "put hideForum("+hideForum+") failed(JSONException)", e1);
		}
		
		try {
			aJson.put("hideGift", hideGift);
		} catch (JSONException e1) {
			LOG.e(TAG, "put hideGift("+hideGift+") failed(JSONException)", e1);
		}
		
		try {
			aJson.put("hideStitchUser", hideStitchUser);
		} catch (JSONException e1) {
			LOG.e(TAG, "put hideStitchUser("+hideStitchUser+") failed(JSONException)", e1);
		}
		
		try {
			// org.json removes a key put with a null value, so a URL set to null is left out of
			// the output instead of appearing as null.
			aJson.put("mGameForumUrl", mGameForumUrl);
		} catch (JSONException e1) {
			LOG.e(TAG, "put mGameForumUrl("+mGameForumUrl+") failed(JSONException)", e1);
		}
		
		try {
			aJson.put("mGameMessageUrl", mGameMessageUrl);
		} catch (JSONException e1) {
			LOG.e(TAG, "put mGameMessageUrl("+mGameMessageUrl+") failed(JSONException)", e1);
		}
		
		try {
			aJson.put("hideUpgrade", hideUpgrade);
		} catch (JSONException e1) {
			LOG.e(TAG, "put hideUpgrade("+hideUpgrade+") failed(JSONException)", e1);
		}
		return aJson.toString();
	}

}
