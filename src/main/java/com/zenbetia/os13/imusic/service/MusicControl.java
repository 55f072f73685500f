/*
 * Drives playback for MusicService. It plays the arrPlay entry that arrIndex selects at posIndex,
 * attaches an Equalizer to each new player, and keeps a foreground notification with play/pause,
 * previous, next and close buttons in step with playback. Play state lives in the shared MusicApp
 * fields isPlay, posIndex, rep and mEqualizer, and ChangeSongCallBack fires after play state
 * changes. While playback runs and setRun(true) is in effect, a Handler broadcasts the position in
 * seconds once per second. onCompletion picks what plays next according to the repeat mode in
 * myApp.rep.
 */
package com.zenbetia.os13.imusic.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenbetia.os13.imusic.ActivityPlay;
import com.zenbetia.os13.imusic.MusicApp;
import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.until.BitmapUtils;
import com.zenbetia.os13.imusic.until.ReadSong;
import com.zenbetia.os13.imusic.until.Share;

import java.io.File;

public class MusicControl implements MediaPlayer.OnCompletionListener {

    /**
     * These are the values of myApp.rep read in onCompletion. REP_OFF stops after the last
     * position, REP_ON always advances, and REP_ONE replays the current entry.
     */
    public static final int REP_OFF = 0;
    public static final int REP_ON = 1;
    public static final int REP_ONE = 2;

    /**
     * The notification is built once by initNoty. Later view changes show only when
     * startForeground is called again with this same object.
     */
    private Notification notification;
    private RemoteViews notiSmall;
    private RemoteViews notiBig;

    private final MusicService context;
    private final MusicApp myApp;
    /**
     * This is null before the first load and after resetMedia, and startMedia treats null as a
     * request to load the current entry.
     */
    private MediaPlayer mMediaPlayer;
    private final Handler handler;

