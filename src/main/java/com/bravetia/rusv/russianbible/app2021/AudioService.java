/*
 * Plays the items of a Playlist through one MediaPlayer at a time, kept in player and replaced on
 * every track change. Commands arrive as intents in onStartCommand and flow through startPlay,
 * play, pause, resume and stopPlayback. Every state change goes through setState, which mirrors it
 * into the playlist and broadcasts it. MediaPlayer callbacks continue the flow: prepareAsync
 * leaves the state at Preparing until onPrepared starts the track, and onCompletion picks the next
 * index. Playlists loaded by a playlist manager arrive through the static onPlaylistLoaded, which
 * caches them by id and posts startPendingPlaylist to the main thread to finish a play that was
 * waiting for that list.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays a playlist with MediaPlayer: bundled asset tracks, live streams and remote files. Screens
 * bind to it for its state and send it the play, pause, stop, previous and next actions with
 * startService; it answers with local broadcasts and shows a notification while a track is loaded.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** The states announced with STATE_CHANGED; screens read them back with valueOf. */
    public static enum PlaybackState { Playing, Preparing, Paused, Stopped }

    /**
     * The action, extra and broadcast names below are all built from this prefix, so senders and
     * receivers must use exactly these strings.
     */
    private static final String PREFIX = "com.bravetia.rusv.russianbible.app2021.";
    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    /**
     * Absent means -1, which play reads as the playlist's current index.
     */
    private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    private static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_TITLE = PREFIX + "extra.TITLE";
    /**
     * Carries a PendingIntent that asks a playlist manager to load the named list when the service
     * does not have it yet.
     */
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    private static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    private static final String EXTRA_STATE = PREFIX + "extra.STATE";
    private static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    private static final String CHANNEL_ID = "playback";
    /**
     * The same id is used by notify and startForeground, so the paused and the playing
     * notification replace each other.
     */
    private static final int NOTIFICATION_ID = 1;

    /** Playlists the playlist managers loaded, by id, for plays that arrive without their screen. */
    private static final Map<String, Playlist> loadedPlaylists = new ConcurrentHashMap<>();
    /**
     * Set in onCreate and read by the static onPlaylistLoaded, which a playlist manager calls from
     * its worker thread.
     */
    private static volatile AudioService instance;

    /** The PLAYER_TYPE the last screen handed over. */
    public int playerType;

    /**
     * May be null; play then broadcasts error_no_playlist instead of playing.
     */
    private Playlist playlist;
    private boolean autoPlay;
    private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
    /**
     * Mirrored into playlist.playbackState by setState, so the two agree only while changes go
     * through setState.
     */
    private PlaybackState state = PlaybackState.Stopped;
    private MediaPlayer player;
    private AudioItem currentItem;
    private String nowPlayingText;
    private boolean streaming;
    /**
     * False from the creation of a player until its onPrepared; getCurrentPosition and resume
     * check it before touching the player.
     */
    private boolean prepared;
    /**
     * Set together with pendingIndex by startPlay when the list must be loaded first; cleared by
     * startPendingPlaylist or by a failed send.
     */
    private String pendingPlaylistId;
    private int pendingIndex;
    private final Random random = new Random();
    private Handler handler;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        broadcastManager = LocalBroadcastManager.getInstance(this);
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A screen that binds while auto-play is on restarts a paused track; otherwise binding
        // leaves playback unchanged.
        if (autoPlay && state == PlaybackState.Paused) {
            resume();
        }
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent that is null or has no action does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return START_NOT_STICKY;
        }
        // Without the extra, the player type handed over earlier is kept.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        if (ACTION_PLAY.equals(action)) {
            startPlay(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stopPlayback();
        } else if (ACTION_PREVIOUS.equals(action) || ACTION_NEXT.equals(action)) {
            // Previous and next only move within a non-empty playlist, and both are ignored when
            // none is set.
            if (playlist != null && playlist.size() > 0) {
                if (ACTION_NEXT.equals(action)) {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                } else {
                    playlist.moveToPrevious();
                }
                // While stopped, only the index moves and screens are told about it; nothing loads
                // until the next play.
                if (state == PlaybackState.Stopped) {
                    broadcast(new Intent(BROADCAST_TRACK_CHANGED));
                } else {
                    play(playlist.getCurrentIndex());
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // Cleared only if no newer instance has replaced this one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Keeps a reference to the list to play; the track loaded now plays on. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** With auto-play on, a screen binding to the service resumes a paused track. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    /** Position in the loaded track in ms, -1 while no track is ready. */
    public int getCurrentPosition() {
        if (player == null || !prepared) {
            return -1;
        }
        return player.getCurrentPosition();
    }

    public String getNowPlayingText() {
        // Falls back to the no_track string until a track has set the text.
        return nowPlayingText != null ? nowPlayingText : getString(R.string.no_track);
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean hasCurrentTrack() {
        return player != null && currentItem != null;
    }

    /** True when the loaded track comes over the network rather than from a file of the app. */
    public boolean isStreaming() {
        return streaming;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        // Without a playlist, the mode is reported as SEQUENTIAL.
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    /**
     * These getters expose the private action names so screens can build the intents this service
     * understands.
     */
    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    /** Stops and releases the player at once. */
    public void stopPlayback() {
        releasePlayer();
        setState(PlaybackState.Stopped);
        // true also removes the notification.
        stopForeground(true);
    }

    /** Called by a playlist manager when it has loaded a fresh playlist. */
    public static void onPlaylistLoaded(Playlist playlist) {
        // The cache is keyed by id, so lists without an id are not stored.
        if (playlist == null || playlist.id == null) {
            return;
        }
        loadedPlaylists.put(playlist.id, playlist);
        AudioService service = instance;
        if (service != null) {
            // Posted to the main thread so startPendingPlaylist changes the service's fields on
            // the same thread as the commands and the player callbacks.
            new Handler(Looper.getMainLooper()).post(new PendingPlaylistStarter(service, playlist.id));
        }
    }

    /** Called by a playlist manager with the playlist it has just expanded: a copy loaded before is outdated. */
    public static void onPlaylistExpanded(Playlist playlist) {
        if (playlist != null && playlist.id != null) {
            // Dropping the cached copy makes a later play for this id go through its load intent
            // again.
            loadedPlaylists.remove(playlist.id);
        }
    }

    /** Runs on the main thread once the playlist with this id has been loaded: plays a play that waited for it. */
    void startPendingPlaylist(String playlistId) {
        // Only the list the waiting play asked for starts. If pendingPlaylistId is "A" and "B"
        // finishes loading, "B" is only cached.
        if (playlistId != null && playlistId.equals(pendingPlaylistId)) {
            pendingPlaylistId = null;
            // If the cached entry was removed in the meantime, the playlist becomes null and play
            // reports error_no_playlist.
            setPlaylist(loadedPlaylists.get(playlistId));
            play(pendingIndex);
        }
    }

    /**
     * Runnable that passes a loaded playlist's id to the service's startPendingPlaylist when run, so
     * the call can be posted to run later.
     */
    static final class PendingPlaylistStarter implements Runnable {
        PendingPlaylistStarter(AudioService service, String playlistId) {
            this.service = service;
            this.playlistId = playlistId;
        }

        private final AudioService service;
        private final String playlistId;

        @Override
        public final void run() {
            service.startPendingPlaylist(playlistId);
        }
    }

    /**
     * A play intent may name the playlist (sent back by the cache service after a download); a
     * list the service lacks is loaded through the intent's PLAYLIST_LOAD_INTENT first.
     */
    private void startPlay(Intent intent) {
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        String id = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        // The cache is consulted only when the intent names a list other than the one already set.
        if (id != null && (playlist == null || !id.equals(playlist.id))) {
            Playlist loaded = loadedPlaylists.get(id);
            if (loaded == null) {
                PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
                if (loadIntent != null) {
                    // Remembered so startPendingPlaylist can replay this request once the list has
                    // loaded.
                    pendingPlaylistId = id;
                    pendingIndex = index;
                    String title = intent.getStringExtra(EXTRA_TITLE);
                    if (title != null) {
                        // The notification names the track while its list is still loading.
                        nowPlayingText = title;
                        showNotification();
                    }
                    try {
                        loadIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        // A cancelled load intent can never complete, so the wait is dropped and
                        // an error is sent.
                        pendingPlaylistId = null;
                        sendError(getString(R.string.error_no_playlist));
                    }
                }
                // Without a load intent, the play request ends here with nothing sent.
                return;
            }
            setPlaylist(loaded);
        }
        play(index);
    }

    /** Plays the track at index (-1: the playlist's current one); a paused track of that index resumes. */
    private void play(int index) {
        if (playlist == null) {
            sendError(getString(R.string.error_no_playlist));
            return;
        }
        if (index < 0) {
            index = playlist.getCurrentIndex();
        }
        // An out-of-range index is ignored with no broadcast.
        if (!playlist.isValidIndex(index)) {
            return;
        }
        AudioItem item = playlist.getItem(index);
        // Asking for the track already loaded continues it from its position instead of reloading
        // it.
        if (player != null && AudioItem.areSame(item, currentItem)) {
            resume();
            return;
        }
        playlist.setCurrentIndex(index);
        // The old player is released before a new one is made, so its callbacks are ignored by the
        // mp != player checks.
        releasePlayer();
        currentItem = item;
        nowPlayingText = item.title;
        streaming = !item.isAsset();
        player = new MediaPlayer();
        prepared = false;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist.assetFolder;
                // For example, assetFolder "audio" and uri "a.mp3" open "audio/a.mp3"; a null or
                // empty folder opens the uri as is.
                AssetFileDescriptor fd = getAssets().openFd(folder == null || folder.length() == 0
                        ? item.uri : folder + "/" + item.uri);
                // The offset and length limit the player to this asset's bytes within the
                // descriptor that openFd returns.
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(item.uri);
            }
            // Returns at once; onPrepared starts the track later if the state is still Preparing.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Set-up failures take the same path as player errors: stop, then an error broadcast.
            // The return skips the track-change broadcasts.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
        Intent text = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        text.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
        broadcast(text);
        // Preparing tells onPrepared to start the track; a pause before then switches to Paused,
        // and the track stays prepared but silent.
        setState(PlaybackState.Preparing);
        showNotification();
    }

    private void resume() {
        // A no-op when nothing is loaded or the track is already playing or starting.
        if (player == null || state == PlaybackState.Playing || state == PlaybackState.Preparing) {
            return;
        }
        // Not prepared yet, so this only marks the track to start in onPrepared.
        if (!prepared) {
            setState(PlaybackState.Preparing);
            return;
        }
        player.start();
        setState(PlaybackState.Playing);
        sendPosition();
        showNotification();
    }

    /** Pauses a playing track; a track still preparing stays paused once ready. */
    private void pause() {
        if (player == null || (state != PlaybackState.Playing && state != PlaybackState.Preparing)) {
            return;
        }
        // A player still preparing has not started, so only a playing one needs pausing.
        if (state == PlaybackState.Playing) {
            player.pause();
        }
        setState(PlaybackState.Paused);
        sendPosition();
        // Leaving the foreground while keeping the notification lets showNotification post the
        // paused version with notify.
        stopForeground(false);
        showNotification();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Callbacks from a player that was already replaced are ignored.
        if (mp != player) {
            return;
        }
        prepared = true;
        // Paused during preparation: the track is now ready, but it starts only on a later resume.
        if (state != PlaybackState.Preparing) {
            return;
        }
        mp.start();
        setState(PlaybackState.Playing);
        sendPosition();
        showNotification();
    }

    /** At the end of a track: the same again (repeat one), a random one (shuffle), the next, or stop. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        if (playlist == null || playlist.size() == 0) {
            stopPlayback();
            return;
        }
        int index = playlist.getCurrentIndex();
        // Repeat one keeps the index. Because releasePlayer clears player first, play's same-item
        // check fails and the track loads again from the start.
        if (repeatMode == Playlist.RepeatMode.ONE_TRACK) {
            // the same track again
        } else if (playlist.shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
            // Shuffle picks any index, including the one just played.
            index = random.nextInt(playlist.size());
        } else if (index + 1 < playlist.size()) {
            index++;
        } else if (repeatMode == Playlist.RepeatMode.ALL_TRACKS) {
            // Repeat all wraps past the last track: in a 5-track list, index 4 goes to 0.
            index = 0;
        } else {
            stopPlayback();
            return;
        }
        releasePlayer();
        play(index);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Taken before stopping so the error message can name the track that failed.
        String title = currentItem != null ? currentItem.title : "";
        stopPlayback();
        sendError(getString(R.string.audio_service_error, title));
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards.
        return true;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.playbackState = newState;
        }
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        // Sent as the enum name so receivers can parse it back with PlaybackState.valueOf.
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        broadcast(intent);
    }

    private void sendPosition() {
        Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
        // Sends -1 when no track is ready.
        intent.putExtra(EXTRA_SEEK_POSITION, getCurrentPosition());
        broadcast(intent);
    }

    private void sendError(String message) {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        // Adds the default category to every local broadcast, so receivers' filters must list it.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    /** Shows the loaded track; a tap opens the screen whose playlist plays. */
    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from API 26 on; calling this again with the same id does not create a
        // second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_service_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // A paused track shows the pause icon and can be swiped away; in the other states the
        // notification stays put.
        builder.setSmallIcon(state == PlaybackState.Paused
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
                .setContentTitle(getNowPlayingText())
                .setOngoing(state != PlaybackState.Paused)
                .setOnlyAlertOnce(true);
        if (playlist != null && playlist.id != null) {
            // Opens the activity whose class name equals the playlist id, with an extra telling it
            // that the notification opened it.
            Intent open = new Intent().setClassName(this, playlist.id);
            open.putExtra("fromNotification", true);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // A paused track only updates the notification, while the other states put the service in
        // the foreground with it.
        if (state == PlaybackState.Paused) {
            manager.notify(NOTIFICATION_ID, builder.build());
        } else {
            startForeground(NOTIFICATION_ID, builder.build());
        }
    }
}
