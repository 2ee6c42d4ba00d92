/*
 * Fans each ArcListener callback out to every registered listener, so the controller and download
 * code notify a single object. Registration and fan-out share one lock, and each fan-out iterates
 * a snapshot of the list taken under that lock.
 */
package com.zalrelor.android.audiorecover.controller;

import com.zalrelor.android.audiorecover.bean.Audio;
import com.zalrelor.android.audiorecover.bean.TaskInfo;
import com.zalrelor.android.audiorecover.controller.ArcListener.STATUS;

import java.util.ArrayList;
import java.util.List;

public class ArcListenerProxy {
    private Object lock = new Object();
    private List<ArcListener> mPrcListeners = new ArrayList<ArcListener>();

    /**
     * Called from the controller's dispose; after this the list field is null.
     */
    public void dispose() {
        if (mPrcListeners != null) {
            mPrcListeners.clear();
            mPrcListeners = null;
        }
    }

    public void addListener(ArcListener listener) {
        synchronized (lock) {
            mPrcListeners.add(listener);
        }
    }

    public void removeListener(ArcListener listener) {
        synchronized (lock) {
            mPrcListeners.remove(listener);
        }
    }
    /**
     * Listeners run on the caller's thread. A listener that adds or removes a listener from inside
     * this callback changes the live list, not the copy being iterated.
     */
    public void onGetRecAudioDetailListener(STATUS status, List<Audio> audios, int nextIndex) {
        // The lock stays held while listeners run, so a listener that blocks delays registration
        // and every other fan-out.
        synchronized (lock) {
            for (ArcListener listener : new ArrayList<ArcListener>(mPrcListeners)) {
                listener.onGetRecAudioDetailListener(status, audios, nextIndex);
            }
        }
    }

    /**
     * Same snapshot-under-lock delivery as the other fan-out methods, in registration order.
     */
    public void onGetRecoveryAudioByPathListener(STATUS status, Audio audio) {
        synchronized (lock) {
            for (ArcListener listener : new ArrayList<ArcListener>(mPrcListeners)) {
                listener.onGetRecoveryAudioByPathListener(status, audio);
            }
        }
    }

    public void onGetRecoveryAudioCountListener(STATUS status, int count) {
        synchronized (lock) {
            for (ArcListener listener : new ArrayList<ArcListener>(mPrcListeners)) {
                listener.onGetRecoveryAudioCountListener(status, count);
            }
        }

    }

    /**
     * Carries a TaskInfo rather than a STATUS, so listeners read the task's own taskStatus and
     * progress fields.
     */
    public void onDownloadAudioListener(TaskInfo taskInfo) {
        synchronized (lock) {
            for (ArcListener listener : new ArrayList<ArcListener>(mPrcListeners)) {
                listener.onDownloadAudioListener(taskInfo);
            }
        }
    }


}
