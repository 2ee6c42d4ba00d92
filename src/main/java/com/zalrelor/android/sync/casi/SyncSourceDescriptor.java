package com.zalrelor.android.sync.casi;

import com.zalrelor.android.client.aidl.SyncSourceSnapshot;

/**
 * Settings of one sync source as SyncConfigurer hands them out: the same fields as the snapshot.
 */
public class SyncSourceDescriptor extends SyncSourceSnapshot {
}
