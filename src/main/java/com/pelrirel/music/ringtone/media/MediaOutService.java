/*
 * Plays local songs one at a time through a single MediaPlayer, from a playlist of URI strings
 * that the device library resolves to MediaLibItem entries. Commands arrive two ways: broadcasts
 * on the OUT_UISTATUS action, handled by MediaCommandReceiver, and calls on the player.Stub
 * returned from onBind. Both paths lead into playSong, pause and the getNextItem/getPrewItem
 * choice, which share the playlist, SHUFFLE, REPEAT_MODE and the static nowPlaying. State changes
 * go out as OUT_STATUS broadcasts whose status extra is playing, pause, end or error, and playing
 * also raises a foreground notification. A phone-state listener pauses music during a ringing or
 * active call and resumes it when the line is idle again.
 */
package com.pelrirel.music.ringtone.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.pelrirel.music.ringtone.Player_Sayfasi;
import com.pelrirel.music.ringtone.R;
import com.pelrirel.music.ringtone.appcommon.CommonNotficationHelperClass;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

public class MediaOutService extends Service {

    static final String ACTION_BACKGROUND = "com.pelrirel.music.ringtone.pr1.BACKGROUND";
    static final String ACTION_FOREGROUND = "com.pelrirel.music.ringtone.pr1.FOREGROUND";

    /**
     * Values for the CMD int extra read by MediaCommandReceiver; SET_PLAYLIST, NEXT, PREW,
     * SET_REPEAT_MODE and REFRESH_PLAYLIST have no case in its switch, so such a broadcast changes
     * only the playlist, and only when it carries a PLAYLIST extra.
     */
    public static final int CMD_SET_PLAYLIST = 1;
    public static final int CMD_PLAY = 2;
    public static final int CMD_NEXT = 5;
    public static final int CMD_PAUSE = 6;

    public static final int CMD_PREW = 4;

    public static final int CMD_SET_SHUFFLE = 7;
    public static final int CMD_SET_REPEAT_MODE = 8;
    public static final int CMD_SHUFFLE = 9;
    public static final int CMD_STOP = 10;
    public static final int CMD_REFRESH_PLAYLIST = 11;
    public static final int CMD_ENQUUE = 12;


    /**
     * Static, so the current song can be read without a binding; playSong sets it before loading
     * the file and scrobbleError moves it to the next item, so it can name a song that did not
     * play.
     */
    public static MediaLibItem nowPlaying;
    /**
     * Ordered song URI strings; the positions returned by getIndexOfItem index into it. It stays
     * null until a PLAYLIST or ENQUUE broadcast arrives.
     */
    private ArrayList<String> playlist;

    MediaFilter filter;

    boolean SHUFFLE = false;
    /**
     * SHUFFLE is checked before this in getNextItem; with shuffle off, REPEAT_SONG gives null
     * there, so only song completion replays the current song and the binder's playNext does
     * nothing.
     */
    MediaRepeatModes REPEAT_MODE = MediaRepeatModes.REPEAT_LIST;

    MediaPlayer mediaPlayer = null;
    /**
     * Set only when a call pauses music that was playing, so the idle call state resumes music
     * this service paused and not music the user paused.
     */
    boolean waitingOnCall = false;
    NotificationManager notificationManager = null;
    Notification notification = null;
    RemoteViews contentView = null;
    MediaDeviceLibibrary lib;
    MediaCommon constants = new MediaCommon();
    int recentPeriod = 15;
    /**
     * Static flag returned by the binder's isPlaying; playSong and resume set it true, and the
     * binder's stop and pause, call interruption and onDestroy set it false.
     */
    public static boolean IsPlaying = false;
    boolean isPaused = true;
    /**
     * Created on first use in getRandomSongIndex when onCreate has not made it.
     */
    Random randomGenerator = null;
    /**
     * Looked up by reflection in onCreate; startForeground/stopForeground are used when found,
     * otherwise setForeground. The argument arrays are reused on each call.
     */
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    private NotificationManager notify;
    private CustomPhoneStateListener customPhoneListener;

