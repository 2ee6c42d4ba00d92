/*
 * Receives GPS status events, but every case just breaks, so nothing is done for any event.
 */
package com.zalrelor.android.sync.rcc.thirdparty;

import android.location.GpsStatus;

/**
* GPS监听
*/
public class GPSListener implements GpsStatus.Listener{

	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			break;
		case GpsStatus.GPS_EVENT_STARTED:
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			break;
		default:
			break;
		}
		
	}

}
