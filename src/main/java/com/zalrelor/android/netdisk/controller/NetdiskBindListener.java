/*
 * Single-method callback receiving an integer code and a NetDiskUserInfobean user.
 */
package com.zalrelor.android.netdisk.controller;

import com.zalrelor.android.netdisk.bean.NetDiskUserInfobean;

public interface NetdiskBindListener {
	public void  onBindLinstener(int code, NetDiskUserInfobean user);
}
