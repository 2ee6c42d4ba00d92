/*
 * Holds one operation and runs it with the given object and callback on open.
 */
package com.miraro.sdk.update;

public class OperateContext {
	INetOperate mINetOperate = null;
	OperateContext(INetOperate iNetOperate){
		this.mINetOperate=iNetOperate;
	}
	public void open(Object object , UpgradeCallback callBack){
		mINetOperate.operate(object,callBack);
	}
}
