package com.selrelia.android.usermgr.model;

import android.content.Context;

import com.selrelia.android.usermgr.controller.UserMgringListener;

/**
 * One user-centre operation run with a request bean; the result goes to the listener.
 */
public abstract class NetOperate {
	public abstract void open(Context context, Object bean, UserMgringListener listener);
}
