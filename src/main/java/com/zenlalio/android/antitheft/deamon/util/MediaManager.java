/*
 * Plays the default alarm sound in a loop through one shared MediaPlayer, and tears itself down
 * when a specific broadcast arrives. getInstance creates the single instance, whose constructor
 * points the player at the alarm URI and registers the receiver. start prepares and plays, and
 * stop halts playback. After the broadcast the player is released and the instance cleared, so the
 * next getInstance builds a new one.
 */
package com.zenlalio.android.antitheft.deamon.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.zenlalio.android.antitheft.deamon.log.Log;

import java.io.IOException;

public class MediaManager {

    private static final String LOGTAG = "MediaManager";

    static MediaManager mInstance = null;

    private MediaPlayer mMediaPlayer = null;

    Context mContext;

    private MediaManager(Context context) {
        mContext = context;
        mMediaPlayer = new MediaPlayer();
        init();
    }

    /**
     * Synchronized so two threads cannot create two players. The context is used only on the first
     * call; later calls return the existing instance whatever context they pass.
     */
    public static synchronized MediaManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MediaManager(context);
        }
        return mInstance;
    }

    private void init() {
        if (null != mMediaPlayer && null != mContext) {
            Uri mediaFileUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // The receiver is registered and looping is set only when a default alarm URI exists.
            // Without one, the player never gets a data source, so prepare in start throws
            // IllegalStateException and start returns 3.
            if (mediaFileUri != null) {
                try {
                    mMediaPlayer.setDataSource(mContext, mediaFileUri);
                } catch (IllegalArgumentException ex) {
                    Log.e(LOGTAG, "MediaManager init()-->IllegalArgumentException: " + ex.getMessage());
                } catch (SecurityException ex) {
                    Log.e(LOGTAG, "MediaManager init()-->SecurityException: " + ex.getMessage());
                } catch (IllegalStateException ex) {
                    Log.e(LOGTAG, "MediaManager init()-->IllegalStateException: " + ex.getMessage());
                } catch (IOException ex) {
                    Log.e(LOGTAG, "MediaManager init()-->IOException: " + ex.getMessage());
                }
                IntentFilter mediaIntent = new IntentFilter();
                mediaIntent.addAction("com.zenlalio.android.tele.smsalarm.action");
                mContext.registerReceiver(MediaPlayerBroadcast, mediaIntent);
                mMediaPlayer.setLooping(true);
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when
     * init registers it.
     */
    BroadcastReceiver MediaPlayerBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zenlalio.android.tele.smsalarm.action")) {
                stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mContext.unregisterReceiver(MediaPlayerBroadcast);
                // Clearing the singleton makes the next getInstance build a fresh player, because
                // this one has been released.
                mInstance = null;
            }
        }

    };

    /**
     * Returns 0 when playback started, 1 after the player was released, 2 when it is already
     * playing, and 3 or 4 when prepare fails with IllegalStateException or IOException.
     */
    public int start() {
        if (null == mMediaPlayer)
            return 1;// err

        if (mMediaPlayer.isPlaying())
            return 2;// already playing

        try {
            // prepare runs on every start because a MediaPlayer must be prepared again after
            // stop() before it can start.
            mMediaPlayer.prepare();
        } catch (IllegalStateException ex) {
            Log.e(LOGTAG, "MediaManager prepare-->IllegalArgumentException: " + ex);
            return 3; // can't prepare
        } catch (IOException ex) {
            Log.e(LOGTAG, "MediaManager prepare-->IllegalArgumentException: " + ex);
            return 4; // can't prepare
        }

        mMediaPlayer.seekTo(0);
        mMediaPlayer.start();
        return 0;
    }

    public void stop() {
        if (null != mMediaPlayer && mMediaPlayer.isPlaying())
            mMediaPlayer.stop();
    }
}
