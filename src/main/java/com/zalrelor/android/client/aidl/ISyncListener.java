package com.zalrelor.android.client.aidl;

import android.os.IInterface;

/** A remote listener of sync events (the scheduler does not take any yet). */
public interface ISyncListener extends IInterface {
}
