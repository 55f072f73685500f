/*
 * Started service that turns each start command's action string into one MusicControl call, using
 * the MusicApp instance obtained from getApplication(). Play state shared with screens lives in
 * that MusicApp object, and updates go out as broadcasts. onBind returns null, so clients reach it
 * only through start intents.
 */
package com.zenbetia.os13.imusic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenbetia.os13.imusic.MusicApp;

public class MusicService extends Service {

    private MusicControl musicControl;
    private MusicApp musicApp;

    @Override
    public void onCreate() {
        super.onCreate();
        musicApp = (MusicApp) getApplication();
        // Every change MusicControl reports is rebroadcast as "update_activity" so that open
        // screens refresh.
        musicControl = new MusicControl(this, musicApp, () -> sendBroadcast(new Intent("update_activity")));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as in a restart by the system, and a missing or unknown action are all
        // ignored.
        if (intent != null){
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "play":
                        // Toggles the player: it pauses when isPlay is true and otherwise resumes,
                        // or loads if no player exists yet.
                        if (musicApp.isPlay) musicControl.pauseMedia();
                        else musicControl.startMedia();
                        break;
                    case "pre":
                        musicControl.pre();
                        break;
                    case "start": musicControl.loadMediaAndPlay(); break;
                    case "next":
                        musicControl.next();
                        break;

                    case "seek_to":
                        // The extra is in seconds and defaults to 0, the start of the track.
                        int current = intent.getIntExtra("seek_to", 0);
                        musicControl.setCurrent(current);
                        break;

                    case "close":
                        // Stops playback, broadcasts the change and calls stopSelf. onDestroy then
                        // frees the player.
                        musicControl.stopMedia();
                        Intent i = new Intent("close");
                        i.setAction("update_activity");
                        sendBroadcast(i);
                        stopSelf();
                        break;

                    case "stop_handler":
                        musicControl.setRun(false);
                        break;
                    case "start_handler":
                        musicControl.setRun(true);
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending position tick and releases the player and its equalizer.
        musicControl.destroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
     return null;
    }
}