    /**
     * Invokes a reflected Service method on this instance, ignoring failures.
     */
    void invokeMethod(Method method, Object[] args)
    {
        // Exceptions thrown inside the invoked method are swallowed as well, so a failed
        // foreground change is not seen by callers.
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            // Should not happen.
        } catch (IllegalAccessException e) {
            // Should not happen.
        }
    }

    /**
     * Marks the service foreground with the notification under id, using startForeground(id,
     * notification) when it was found, otherwise setForeground(true) followed by a plain notify.
     */
    void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        // Fall back on the old API.
        mSetForegroundArgs[0] = Boolean.TRUE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
        // setForeground takes no notification, so it is posted here under the same id that
        // stopForegroundCompat cancels.
        notify.notify(id, notification);
    }

    void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            // true asks stopForeground to remove the notification as well.
            mStopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }

        // Fall back on the old API.  Note to cancel BEFORE changing the
        // foreground state, since we could be killed at that point.
        notify.cancel(id);
        mSetForegroundArgs[0] = Boolean.FALSE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // We want this service to continue running until it is explicitly
        // stopped.
        return START_STICKY;
    }

    public MediaOutService() {
    }

    /**
     * Sends CMD_REFRESH_PLAYLIST on the command action; MediaCommandReceiver has no case for it
     * and this intent has no PLAYLIST extra, so this service's state is left as it was.
     */
    public static void refreshCurrentPlaylist(Context _c) {
        Intent intent = new Intent("com.pelrirel.music.ringtone.pr1.media.MediaOutService.OUT_UISTATUS");
        intent.putExtra("CMD", MediaOutService.CMD_REFRESH_PLAYLIST);

        _c.sendBroadcast(intent);
    }

    /**
     * Ending a song drops foreground state first, then one second later replays the same song
     * under REPEAT_SONG or moves on by the playlist rules.
     */
    MediaPlayer.OnCompletionListener onSongComplate = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer arg0) {
            // Drops foreground state and broadcasts end before the next song starts; playSong's
            // scrobblePlay raises the notification again.
            scrobbleSongEnd();
            // Posted, so the thread that delivers completion callbacks is not held for the second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getNextItem can return null, and playSong(null) does nothing, leaving the
                    // player stopped. Example: with 3 items and index 2 playing, REPEAT_LIST wraps
                    // to index 0 while ADVANCE_LIST gives null.
                    if (REPEAT_MODE == MediaRepeatModes.REPEAT_SONG) {
                        playSong(MediaOutService.nowPlaying);
                    } else {
                        playSong(getNextItem());
                    }
                }
            }, 1000);
        }
    };

    BroadcastReceiver MediaCommandReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when CMD is missing, which matches no case.
            int cmd = intent.getIntExtra("CMD", -1);
            String ItemID = intent.getStringExtra("ITEM_ID");
            // A command with a PLAYLIST extra replaces the playlist; one without it keeps it.
            if (intent.hasExtra("PLAYLIST")) {
                playlist = (ArrayList<String>) intent.getSerializableExtra("PLAYLIST");
            }

            switch (cmd) {
                case CMD_PLAY:
                    // playSong(String) looks ItemID up in the playlist, so a URI not in the
                    // current list plays nothing.
                    playSong(ItemID);
                    break;
                case CMD_PAUSE:
                    pause();
                    break;
                case CMD_SHUFFLE:
                    // Unlike CMD_SET_SHUFFLE, this also skips at once to a random song.
                    SHUFFLE = true;
                    playSong(getNextItem());
                    break;
                case CMD_STOP:
                    // stopMediaPlayer broadcasts end first, then the next song starts, so this
                    // acts as a skip rather than a halt.
                    stopMediaPlayer();
                    playSong(getNextItem());
                    break;
                case CMD_SET_SHUFFLE:
                    // Only sets the flag; it takes effect at the next song choice.
                    SHUFFLE = intent.getBooleanExtra("shuffle", false);
                    break;
                case CMD_ENQUUE:
                    ArrayList<String> items = (ArrayList<String>) intent.getSerializableExtra("ITEMS");
                    if (items != null) {
                        // The items are added to the end of the list; with no list yet they
                        // make it.
                        if (playlist == null) {
                            playlist = new ArrayList<>();
                        }
                        for (String item : items) {
                            playlist.add(item);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        // The one player for the service's life; playSong resets and reuses it, and onDestroy
        // releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(onSongComplate);

        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it; below that, a sender needs the package's MEDIA_COMMAND permission.
        IntentFilter commandFilter =
                new IntentFilter("com.pelrirel.music.ringtone.pr1.media.MediaOutService.OUT_UISTATUS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(MediaCommandReceiver, commandFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(MediaCommandReceiver, commandFilter,
                    getPackageName() + ".permission.MEDIA_COMMAND", null);
        }
        customPhoneListener = new CustomPhoneStateListener();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The same listener is removed with LISTEN_NONE in onDestroy.
        telephonyManager.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Turns playlist URI strings into MediaLibItem entries in getSongFromURI.
        lib = new MediaDeviceLibibrary(this);

        this.notify = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // If either new method is missing, setForeground is tried, and when that is missing too
        // the service fails to create.
        try {
            mStartForeground = getClass().getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground",
                    mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
            try {
                mSetForeground = getClass().getMethod("setForeground",
                        mSetForegroundSignature);
            } catch (NoSuchMethodException e2) {
                throw new IllegalStateException(
                        "OS doesn't have Service.startForeground OR Service.setForeground!");
            }
            randomGenerator = new Random();
        }

    }

    /**
     * Parameter types for the getMethod lookups in onCreate; being static, they are set before any
     * instance runs onCreate.
     */
    private static final Class<?>[] mSetForegroundSignature = new Class[]{boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class[]{int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[]{boolean.class};

    /**
     * Reset leaves this MediaPlayer idle, ready for the next playSong.
     */
    private void stopMediaPlayer() {
        mediaPlayer.stop();
        mediaPlayer.reset();
        // Also drops foreground state, through scrobbleSongEnd.
        scrobbleSongEnd();
        IsPlaying = false;
    }

    private MediaLibItem getSongFromURI(String songFile) {
        // Each playlist choice passes through here to get the item whose file path and names
        // playSong and the binder read.
        return lib.fromUri(songFile);
    }

    /**
     * Tells the stream service to pause so only one source plays at a time.
     */
    private void pauseStreamMediaPlayer() {
        Intent intent = new Intent("com.pelrirel.music.ringtone.pr1.media.MediaStreamService.STREAM_UISTATUS");
        intent.putExtra("CMD", CMD_PAUSE);
        sendBroadcast(intent);
    }

    public void onStart(Intent intent, int startId) {
    }

    /**
     * Stops call listening, then stops and releases the player, drops foreground state and
     * unregisters the receiver; an exception in any step inside the try skips the steps after it.
     */
    public void onDestroy() {
        super.onDestroy();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);
        try {
            // stop is valid only for a player that has a song; an idle one is released as it is.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            IsPlaying = false;

            stopForegroundCompat(CommonNotficationHelperClass.MEDIA_NOTIFICATION_ID);

            if (MediaCommandReceiver != null) {
                unregisterReceiver(MediaCommandReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public IBinder onBind(Intent arg0) {
        // The binder's methods act on the same player, playlist and flags as the broadcast
        // commands.
        return mBinder;
    }

    /**
     * Returns a uniform index into playlist, or -1 for a missing or empty list. With two or more
     * items and a current song in the list, it redraws until the index differs: with 3 items and
     * the current song at 1, a draw of 1 repeats until 0 or 2 comes up.
     */
    private int getRandomSongIndex() {
        if (randomGenerator == null) {
            randomGenerator = new Random();
        }
        // A missing or empty list has no song to draw.
        if ((this.playlist == null) || this.playlist.isEmpty()) {
            return -1;
        }
        int nIndex = randomGenerator.nextInt(this.playlist.size());
        if ((this.playlist != null)
                && (this.playlist.size() > 1)
                && (MediaOutService.nowPlaying != null)) {
            int currentIndex = getIndexOfItem(MediaOutService.nowPlaying);
            if (nIndex == currentIndex) {
                do {
                    nIndex = randomGenerator.nextInt(this.playlist.size());
                }
                while (nIndex == currentIndex);
            }
        }
        return nIndex;
    }

    /**
     * Chooses what follows nowPlaying: a random item under shuffle, otherwise the next index,
     * wrapping to 0 under REPEAT_LIST and null past the end under ADVANCE_LIST. When nowPlaying is
     * null or not in the list, nCur is -1 and the first item is chosen.
     */
    private MediaLibItem getNextItem() {
        MediaLibItem result = null;
        if (this.playlist != null) {
            int nCur = getIndexOfItem(MediaOutService.nowPlaying);
            if (this.SHUFFLE) {
                if (getRandomSongIndex() != -1) {
                    result = getSongFromURI(this.playlist.get(getRandomSongIndex()));
                }
            } else {
                if (this.REPEAT_MODE == MediaRepeatModes.ADVANCE_LIST) {
                    if (nCur + 1 < this.playlist.size()) {
                        result = getSongFromURI(this.playlist.get(nCur + 1));
                    }
                } else if (this.REPEAT_MODE == MediaRepeatModes.REPEAT_LIST) {
                    if (nCur + 1 < this.playlist.size()) {
                        result = getSongFromURI(this.playlist.get(nCur + 1));
                    } else {
                        result = getSongFromURI(this.playlist.get(0));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Shuffle picks a random item. Otherwise the first item, or a song not in the list, has no
     * predecessor, so null is returned and playPrew does nothing.
     */
    private MediaLibItem getPrewItem() {
        MediaLibItem result = null;
        if (this.playlist != null) {
            int nCur = getIndexOfItem(MediaOutService.nowPlaying);
            if (this.SHUFFLE) {
                int nRandom = getRandomSongIndex();
                if (nRandom != -1) {
                    result = getSongFromURI(this.playlist.get(nRandom));
                }
            } else {
                // REPEAT_MODE is not consulted here, so stepping back never wraps from the first
                // item to the last.
                if (nCur > 0) {
                    result = getSongFromURI(this.playlist.get(nCur - 1));
                }
            }
        }
        return result;
    }

    /**
     * Linear search for the first entry equal to item's URI; -1 for a null item, a null list or no
     * match. With duplicates, the first occurrence wins, so next from a later copy goes to the
     * entry after the first copy.
     */
    public int getIndexOfItem(MediaLibItem item) {
        if ((this.playlist != null) && (item != null)) {
            for (int i = 0; i < this.playlist.size(); i++) {
                if (this.playlist.get(i).equals(item.getUri())) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Same search, comparing entries with itemID directly.
     */
    public int getIndexOfItem(String itemID) {
        if (this.playlist != null) {
            for (int i = 0; i < this.playlist.size(); i++) {
                if (this.playlist.get(i).equals(itemID)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Returns an item only when ItemID is in playlist; otherwise null, which playSong ignores.
     */
    private MediaLibItem getItem(String ItemID) {
        if (playlist != null) {
            for (String uri : playlist) {
                if (uri.equals(ItemID)) {
                    return getSongFromURI(uri);
                }
            }
        }
        return null;
    }

    public void playSong(String itemID) {
        MediaLibItem itm = getItem(itemID);
        playSong(itm);
    }

    public void pause() {
        // Does nothing unless playing, so a second pause sends no extra status; unlike the
        // binder's pause, it leaves IsPlaying set.
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            mediaPlayer.pause();
            isPaused = true;
            scrobblePause();
        }
    }

    /**
     * Ignores null. Otherwise it tells the stream service to pause, stops any song in progress,
     * then loads and starts the new one synchronously; scrobblePlay and the flags follow only a
     * successful start.
     */
    public void playSong(MediaLibItem song) {
        if (song != null) {

            pauseStreamMediaPlayer();

            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // Set before loading, so on failure scrobbleError's getNextItem counts on from the
                // song that failed.
                MediaOutService.nowPlaying = song;
                // reset returns the player to the idle state, the state in which setDataSource is
                // accepted.
                mediaPlayer.reset();

                mediaPlayer.setDataSource(song.getFilePath());


                // prepare blocks the calling thread until the file is ready.
                mediaPlayer.prepare();
                mediaPlayer.start();
                scrobblePlay();
                isPaused = false;
                IsPlaying = true;
            } catch (IllegalArgumentException e) {
                // A failed load reports error and moves nowPlaying to the next item, but starts
                // nothing.
                scrobbleError();
            } catch (IllegalStateException e) {
                scrobbleError();
            } catch (IOException e) {
                scrobbleError();
            }
        }
    }

    /**
     * Raises the notification with the track name, then broadcasts status playing; an exception
     * while building the notification skips the broadcast.
     */
    public void scrobblePlay() {
        try {
            Intent intent = new Intent("com.pelrirel.music.ringtone.pr1.media.MediaOutService.OUT_STATUS");
            intent.putExtra("status", "playing");
            startForegroundNotification(nowPlaying.getTrackName());
            sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds an ongoing, non-clearable notification from the ntf_playing layout showing the app
     * name and track name, and tapping it opens Player_Sayfasi. The earlier one under the same id
     * is cancelled first, and startForeground is called directly here.
     */
    private void startForegroundNotification(String trackName) {
        notify.cancel(CommonNotficationHelperClass.MEDIA_NOTIFICATION_ID);

        int icon = R.drawable.notification_icon;


        int iconLayoutId = R.layout.ntf_playing;
        int imageViewResourceId = R.id.imgNotf;
        int titleViewResourceId = R.id.txtInfoA;

        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, null, when);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;

        RemoteViews rv = new RemoteViews(this.getPackageName(), iconLayoutId);
        rv.setImageViewResource(imageViewResourceId, R.drawable.notification_icon);
        rv.setTextViewText(titleViewResourceId, getString(R.string.app_name));

        rv.setTextViewText(R.id.txtInfoB, trackName);
        notification.contentView = rv;
        notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, Player_Sayfasi.class), 0);

        startForeground(CommonNotficationHelperClass.MEDIA_NOTIFICATION_ID, notification);
    }

    public void scrobbleError() {
        try {
            if (this.playlist != null) {
                // nowPlaying can become null here, for example past the last item under
                // ADVANCE_LIST.
                nowPlaying = getNextItem(); //Advance to the next item.
            }

            Intent intent = new Intent("com.pelrirel.music.ringtone.pr1.media.MediaOutService.OUT_STATUS");
            intent.putExtra("status", "error");
            sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops foreground state, removing the notification, before broadcasting end; runs on song
     * completion and from stopMediaPlayer.
     */
    public void scrobbleSongEnd() {
        try {
            Intent intent = new Intent("com.pelrirel.music.ringtone.pr1.media.MediaOutService.OUT_STATUS");
            intent.putExtra("status", "end");
            stopForegroundCompat(CommonNotficationHelperClass.MEDIA_NOTIFICATION_ID);
            sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as scrobbleSongEnd but broadcasts pause, so a paused song shows no notification.
     */
    public void scrobblePause() {
        try {
            Intent intent = new Intent("com.pelrirel.music.ringtone.pr1.media.MediaOutService.OUT_STATUS");
            intent.putExtra("status", "pause");
            stopForegroundCompat(CommonNotficationHelperClass.MEDIA_NOTIFICATION_ID);
            sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ringing and off-hook pause music only if it is playing and mark waitingOnCall; idle resumes
     * from the paused position only when that mark is set, then clears it.
     */
    public class CustomPhoneStateListener extends PhoneStateListener {
        public void onCallStateChanged(int state, String incomingNumber) {

            super.onCallStateChanged(state, incomingNumber);
            try {
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if ((MediaOutService.this.waitingOnCall == true) && (MediaOutService.this.mediaPlayer != null)) {
                        if (!(MediaOutService.this.mediaPlayer.getCurrentPosition() == -1)) {
                            //Eski calan ignorlanacak.
                            pauseStreamMediaPlayer();
                            MediaOutService.this.mediaPlayer.start();
                            MediaOutService.this.isPaused = false;
                            MediaOutService.IsPlaying = true;
                            MediaOutService.this.waitingOnCall = false;
                            scrobblePlay();
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (MediaOutService.this.mediaPlayer != null) {
                        if (MediaOutService.this.mediaPlayer.isPlaying()) {
                            MediaOutService.this.waitingOnCall = true;
                            MediaOutService.this.mediaPlayer.pause();
                            MediaOutService.this.isPaused = true;
                            MediaOutService.IsPlaying = false;
                            scrobblePause();
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (MediaOutService.this.mediaPlayer != null) {
                        if (MediaOutService.this.mediaPlayer.isPlaying()) {
                            MediaOutService.this.waitingOnCall = true;
                            MediaOutService.this.mediaPlayer.pause();
                            MediaOutService.IsPlaying = false;
                            MediaOutService.this.isPaused = true;
                            scrobblePause();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Bound clients drive playback here; playNext and playPrew do nothing when no item is chosen.
     */
    private final player.Stub mBinder = new player.Stub() {

        @Override
        public void stop() throws RemoteException {
            // Unlike stopMediaPlayer, this sends no status and leaves nowPlaying set.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            IsPlaying = false;

        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return IsPlaying;
        }

        @Override
        public void resume() throws RemoteException {
            try {
                // Restarts from the paused position; any exception, such as from a player that was
                // reset, is swallowed and leaves the flags unchanged.
                if ((mediaPlayer != null) && (!(mediaPlayer.getCurrentPosition() == -1))) {
                    mediaPlayer.start();
                    isPaused = false;
                    IsPlaying = true;
                    scrobblePlay();
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void pause() throws RemoteException {
            if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
                mediaPlayer.pause();
                isPaused = true;
                scrobblePause();
                IsPlaying = false;
            }
        }

        // Milliseconds from the player; 0 when there is no player or the call throws.
        public int getPlayingPosition() throws RemoteException {
            int Pos = 0;

            try {
                if (mediaPlayer != null) {
                    Pos = mediaPlayer.getCurrentPosition();
                }
            } catch (Exception ex1) {
            }

            return Pos;
        }

        public int getDuration() throws RemoteException {
            if (mediaPlayer != null) {
                return mediaPlayer.getDuration();
            } else {
                return 0;
            }
        }

        @Override
        public void destroy() throws RemoteException {
            // stopSelf ends the service once no client is bound; onDestroy then does the teardown.
            stopSelf();
        }

        @Override
        public boolean isPaused() throws RemoteException {
            return isPaused;
        }

        @Override
        public void playNext() throws RemoteException {
            MediaLibItem Item = getNextItem();
            if (Item != null) {
                playSong(Item);
            }

        }

        @Override
        public void playPrew() throws RemoteException {
            MediaLibItem Item = getPrewItem();
            if (Item != null) {
                playSong(Item);
            }
        }

        @Override
        public void setShuffle(boolean Shuffle) throws RemoteException {
            SHUFFLE = Shuffle;
        }

        @Override
        public boolean getShuffle() throws RemoteException {
            return SHUFFLE;
        }

        @Override
        public void seek(int Pos) throws RemoteException {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(Pos);
            }
        }

        @Override
        public void setRepeatMode(int RepeatMode) throws RemoteException {
            // fromInt turns any int other than 0, 1 or 2 into REPEAT_LIST.
            REPEAT_MODE = MediaRepeatModes.fromInt(RepeatMode);

        }

        @Override
        public int getRepeatMode() throws RemoteException {
            return MediaRepeatModes.toInt(REPEAT_MODE);
        }

        @Override
        public String getNowPlaying() throws RemoteException {
            if (MediaOutService.nowPlaying == null) {
                return null;
            } else {
                return MediaOutService.nowPlaying.getItemID();
            }
        }

        @Override
        public String getTrackName() throws RemoteException {
            if (MediaOutService.nowPlaying != null) {
                return MediaOutService.nowPlaying.getTrackName();
            } else {
                return null;
            }
        }

        @Override
        public String getArtistName() throws RemoteException {
            if (MediaOutService.nowPlaying != null) {
                return MediaOutService.nowPlaying.getArtistName();
            } else {
                return null;
            }
        }

        @Override
        public String getGenre() throws RemoteException {
            if (MediaOutService.nowPlaying != null) {
                return MediaOutService.nowPlaying.getGenre();
            } else {
                return null;
            }
        }

        @Override
        public int getAlbumID() throws RemoteException {
            if (MediaOutService.nowPlaying != null) {
                // -1 stands for no current song.
                return MediaOutService.nowPlaying.getAlbumID();
            } else {
                return -1;
            }
        }

        @Override
        public boolean isRawFile() throws RemoteException {
            if (MediaOutService.nowPlaying != null) {
                return MediaOutService.nowPlaying.isRawFile();
            } else {
                return false;
            }
        }

    };
}
