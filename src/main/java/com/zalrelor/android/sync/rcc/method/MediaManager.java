/*
 * Plays the default alarm sound in a loop through one process-wide MediaPlayer. getInstance builds
 * the singleton on its first call and keeps that first context; init then points the player at the
 * alarm ringtone and turns on looping. start prepares and starts the player and returns a status
 * code, and stop halts playback. A stopped MediaPlayer must be prepared again before it can play,
 * and start calls prepare every time, so the alarm can be restarted after stop.
 */
package com.zalrelor.android.sync.rcc.method;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.gallavio.util.Log;

import java.io.IOException;

public class MediaManager {
    private static final String LOGTAG = "MediaManager";
	private static MediaManager mInstance = null;
    private Context mContext = null;
    private MediaPlayer mMediaPlayer = null;

    private MediaManager (Context context) {
        mContext = context;
        mMediaPlayer = new MediaPlayer();
        init();
    }

    /**
     * Synchronized so concurrent first calls create only one player; context arguments on later
     * calls are ignored.
     */
    public static synchronized MediaManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MediaManager(context);
        }
        return mInstance;
    }

    private void init() {
        if (mMediaPlayer == null || mContext == null) {
            return;
        }
        // With no default alarm set, the URI is null and the player gets no data source; prepare
        // in start then throws IllegalStateException and start returns 3.
        Uri actualDefaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (actualDefaultRingtoneUri != null) {
            try {
                mMediaPlayer.setDataSource(mContext, actualDefaultRingtoneUri);
            } catch (IllegalArgumentException e) {
                Log.error(LOGTAG, "MediaManager init()-->IllegalArgumentException: " + e);
            } catch (SecurityException e) {
                Log.error(LOGTAG, "MediaManager init()-->SecurityException: " + e);
            } catch (IllegalStateException e) {
                Log.error(LOGTAG, "MediaManager init()-->IllegalStateException: " + e);
            } catch (IOException e) {
                Log.error(LOGTAG, "MediaManager init()-->IOException: " + e);
            } catch( Exception e) {
                Log.error(LOGTAG, "MediaManager init()-->Exeption: " + e);
            }
            mMediaPlayer.setLooping(true);
        }
    }

    /**
     * Returns 0 when playback starts, 1 without a player, 2 if already playing, 3 when prepare is
     * called in the wrong state (for example, with no data source), and 4 when prepare cannot read
     * the sound.
     */
    public int start() {
        int status = 0;
        if (mMediaPlayer == null) {
            status = 1;
        } else if (mMediaPlayer.isPlaying()) {
            status = 2;
        } else {
            try {
                mMediaPlayer.prepare();
            } catch (IllegalStateException e) {
                Log.error(LOGTAG, "MediaManager prepare-->IllegalArgumentException: " + e);
                status = 3;
                return status;
            } catch (IOException e) {
                status = 4;
                Log.error(LOGTAG, "MediaManager prepare-->IllegalArgumentException: " + e);
                return status;
            }
            mMediaPlayer.start();
        }
        return status;
    }

    public void stop() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }
}
