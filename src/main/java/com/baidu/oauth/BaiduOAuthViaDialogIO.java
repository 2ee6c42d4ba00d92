/*
 * Adds only two constructors that forward one or two URL strings to the parent class.
 */
package com.baidu.oauth;

class BaiduOAuthViaDialogIO extends BaiduOAuthViaDialogEO {

	public BaiduOAuthViaDialogIO(String url) {
		super(url);
	}

	public BaiduOAuthViaDialogIO(String url, String url2) {
		super(url, url2);
	}

}
