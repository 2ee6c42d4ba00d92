package com.selrelia.android.usermgr.bean;

import java.io.Serializable;

/**
 * Item of a protocol message body.
 */
public class ScoreTacticBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mScoreName;
	public String mCurrentScore;
	public String mLimitScore;
	public String mIsNew;
	public String mIsFinish;
	public String mScoreTransName;
}
