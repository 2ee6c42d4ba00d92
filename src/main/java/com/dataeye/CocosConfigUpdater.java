/*
 * Forwards config-update completion to DCCocos2dConfigParams.updateComplete through the
 * UpdateCallback interface.
 */
package com.dataeye;

class CocosConfigUpdater implements UpdateCallback {
	@Override
	public void onUpdateComplete() {
		DCCocos2dConfigParams.updateComplete();
	}
}
