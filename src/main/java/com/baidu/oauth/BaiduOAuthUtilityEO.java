/*
 * Adds only two constructors that pass their arguments straight to the parent class.
 */
package com.baidu.oauth;

class BaiduOAuthUtilityEO extends BaiduOAuthUtilityGO {

	public BaiduOAuthUtilityEO() {
		super();
	}

	public BaiduOAuthUtilityEO(String device) {
		super(device);
	}

}
