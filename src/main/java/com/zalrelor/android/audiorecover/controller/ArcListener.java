/*
 * Callback contract for the recovery controller's asynchronous results. Each query reports through
 * its own method with a STATUS, while download progress arrives as a TaskInfo instead.
 */
package com.zalrelor.android.audiorecover.controller;

import com.zalrelor.android.audiorecover.bean.Audio;
import com.zalrelor.android.audiorecover.bean.TaskInfo;

import java.util.List;

public interface ArcListener {
    public enum STATUS {
        START, RUNNING, SUCESS, GENEROR_ERROR, NETWORK_ERROR, CANCELED
    }

    public void onGetRecAudioDetailListener(STATUS status, List<Audio> audios, int nextIndex);

    public void onGetRecoveryAudioByPathListener(STATUS status, Audio audio);
    
    public void onGetRecoveryAudioCountListener(STATUS status, int count);
    
    public void onDownloadAudioListener(TaskInfo taskInfo);

}