    private final ChangeSongCallBack changeSongCallBack;
    /**
     * Releases the previous player first, so it and its equalizer are freed and the tick stops
     * before a new player is made. With a null or empty index list it returns after the release
     * and nothing plays.
     */
    void loadMediaAndPlay(){
        resetMedia();
        if (myApp.arrIndex == null || myApp.arrIndex.size() == 0) return;
        // A stale position is reset to 0 rather than failing. For example, a list cut from 10
        // entries to 4 while posIndex is 7 restarts at the first entry.
        if (myApp.posIndex >= myApp.arrIndex.size()) myApp.posIndex = 0;
        // arrIndex maps play positions to indices in arrPlay. With arrIndex [5, 1, 3] and posIndex
        // 2, arrPlay.get(3) is played.
        mMediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(myApp.arrPlay.get(myApp.arrIndex.get(myApp.posIndex)).getData())));
        // MediaPlayer.create returns null when it cannot prepare the file, so the path is retried
        // as a raw data source. Once prepared, it is set up below like any other player.
        if (mMediaPlayer == null){
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setDataSource(myApp.arrPlay.get(myApp.arrIndex.get(myApp.posIndex)).getData());
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception e){
                Toast.makeText(context, "Load fail", Toast.LENGTH_SHORT).show();
                // After a failed load it skips to the next entry unless this is the last position,
                // where it just returns with nothing playing.
                if (myApp.posIndex < myApp.arrIndex.size()-1) next();
                return;
            }
        }
        // A new Equalizer with priority 0 is bound to this player's audio session on every load,
        // because resetMedia releases the previous one.
        myApp.mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
        myApp.mEqualizer.setEnabled(myApp.enableEqualizer);
        shareUntil.setEqualizer(myApp.mEqualizer);

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setVolume(1f, 1f);
        mMediaPlayer.setOnCompletionListener(this);
        // startMedia sets isPlay, fires the callback and starts the position tick, so none of that
        // is repeated here.
        startMedia();

        // The notification is created on the first successful load. updateNoti then fills in
        // title, artist and artwork for the current entry.
        if (notification == null) initNoty();
        updateNoti();
    }

    private final Share shareUntil;

    MusicControl(MusicService context, MusicApp myApp, ChangeSongCallBack changeSongCallBack) {
        this.context = context;
        this.myApp = myApp;
        this.changeSongCallBack = changeSongCallBack;
        // The no-argument Handler binds to the Looper of the thread that builds this object, here
        // the service's main thread, so the tick runs there.
        handler = new Handler();
        shareUntil = new Share(context);

    }

    /**
     * With a player it resumes, marks isPlay, fires the callback and restarts the tick. Without
     * one it loads the current entry, which comes back here once prepared. The button icon is
     * refreshed only after the notification exists.
     */
    void startMedia(){
        if (mMediaPlayer != null){
            mMediaPlayer.start();
            if (!(myApp.isPlay)){
                myApp.isPlay = true;
            }
            changeSongCallBack.changeCallBack();
            startHandler();
        } else loadMediaAndPlay();

        if (notification != null) pausePlayNoti();
    }

    /**
     * Stops but keeps the player and releases only the equalizer. It fires no callback and sends
     * no notification update.
     */
    void stopMedia(){
        if (mMediaPlayer == null) return;
        mMediaPlayer.stop();
        if (myApp.isPlay) myApp.isPlay = false;

        if (myApp.mEqualizer != null) {
            shareUntil.setEqualizer(myApp.mEqualizer);
            myApp.mEqualizer.release();
            myApp.mEqualizer = null;
        }
        removeHandler();
    }

    /**
     * The callback and icon update run only when isPlay was true, so a repeated pause stays
     * silent. The tick is removed in every case.
     */
    void pauseMedia(){
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            if (myApp.isPlay) {
                myApp.isPlay = false;
                changeSongCallBack.changeCallBack();
                pausePlayNoti();
            }
        }
        removeHandler();
    }
    /**
     * The equalizer is handed to shareUntil before it is released. Nothing happens when no player
     * exists.
     */
    private void resetMedia(){
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            if (myApp.mEqualizer != null) {
                shareUntil.setEqualizer(myApp.mEqualizer);
                myApp.mEqualizer.release();
                myApp.mEqualizer = null;
            }
            removeHandler();
        }
    }

    /**
     * MusicApp moves its own position first, then whatever entry posIndex now selects is loaded
     * and played.
     */
    public void next(){
        myApp.next();
        loadMediaAndPlay();
    }

    void pre(){
        if (mMediaPlayer != null){
            // The position is in milliseconds, truncated to whole seconds. At 6000 ms (6 s) the
            // current song restarts, while at 5999 ms (5 s) playback moves to the previous entry.
            if (mMediaPlayer.getCurrentPosition()/1000 > 5){
                loadMediaAndPlay();
            } else {
                onPre();
            }
        } else {
            onPre();
        }
    }
    private void onPre(){
        myApp.pre();
        loadMediaAndPlay();
    }

    /**
     * Returns whole seconds, and 0 when no player is loaded.
     */
    private int getCurrent(){
        if (mMediaPlayer != null) return mMediaPlayer.getCurrentPosition()/1000;
        return 0;
    }

    /**
     * Progress is in seconds, so 90 seeks to 90000 ms. Without a player the call does nothing.
     */
    void setCurrent(int progress){
        if (mMediaPlayer != null) mMediaPlayer.seekTo(progress*1000);
    }

    /**
     * Reposts itself every 1000 ms until removeHandler cancels it. Each run broadcasts "b_dru"
     * with the position in seconds in the "data" extra.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent("b_dru");
            i.putExtra("data", getCurrent());
            context.sendBroadcast(i);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        switch (myApp.rep){
            case REP_OFF:
                // With 4 entries, position 1 moves on while position 3 stops. Stopping broadcasts
                // position 0, clears isPlay, swaps the icon, ends the tick and fires the callback.
                // The player is kept, so a later startMedia starts the same file again.
                if (myApp.posIndex != myApp.arrIndex.size()-1){
                    next();
                } else {
                    Intent i = new Intent("b_dru");
                    i.putExtra("data", 0);
                    context.sendBroadcast(i);
                    myApp.isPlay = false;
                    pausePlayNoti();
                    removeHandler();
                    changeSongCallBack.changeCallBack();
                }
                break;
            case REP_ON:
                next();
                break;
            case REP_ONE:
                // Steps back one place (wrapping at 0 like pre) so that next() reloads the same
                // entry.
                myApp.pre();
                next();
                break;
        }
    }

    /**
     * All five PendingIntents share request code 0 and flags 0. They stay distinct because their
     * actions or target components differ. The im_album view acts as the play/pause button. It
     * starts with the pause icon because the notification is built while playback is starting.
     */
    private void initNoty(){
        notiSmall = new RemoteViews(context.getPackageName(), R.layout.notification_small);
        notiBig = new RemoteViews(context.getPackageName(), R.layout.notification_big);

        // intent open activity khi click noti
        Intent open= new Intent(context, ActivityPlay.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent intentOpen = PendingIntent.getActivity(context, 0, open, 0);

        // intent click
        Intent pre= new Intent(context, MusicService.class);
        pre.setAction("pre");
        PendingIntent prePIntent = PendingIntent.getService(context, 0, pre, 0);

        Intent play= new Intent(context, MusicService.class);
        play.setAction("play");
        PendingIntent playPIntent = PendingIntent.getService(context, 0, play, 0);

        Intent next= new Intent(context, MusicService.class);
        next.setAction("next");
        PendingIntent nextPIntent = PendingIntent.getService(context, 0, next, 0);

        Intent close= new Intent(context, MusicService.class);
        close.setAction("close");
        PendingIntent closePIntent = PendingIntent.getService(context, 0, close, 0);

        // gán intent cho view
        notiSmall.setOnClickPendingIntent(R.id.im_album, playPIntent);
        notiBig.setOnClickPendingIntent(R.id.im_album, playPIntent);
        notiSmall.setOnClickPendingIntent(R.id.im_next, nextPIntent);
        notiBig.setOnClickPendingIntent(R.id.im_next, nextPIntent);
        notiSmall.setOnClickPendingIntent(R.id.im_pre, prePIntent);
        notiBig.setOnClickPendingIntent(R.id.im_pre, prePIntent);
        notiSmall.setOnClickPendingIntent(R.id.im_close_noti, closePIntent);
        notiBig.setOnClickPendingIntent(R.id.im_close_noti, closePIntent);

        // set image for bt when remviews create
        notiSmall.setImageViewResource(R.id.im_album, R.drawable.ic_pause_while);
        notiBig.setImageViewResource(R.id.im_album, R.drawable.ic_pause_while);
        // From Android O a channel must exist before posting, so createChannel registers it and
        // returns its id. Earlier versions ignore the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(context, createChannel(context)).build();
        } else notification = new NotificationCompat.Builder(context, "music channel").build();
        notification.contentView = notiSmall;
        notification.bigContentView = notiBig;
        // The ongoing flag stops the user from swiping the notification away, which leaves the
        // close button as the way out.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_music;
        notification.sound = null;
        notification.contentIntent = intentOpen;
        // Promotes the service to the foreground. Later calls reuse the same id and so replace
        // this notification instead of adding a new one.
        context.startForeground(1315, notification);
    }
    /**
     * The text is set and pushed at once, while the artwork loads asynchronously through Glide.
     * The listener pushes the notification again when the image arrives or fails, falling back to
     * a stock icon on failure. Returning false leaves Glide's own handling of the result in place.
     */
    private void updateNoti(){
        ItemSong itemSong = myApp.arrPlay.get(myApp.arrIndex.get(myApp.posIndex));
        String path = ReadSong.getAlbumImage(context, itemSong.getAlbumId());
        Glide.with(context).asBitmap().load(path).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                notiSmall.setImageViewResource(R.id.im_noti, R.drawable.icon_no_album_noti);
                notiBig.setImageViewResource(R.id.im_noti, R.drawable.icon_no_album_noti);
                context.startForeground(1315, notification);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (resource == null) return false;
                Bitmap anh = BitmapUtils.getRoundedCornerBitmap(context, resource);
                notiSmall.setImageViewBitmap(R.id.im_noti, anh);
                notiBig.setImageViewBitmap(R.id.im_noti, anh);
                context.startForeground(1315, notification);
                return false;
            }
        }).submit();

        // text
        notiSmall.setTextViewText(R.id.tv_name_noti, text(itemSong.getName()));
        notiBig.setTextViewText(R.id.tv_name_noti, text(itemSong.getName()));
        notiSmall.setTextViewText(R.id.tv_artist_noti,text(itemSong.getArtist()));
        notiBig.setTextViewText(R.id.tv_artist_noti, text(itemSong.getArtist()));
        context.startForeground(1315, notification);
    }
    /**
     * Shows the pause icon while playing and the play icon while paused, then re-posts the
     * notification.
     */
    private void pausePlayNoti() {
        if (myApp.isPlay) {
            notiSmall.setImageViewResource(R.id.im_album, R.drawable.ic_pause_while);
            notiBig.setImageViewResource(R.id.im_album, R.drawable.ic_pause_while);
        } else {
            notiSmall.setImageViewResource(R.id.im_album, R.drawable.ic_play_while);
            notiBig.setImageViewResource(R.id.im_album, R.drawable.ic_play_while);
        }
        context.startForeground(1315, notification);
    }

    /**
     * Reapplies the enable flag to the current equalizer. Without a loaded player it does nothing.
     */
    public void applyEqualizer(){
        if (myApp.mEqualizer != null){
            myApp.mEqualizer.setEnabled(myApp.enableEqualizer);
            shareUntil.setEqualizer(myApp.mEqualizer);
        }
    }

    /**
     * Records whether ticks are wanted. MusicService toggles it through the "start_handler" and
     * "stop_handler" commands, and startHandler posts only while it is true.
     */
    private boolean isRun;
    void setRun(boolean b){
        isRun = b;
        if (b) startHandler();
        else removeHandler();
    }

    private void removeHandler(){
        handler.removeCallbacks(runnable);
    }

    private void startHandler(){
        // Removing first keeps at most one pending runnable. Otherwise two calls in a row would
        // send two broadcasts per second.
        removeHandler();
        if (isRun) handler.post(runnable);
    }

    void destroy(){
        handler.removeCallbacks(runnable);
        resetMedia();
    }

    /**
     * Registers the low-importance "music channel" and returns its id. If no NotificationManager
     * is available the service stops itself, but the id is still returned.
     */
    private synchronized String createChannel(Service context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String name = "My Music";
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel("music channel", name, importance);

        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            context.stopSelf();
        }
        return "music channel";
    }

    /**
     * Null fields show as the literal text "null" in the notification.
     */
    private String text(String s){
        return s == null ? "null": s;
    }

    /**
     * MusicService implements this to broadcast "update_activity" after play state or track
     * changes.
     */
    public interface ChangeSongCallBack{
        void changeCallBack();
    }
}
