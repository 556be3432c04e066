package com.bravetia.rusv.russianbible.app2021;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control buttons and its own track click and track
 * menu listener for PlaylistAdapter, so every user action on a row or a button arrives in one of
 * this class's methods.
 */
public class Shoutcastradio_1614008557_42c173d89a extends AndromoActivity
        implements View.OnClickListener,
                   PlaylistAdapter.TrackClickListener,
                   PlaylistAdapter.TrackMenuListener
{
    /**
     * Brings each playlist item's cache record in line with the offline settings and with what the
     * audio service is playing now. doInBackground returns whether any record changed, and
     * onPostExecute refreshes the list only in that case.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object>
    {
        /**
         * Must be set before execute(), because doInBackground reads activity.playlist and
         * activity.cacheService without checking activity itself.
         */
        Shoutcastradio_1614008557_42c173d89a activity;

        @Override
        protected final Object doInBackground(Object[] objectArr)
        {
            // Set to true by every branch that changes a cache record. It is returned boxed as a
            // Boolean and read back in onPostExecute.
            boolean result = false;

            // Without both a playlist and a cache service there is nothing to reconcile, so the
            // task returns false and the list is not redrawn.
            if ((activity.playlist != null) && (activity.cacheService != null))
            {
                // Both settings are read once per run, so every item in this pass is judged
                // against the same values even if they change while the loop runs.
                boolean keepOffline = CacheSettings.isCacheEnabled();
                boolean downloadOnStart = CacheSettings.isAutoDownloadEnabled();

                // With a bound audio service the loop also mirrors live playback into the cache
                // states. Without one, the else branch below only repairs the offline-download
                // flags.
                if (activity.audioService != null)
                {
                    // When the service is playing a different playlist, currentItem is
                    // AudioItem.empty(). Every later current-track check also tests
                    // playlistPlaying, so no item of this playlist gets a live state in that case.
                    boolean playlistPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = (playlistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty());
                    int itemCount = activity.playlist.size();

                    // isCancelled() is tested on every pass, so the cancel(true) in onStop stops
                    // the loop between two items rather than only at the end.
                    for (int i = 0; (i < itemCount) && (!isCancelled()); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null)
                        {
                            String uri = item.uri;
                            boolean isCurrentTrack = item.isSameAs(currentItem);

                            // Items with no cache record skip the record repairs below, but the
                            // current track can still get a live state in the block that follows.
                            if ((activity.cacheService.contains(uri)))
                            {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);

                                // A record marked downloaded is unmarked when offline keeping is
                                // switched off or the cached file no longer exists on disk.
                                // Example: keepOffline is true but the file was deleted, so
                                // isCachedFile returns false and the flag is cleared.
                                if (cacheItem.downloaded)
                                {
                                    if ((!keepOffline) || (!activity.isCachedFile(cacheItem.fileName)))
                                    {
                                        // This item should not be saved offline anymore
                                        activity.cacheService.setDownloaded(uri, false);
                                        result = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    // The record's state is DOWNLOADED but the downloaded flag is
                                    // not set. If offline keeping is on and the file exists, the
                                    // flag is set; otherwise the state falls back to NONE. Either
                                    // way the record changed.
                                    if ((keepOffline) && (activity.isCachedFile(cacheItem.fileName)))
                                    {
                                        // This item was already downloaded and cached for offline playback.
                                        activity.cacheService.setDownloaded(uri, true);
                                    }
                                    else
                                    {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }

                                    result = true;
                                }

                                // This single state value decides both whether a queued download
                                // resumes and whether a stale playing mark is cleared.
                                CacheItem.CacheState cacheState = cacheItem.state;

                                // Queued downloads resume only when auto download is on and the
                                // item is a downloadable file rather than a live stream. Resuming
                                // does not set result, because the record itself is not changed
                                // here.
                                if ((downloadOnStart) && (cacheState == CacheItem.CacheState.QUEUED))
                                {
                                    // Resume the queued download
                                    if ((item.isDownloadable()) && (!item.type.isLiveStream()))
                                    {
                                        activity.cacheService.download(item.uri);
                                    }
                                }
                                else if ((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING))
                                {
                                    // A PLAYING or STREAMING mark left on an item that is not the
                                    // service's current track, or on a playlist the service is no
                                    // longer playing, is downgraded to STOPPED.
                                    if ((!playlistPlaying) || (!isCurrentTrack))
                                    {
                                        // Not the current track anymore, so mark it as stopped
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }

                            // For the track the service is playing now, the cache state follows
                            // the player: STREAMING or PLAYING while it plays, PAUSED while it is
                            // paused.
                            if ((playlistPlaying) && (isCurrentTrack))
                            {
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                    {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else
                                    {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else if (activity.audioService.isPaused())
                                {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                else
                                {
                                    // Neither playing nor paused (for example stopped or
                                    // preparing): the state is left as it is and continue skips
                                    // result = true, so this item alone does not cause a refresh.
                                    continue;
                                }

                                result = true;
                            }
                        }
                    }
                }
                else
                {
                    // Same record repairs as above, but without a service there is no current
                    // track, so only the downloaded flag and the DOWNLOADED state are touched.
                    int itemCount = activity.playlist.size();

                    for (int i = 0; (i < itemCount) && (!isCancelled()); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null)
                        {
                            String uri = item.uri;

                            if ((activity.cacheService.contains(uri)))
                            {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);

                                if (cacheItem.downloaded)
                                {
                                    if ((!keepOffline) || (!activity.isCachedFile(cacheItem.fileName)))
                                    {
                                        // This item should not be saved offline anymore
                                        activity.cacheService.setDownloaded(uri, false);
                                    }
                                    else
                                    {
                                        // The download is still valid, so nothing changed.
                                        // continue skips the result = true below.
                                        continue;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if ((keepOffline) && (activity.isCachedFile(cacheItem.fileName)))
                                    {
                                        // This item was already downloaded and cached for offline playback.
                                        activity.cacheService.setDownloaded(uri, true);
                                    }
                                    else
                                    {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                else
                                {
                                    // Any other cache state is left alone, and continue keeps
                                    // result unchanged.
                                    continue;
                                }

                                // Reached only after one of the two repairs above changed the
                                // record.
                                result = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService cs = activity.cacheService;
            }

            return result;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // The cast assumes a Boolean result, which doInBackground returns on every path.
            boolean changed = (Boolean)result;

            // The whole list is redrawn only when the pass finished, changed something and the
            // RecyclerView still exists.
            if ((!isCancelled()) && (changed) && (activity.recyclerView != null))
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onTrackClick(int position)
    {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored so playTrack
        // never gets an index outside the playlist.
        if (position < 0)
        {
            return;
        }

        playTrack(position);

        getEventName();
        getString(R.string.Shoutcastradio_1614008557_42c173d89a_activity_title);
    }

    @Override
    protected final void applyToolbarColors(int contentColor, int toolbarColor)
    {
        // -1 means "no content color given". In that case the controls bar keeps its background
        // and controlsColor is left unchanged.
        if (contentColor != -1)
        {
            controlsColor = contentColor;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);

            if (layout != null)
            {
                layout.setBackgroundColor(controlsColor);
            }
        }

        // toolbarColor is passed on as it is; applyThemeColor treats -1 as "derive the color from
        // the toolbar theme".
        applyThemeColor(toolbarColor);
    }

    @Override
    public void onCreateTrackContextMenu(ContextMenu menuContext, int menuItemIndex)
    {
        // An index outside the playlist adds no entries at all, so onContextItemSelected never
        // sees an item for a track that does not exist.
        if ((playlist == null) || (!playlist.isValidIndex(menuItemIndex)))
        {
            return;
        }

        AudioItem audioItem = playlist.getItem(menuItemIndex);

        if (audioItem != null)
        {
            menuContext.setHeaderTitle(audioItem.title);
            // The menu item id carries the track index, and the group id selects the action: 6
            // info, 1 ringtone, 2 notification sound, 3 alarm sound, 4 share.
            // onContextItemSelected reads both back.
            menuContext.add(6, menuItemIndex, 0, R.string.audio_context_menu_track_info);
        }
        else
        {
            menuContext.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Ringtone is offered only when the flag allows it and the device reports a phone radio,
        // because setTrackAsSound refuses ringtones on devices without telephony anyway.
        if (ringtoneAllowed)
        {
            if ((hasTelephony()))
            {
                menuContext.add(1, menuItemIndex, 0, R.string.audio_context_menu_ringtone);
            }
        }

        if (notificationAllowed)
        {
            menuContext.add(2, menuItemIndex, 0, R.string.audio_context_menu_notification_sound);
        }

        if (alarmAllowed)
        {
            menuContext.add(3, menuItemIndex, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (contextShareAllowed)
        {
            menuContext.add(4, menuItemIndex, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public final String[] getActivityClassNames()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName()
    {
        return "Radio";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Shoutcastradio_1614008557_42c173d89a_activity_title);
    }

    @Override
    protected final boolean shouldShowAds()
    {
        return Shoutcastradio_1614008557_42c173d89a.andromoHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context receiveContext, Intent intent)
        {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 50 is the one requestWriteSettingsPermission passes to
        // startActivityForResult when it opens the system write-settings screen.
        switch (requestCode)
        {
            case 50:
            {
                // If the user granted write-settings access and a request is still pending, the
                // flow continues with the storage permission. Example: ringtone on track 4 leaves
                // pending (1, 4), and after the grant requestStoragePermission(1, 4) runs.
                if (canWriteSettings())
                {
                    if ((pendingPermissionType != -1) && (pendingTrackIndex != -1))
                    {
                        requestStoragePermission(pendingPermissionType, pendingTrackIndex);
                    }
                }
                else
                {
                    // Access was not granted, so the pending request is dropped and a later
                    // permission result cannot act on an old track index.
                    pendingPermissionType = -1;
                    pendingTrackIndex = -1;
                }

                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        if (v == null)
        {
            return;
        }

        int buttonId = v.getId();

        // Play hands this playlist to the service first, so the play action starts from this
        // playlist's current index (0 when there is no playlist) with player type 3.
        if (buttonId == R.id.play)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;

                Intent actionIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", ((playlist != null) ? playlist.getCurrentIndex() : 0));
                actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                startService(actionIntent);

                getEventName();
                getString(R.string.Shoutcastradio_1614008557_42c173d89a_activity_title);
            }

            return;
        }
        else if (buttonId == R.id.pause)
        {
            if (audioService != null)
            {
                Intent actionIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(actionIntent);
            }

            return;
        }
        else if (buttonId == R.id.stop)
        {
            if (audioService != null)
            {
                Intent actionIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(actionIntent);
            }

            return;
        }
        else if (buttonId == R.id.prev)
        {
            // When the service is playing this playlist, previous and next go to the service.
            // Otherwise only the local cursor moves and the list is redrawn to show the new
            // selection.
            if (isPlaylistPlaying())
            {
                Intent actionIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(actionIntent);
            }
            else if (playlist != null)
            {
                playlist.moveToPrevious();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (buttonId == R.id.next)
        {
            if (isPlaylistPlaying())
            {
                Intent actionIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(actionIntent);
            }
            else if (playlist != null)
            {
                playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (buttonId == R.id.indicator_shuffle)
        {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE. Any other mode value counts as not
            // sequential and switches back to SEQUENTIAL.
            if (getPlayMode() == Playlist.ShuffleMode.SEQUENTIAL)
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (buttonId == R.id.indicator_repeat)
        {
            // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. Without a playlist the cycle
            // starts from OFF, so the first tap selects ONE_TRACK.
            Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

            switch (repeatMode)
            {
                case ALL_TRACKS:
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }

                case OFF:
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                }

                case ONE_TRACK:
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        // The item id is the track index put there by onCreateTrackContextMenu. -1 marks an item
        // that was not built with an index, and those go to the superclass.
        int itemId = menuItem.getItemId();

        if (itemId == -1)
        {
            return super.onContextItemSelected(menuItem);
        }

        int groupId = menuItem.getGroupId();

        // Track info: the item is kept in pendingTrackInfo and the progress dialog is shown. Its
        // onPrepareDialog reads pendingTrackInfo and starts the fetch task.
        if (groupId == 6)
        {
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(itemId);

                if (audioItem != null)
                {
                    pendingTrackInfo = audioItem;
                    showDialog(3);
                }
            }
        }
        else
        {
            // These locals are shared by the cases below. clearPlaylist only decides whether the
            // list is redrawn after a progress reset.
            Intent actionIntent    = null;
            boolean clearPlaylist  = false;
            int requestCode        = 0;
            boolean playlistIsSame = false;

            switch (groupId)
            {
                // Groups 1 to 3 share one flow: first write-settings access (needed only on API 23
                // and later, see canWriteSettings), then the storage permission, then
                // setTrackAsSound. The group id doubles as the pending permission type.
                case 1:
                {
                    if (ringtoneAllowed)
                    {
                        if (canWriteSettings())
                        {
                            requestStoragePermission(1, itemId);
                        }
                        else
                        {
                            requestWriteSettingsPermission(1, itemId);
                        }
                    }

                    break;
                }

                case 2:
                {
                    if (notificationAllowed)
                    {
                        if (canWriteSettings())
                        {
                            requestStoragePermission(2, itemId);
                        }
                        else
                        {
                            requestWriteSettingsPermission(2, itemId);
                        }
                    }

                    break;
                }

                case 3:
                {
                    if (alarmAllowed)
                    {
                        if (canWriteSettings())
                        {
                            requestStoragePermission(3, itemId);
                        }
                        else
                        {
                            requestWriteSettingsPermission(3, itemId);
                        }
                    }

                    break;
                }

                case 4:
                {
                    // Share sends the formatted now-playing text of the selected track through an
                    // ACTION_SEND chooser of plain text.
                    if (contextShareAllowed)
                    {
                        Intent s = null;

                        if (playlist == null)
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            AudioItem item = playlist.getItem(itemId);

                            if (item != null)
                            {
                                String activityName = formatNowPlaying(item);

                                // An empty text falls back to the default track label, wrapped in
                                // the same listening_to format.
                                if (activityName.length() == 0)
                                {
                                    activityName = TrackLabels.getLabel(this, defaultIndex);
                                    activityName = getString(R.string.listening_to, activityName);
                                }

                                s = new Intent(Intent.ACTION_SEND);
                                s.setType("text/plain");
                                s.putExtra(Intent.EXTRA_TEXT, activityName);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }

                        if (s != null)
                        {
                            startActivity(s);
                        }
                    }

                    break;
                }

                case 11:
                {
                    // Group 11 downloads the track and plays it afterwards. The play request is
                    // wrapped in a PendingIntent that goes to the cache service together with the
                    // download.
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(itemId);

                        if ((item != null))
                        {
                            // Live streams and items that are not downloadable are skipped without
                            // a message.
                            if ((item.isDownloadable()) && (!item.type.isLiveStream()))
                            {
                                // A fresh request code from IdGenerator keeps this PendingIntent
                                // from matching an earlier one, so the platform does not hand back
                                // an older intent with different extras.
                                requestCode = IdGenerator.next();
                                String playlistTitle  = item.title;

                                // The play intent carries the track index, player type 3, the
                                // playlist id and the playlist manager prefix, so the service can
                                // rebuild the context when the intent fires later.
                                actionIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
                                actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", itemId);
                                actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);

                                if (playlist != null)
                                {
                                    actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", playlist.id);
                                }

                                actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614008557_42c173d89a_PlaylistManager.getActionPrefix());

                                if ((playlistTitle != null) && (!playlistTitle.isEmpty()))
                                {
                                    actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", playlistTitle);
                                }

                                // A second PendingIntent, wrapping a load of the saved playlist
                                // file, is attached so the service can load the playlist when it
                                // is not in memory. It also gets its own request code.
                                Intent loadIntent = Shoutcastradio_1614008557_42c173d89a_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614008557_42c173d89a_playlist.json");
                                actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, actionIntent, 0);

                                if (pendingIntent != null)
                                {
                                    // With a bound cache service the download starts directly.
                                    // Otherwise the same request goes to AudioCacheService as a
                                    // DOWNLOAD intent with AUTOPLAY set.
                                    if (cacheService != null)
                                    {
                                        cacheService.startDownload(item.uri, false, true, pendingIntent);
                                    }
                                    else
                                    {
                                        Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", item.uri);
                                        cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
                                        cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", pendingIntent);
                                        startService(cacheIntent);
                                    }

                                    getEventName();
                                    getString(R.string.Shoutcastradio_1614008557_42c173d89a_activity_title);
                                }
                                else
                                {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                    break;
                }

                case 12:
                {
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(itemId);

                        if ((item != null))
                        {
                            // Group 12 only downloads, with AUTOPLAY false, and uses the same
                            // bound-or-intent choice as group 11.
                            if ((item.isDownloadable()) && (!item.type.isLiveStream()))
                            {
                                if (cacheService != null)
                                {
                                    cacheService.download(item.uri);
                                }
                                else
                                {
                                    actionIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", item.uri);
                                    actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
                                    startService(actionIntent);
                                }
                            }
                        }
                    }

                    break;
                }

                case 13:
                {
                    // Group 13 cancels a running download and needs a bound cache service, because
                    // this case has no intent fallback.
                    if ((playlist != null) && (cacheService != null))
                    {
                        AudioItem item = playlist.getItem(itemId);

                        if ((item != null))
                        {
                            cacheService.cancelDownload(item.uri);
                        }
                    }

                    break;
                }

                // Groups 14 and 15 both simply play the selected track.
                case 14:
                case 15:
                {
                    playTrack(itemId);
                    getEventName();
                    getString(R.string.Shoutcastradio_1614008557_42c173d89a_activity_title);
                    break;
                }

                case 16:
                {
                    // Group 16 pauses only when the service is playing this playlist and the
                    // selected row is its current track. A pause for any other row is ignored.
                    if ((audioService != null) && (playlist != null))
                    {
                        playlistIsSame = playlist.isSameAs(audioService.getPlaylist());

                        // Autoplay is switched off before the action so the service does not start
                        // playing again on its own.
                        if ((playlistIsSame) && (playlist.isCurrentIndex(itemId)))
                        {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            actionIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(actionIntent);
                        }
                    }

                    break;
                }

                case 17:
                {
                    if ((audioService != null) && (playlist != null))
                    {
                        playlistIsSame = playlist.isSameAs(audioService.getPlaylist());

                        if ((playlistIsSame) && (playlist.isCurrentIndex(itemId)))
                        {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            actionIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(actionIntent);
                        }
                    }

                    break;
                }

                // Group 18 stops the current track and rewinds its saved progress to 0. For any
                // other track only the saved progress is reset, which needs the cache service.
                case 18:
                {
                    if ((audioService != null) && (playlist != null))
                    {
                        playlistIsSame = playlist.isSameAs(audioService.getPlaylist());

                        if ((playlistIsSame) && (playlist.isCurrentIndex(itemId)))
                        {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();

                            if (cacheService != null)
                            {
                                cacheService.setProgress(playlist.getItemUri(itemId), 0);
                            }

                            clearPlaylist = true;
                        }
                        else if (cacheService != null)
                        {
                            // With no cache service and a row that is not current, nothing changes
                            // and the list is not redrawn.
                            cacheService.setProgress(playlist.getItemUri(itemId), 0);
                            clearPlaylist = true;
                        }

                        // The redraw shows the rewound progress in the row.
                        if ((clearPlaylist))
                        {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();

                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                }

                // Group 19 deletes the cached file, either directly or through a DELETE intent
                // when the cache service is not bound.
                case 19:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(itemId);

                        if (audioItem != null)
                        {
                            if (cacheService != null)
                            {
                                cacheService.deleteFile(audioItem.uri);
                            }
                            else
                            {
                                actionIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
                                startService(actionIntent);
                            }
                        }
                    }

                    break;
                }

                default:
                {
                    // Unknown groups go to the superclass and its answer is returned. Every
                    // handled group returns true below, even when its action did nothing.
                    return super.onContextItemSelected(menuItem);
                }
            }
        }

        return true;
    }

    /**
     * onCreate reads saved state before it picks a playlist source, because showingTrackInfo and
     * the pending track info decide the maximum playlist age passed to loadPlaylist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Every receiver registered in onStart goes through this local manager, so broadcasts stay
        // inside the app process.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        boolean showInfo  = false;

        setActivityTitle(R.string.Shoutcastradio_1614008557_42c173d89a_activity_title);

        // The ViewStub is swapped for the radio controls layout. setInflatedId(View.NO_ID) keeps
        // the stub's own id off the inflated view.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

        // A layout without the stub skips inflation and falls straight through to the button
        // lookups.
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();

            // A null inflated view hides the stub so no empty space is reserved for the controls.
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        // Each button is looked up once and wired to onClick. A missing button is skipped, so
        // layouts without stop or pause still work.
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton  == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }

        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        // recyclerView is dereferenced elsewhere (onClick, playTrack, the receivers) without null
        // checks, so the layout must contain the recycler id.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 means "not looked up yet". The default label index is read once and later used as the
        // share fallback text.
        if (defaultIndex == -1)
        {
            defaultIndex = TrackLabels.getDefaultIndex(this);
        }

        // Each key read here mirrors a key written in onSaveInstanceState, so a rename must change
        // both places.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

            // A restored pending item means a track info fetch was running before recreation.
            // showInfo then forces a maximum age of 0 in the playlist load below.
            if (pendingTrackInfo != null)
            {
                showInfo = true;
            }

            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            // The restored title is put back into the view straight away, so the controls show it
            // before the service reconnects.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            // progressAnimating restores a refresh animation that was asked for before the menu
            // existed; onCreateOptionsMenu restarts it.
            progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();

        // AutoPlayTrack is honoured only on a fresh launch. A recreated activity keeps
        // autoPlayTrack at -1 so rotation does not restart playback.
        if (intent != null && savedInstanceState == null)
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Auto play of the first track is off, so only an explicit AutoPlayTrack extra starts
        // playback on its own.
        autoPlayFirst = false;

        // When the playlist manager is not already loading or expanding, this activity picks the
        // source itself. Otherwise it waits for the manager's broadcast.
        if (!Shoutcastradio_1614008557_42c173d89a_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                                                            R.array.Shoutcastradio_1614008557_42c173d89a_track_types,
                                                            R.array.Shoutcastradio_1614008557_42c173d89a_track_files);

            // An expandable playlist comes from the manager. 86400000 ms is 24 hours, the maximum
            // age of the saved file; 0 is passed instead while a track info dialog is shown or
            // being restored.
            if (playlistExpandable)
            {
                // Keeps the refresh item in the options menu.
                needRefreshAction = true;

                // Load saved (or expandable) playlist
                loadPlaylist(((!showingTrackInfo) && (!showInfo)) ? 86400000L : 0L);
            }
            else
            {
                // A fixed playlist is built here from the four parallel resource arrays (files,
                // titles, descriptions, types) and shown at once.
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.assetFolder              = "Shoutcastradio_1614008557_42c173d89a/radio_playlist_103";
                Playlist.PlaylistBuilder resourceBuilder = playlistBuilder.loadFromResources(this,
                                                 R.array.Shoutcastradio_1614008557_42c173d89a_track_files,
                                                 R.array.Shoutcastradio_1614008557_42c173d89a_track_titles,
                                                 R.array.Shoutcastradio_1614008557_42c173d89a_track_descriptions,
                                                 R.array.Shoutcastradio_1614008557_42c173d89a_track_types);
                resourceBuilder.source           = Playlist.PlaylistSource.AUTOMATIC;
                // At first creation neither the playlist nor the service is set yet (binding
                // starts in onStart), so getPlayMode returns SEQUENTIAL here.
                resourceBuilder.shuffleMode        = getPlayMode();
                resourceBuilder.repeatMode             = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName       = getClass().getName();
                // populateList attaches the adapter. With no service bound yet, its autoplay part
                // is skipped until onServiceConnected.
                playlist = resourceBuilder.build();
                populateList();
            }
        }
        else if (savedInstanceState == null)
        {
            // The manager is busy and this is a fresh launch: the refresh action is kept only for
            // expandable playlists, and its animation starts if an expansion is running.
            playlistExpandable = Playlist.isExpandable(this,
                                                            R.array.Shoutcastradio_1614008557_42c173d89a_track_types,
                                                            R.array.Shoutcastradio_1614008557_42c173d89a_track_files);
            needRefreshAction = playlistExpandable;

            if (Shoutcastradio_1614008557_42c173d89a_PlaylistManager.isExpanding(this))
            {
                beginRefresh();
            }
        }
        else if (Shoutcastradio_1614008557_42c173d89a_PlaylistManager.isExpanding(this))
        {
            // Recreated while the manager is busy: the animation restarts only for a running
            // expansion. The playlist itself arrives later through PlaylistManagerReceiver.
            beginRefresh();
        }

        // Hardware volume keys change the music stream while this screen is in front, even when
        // nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null)
        {
            // The display rotation at creation is kept in lastRotation.
            lastRotation = display.getRotation();
        }

        // -1 makes applyThemeColor take the primary color from the toolbar theme rather than from
        // a passed value.
        applyThemeColor(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            // Dialog 2 shows track info. Its view is kept in trackInfoView because onPrepareDialog
            // fills it and onSaveInstanceState reads its scroll position.
            case 2:
            {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this).a()
                                      .setView(trackInfoView)
                                      .a(new DialogInterface.OnClickListener()
                                      {
                                          @Override
                                          public final void onClick(DialogInterface dialog, int id)
                                          {
                                              // Both closing by the button and cancelling clear
                                              // showingTrackInfo, so a later recreation does not
                                              // open the dialog again.
                                              showingTrackInfo = false;
                                          }
                                      })
                                      .setOnCancelListener(new DialogInterface.OnCancelListener()
                                      {
                                          @Override
                                          public final void onCancel(DialogInterface dialog)
                                          {
                                              showingTrackInfo = false;
                                          }
                                      })
                                      .create();

                break;
            }

            // Dialog 3 is the indeterminate "getting track info" spinner shown while a fetch task
            // runs.
            case 3:
            {
                dialog = new ProgressDialog(this);

                ProgressDialog progressDialog = (ProgressDialog)dialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        // Cancelling stops the running fetch and forgets the item. removeDialog
                        // makes the next showDialog(3) build a new dialog, so onPrepareDialog
                        // starts a new fetch.
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfo = null;
                            removeDialog(3);
                        }
                    }
                });

                break;
            }

            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share item is forced into the action bar with its own icon when sharing is on, and
        // removed otherwise.
        if (showShareAction)
        {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // refreshItem must be stored before beginRefresh runs, because beginRefresh can only
        // expand the action view of an existing item.
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);

            // An animation asked for before the menu existed (progressAnimating true) starts now
            // that the item is there.
            if (progressAnimating)
            {
                beginRefresh();
            }
        }
        else
        {
            // Clearing refreshItem makes beginRefresh and endRefresh only change the flag while
            // there is no refresh action.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Ends in the superclass's createOptionsMenu with the same inflater, so its own items are
        // added after these.
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy()
    {
        // A fetch still running is cancelled so it cannot report into a destroyed activity.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfo = null;
        // The service reference is dropped. The binding itself was already released in onStop.
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        switch (item.getItemId())
        {
            // Always answers that there is no current track, and consumes the item.
            case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }

            case R.id.refresh:
            {
                // The scroll position is saved first, because the expanded playlist replaces the
                // adapter contents and populateList then restores that position.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Shoutcastradio_1614008557_42c173d89a_activity_title);
                result = true;
                break;
            }

            // The three repeat items do nothing without a playlist and then fall through to the
            // superclass. With one they set the mode without a toast.
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }

                break;
            }

            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }

                break;
            }

            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }

                break;
            }

            case R.id.share:
            {
                // The share text prefers the service's live now-playing text. The local playlist's
                // current item is used only when the service has no current track.
                String text = "";

                if ((audioService != null) && (audioService.hasCurrentTrack()))
                {
                    String title = audioService.getNowPlayingText();

                    // The no_track placeholder is never shared as a title.
                    if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
                    {
                        text = getString(R.string.listening_to, title);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();

                    // A shareable URI is added after a space. Example: title T and URI U give the
                    // listening_to text for T, then " U".
                    if ((audioItem != null) && (audioItem.hasShareableUri()))
                    {
                        if (text.length() > 0)
                        {
                            text = text + " ";
                        }

                        text = text + audioItem.uri;
                    }
                }
                else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
                {
                    // Without a current track in the service, the local current item is formatted
                    // the same way as in the context-menu share.
                    text = formatNowPlaying(playlist.getCurrentItem());
                }

                String activityName = text;

                // With nothing to share, the default track label is used so the shared text is
                // never empty.
                if (activityName.length() == 0)
                {
                    activityName = TrackLabels.getLabel(this, defaultIndex);
                    activityName = getString(R.string.listening_to, activityName);
                }

                Intent s = new Intent(Intent.ACTION_SEND);
                s.setType("text/plain");
                s.putExtra(Intent.EXTRA_TEXT, activityName);
                startActivity(s);
                result = true;
                break;
            }

            // The shuffle items leave result false, so the superclass also gets the item after the
            // mode changes.
            case R.id.shuffle_mode_off:
            {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }

            case R.id.shuffle_mode_on:
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }

            // Stop goes to the service even when it is playing another playlist.
            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent actionIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(actionIntent);
                }

                result = true;
                break;
            }
        }

        // The superclass is asked only when no case here handled the item.
        return ((result) || (super.onOptionsItemSelected(item)));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        saveListPosition();
        // Cleared here and set in onRetainCustomNonConfigurationInstance, so it is true only
        // between a configuration-change retain and the next pause.
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        View heading = null;
        View line = null;
        TextView text = null;

        // Each time dialog 2 is shown, its views are filled from the info fields, which survive
        // recreation through the saved state.
        if (id == 2)
        {
            // Nothing is filled unless the dialog was opened by applyTrackInfo or restored as
            // showing, and its view exists.
            if ((showingTrackInfo) && (trackInfoView != null))
            {
                text = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (text != null)
                {
                    // A missing title is shown as the track_has_no_title text instead of a blank
                    // line.
                    text.setText((infoTitle != null) && (infoTitle.length() > 0) ? infoTitle : getString(R.string.track_has_no_title));
                }

                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView)trackInfoView.findViewById(R.id.artist_text);

                // The artist, album, year, infoShoutcast and description sections all follow one
                // rule: heading, divider and text are shown together when the value is non-empty
                // and hidden together otherwise.
                if ((infoArtist != null) && (infoArtist.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null)
                    {
                        text.setText(infoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);

                if ((infoAlbum != null) && (infoAlbum.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null)
                    {
                        text.setText(infoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);

                if ((infoYear != null) && (infoYear.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null)
                    {
                        text.setText(infoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if ((infoShoutcast != null) && (infoShoutcast.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null)
                    {
                        text.setText(infoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);

                if ((infoDescription != null) && (infoDescription.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null)
                    {
                        text.setText(infoDescription);
                        text.setVisibility(View.VISIBLE);

                        // The scroll position restored from the saved state can only be applied
                        // after layout, so scrollTo is posted to run after the dialog's first
                        // pass.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null)
                        {
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null)
                    {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            // Dialog 3 starts the fetch for pendingTrackInfo. Without an item, a failure toast is
            // posted instead.
            if (pendingTrackInfo != null)
            {
                AudioItem item = pendingTrackInfo;

                // Live streams are queried through StreamInfoTask with the stream URI. Other items
                // read tags, from the asset file or from the remote file.
                if (item.type.isLiveStream())
                {
                    // A URI equal to lastBadHtml skips the query, and the info dialog opens at
                    // once with an empty stream info, so only item title and description are
                    // shown.
                    if (isNewBadHtml(item.uri))
                    {
                        pendingTrackInfo = item;
                        Shoutcastradio_1614008557_42c173d89a_StreamInfoListener callbacks = new Shoutcastradio_1614008557_42c173d89a_StreamInfoListener(this, item);

                        StreamInfoTask streamInfoTask = new StreamInfoTask(callbacks);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[] { item.uri });
                    }
                    else
                    {
                        // applyTrackInfo clears the task and pending fields and posts the dialog
                        // swap.
                        applyTrackInfo(item, ShoutcastInfo.empty());
                    }
                }
                else
                {
                    pendingTrackInfo = item;
                    Shoutcastradio_1614008557_42c173d89a_TrackInfoReceiver callbacks = new Shoutcastradio_1614008557_42c173d89a_TrackInfoReceiver(this, item);

                    // Assets are opened as a file descriptor under the playlist's asset folder.
                    // Example: folder "…/radio_playlist_103" and URI "a.mp3" give
                    // "…/radio_playlist_103/a.mp3"; a null or empty folder uses the URI alone.
                    if (item.isAsset())
                    {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callbacks);
                        trackInfoTask = assetInfoTask;

                        try
                        {
                            String uri = item.uri;
                            String assetUri = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614008557_42c173d89a/radio_playlist_103";

                            if (assetUri != null && (!"".equals(assetUri)))
                            {
                                assetUri = assetUri + "/" + uri;
                            }
                            else
                            {
                                assetUri = uri;
                            }

                            // openFd throws IOException for a missing asset, which is handled
                            // below before any task runs.
                            assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetUri) });
                        }
                        catch (IOException e)
                        {
                            // On failure the fetch state is cleared and a runnable for a track
                            // without tags is posted to the handler.
                            e.printStackTrace();
                            trackInfoTask     = null;
                            pendingTrackInfo  = null;

                            if (handler != null)
                            {
                                handler.post(new Shoutcastradio_1614008557_42c173d89a_TrackInfoWithoutTags(this, item));
                            }
                        }
                    }
                    else
                    {
                        // Remote files are fetched by URI. The running task is kept in
                        // trackInfoTask so cancel and onDestroy can stop it.
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callbacks);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(new String[] { item.uri });
                    }
                }
            }
            else if (handler != null)
            {
                handler.post(new Shoutcastradio_1614008557_42c173d89a_TrackInfoFailedToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // The request codes are the pending permission types passed to requestPermissions: 1
            // ringtone, 2 notification sound, 3 alarm. Each acts only when the first result is a
            // grant.
            case 1:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            }

            case 2:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            }

            case 3:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }

                break;
            }

            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        // The pending request is cleared after every result, granted or not, including results
        // passed to the superclass.
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Returning to a stopped activity reloads an expandable playlist to match the manager's
        // state: EXPANDED expands again and SAVED loads the file no older than 24 hours (86400000
        // ms).
        if (playlistExpandable)
        {
            AdLoader.refresh();

            PlaylistStatus status = Shoutcastradio_1614008557_42c173d89a_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The pending item is saved only while a fetch is running; onCreate reads it back to know
        // a fetch was interrupted.
        if (pendingTrackInfo != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfo);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll position is taken from the live dialog only while it shows. Otherwise the
        // last stored trackInfoScrollY is not saved.
        if ((showingTrackInfo) && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // The info fields are saved even when the dialog is hidden, so a restored dialog 2 can be
        // refilled without fetching again.
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        // The refresh state, menu flag and expandable flag are saved because onCreate can skip
        // recomputing them when the playlist manager is busy.
        outState.putBoolean("StartProgressWhenActionReady", progressAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The player type is read from preferences each time the activity becomes visible.
        playerType = PodcastPreferences.getPlayerType(this);

        // bindPending stops a second bindService call while a bind is in flight; onStop clears
        // both flags after unbinding.
        if (!serviceBound)
        {
            if (!bindPending)
            {
                bindPending = true;
                Intent startIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
                startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
                // BIND_AUTO_CREATE creates the service if needed. The START action and player type
                // 3 travel in the bind intent.
                bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
            }
        }

        // Each receiver is registered only when its field is null. onStop unregisters it and sets
        // the field back to null, so one start and stop cycle registers each receiver exactly
        // once.
        if (audioReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null)
            {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Before the service is connected this returns at once, and onServiceConnected calls it
        // again.
        syncPlaybackState();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if ((playlistExpandable) && (!Shoutcastradio_1614008557_42c173d89a_PlaylistManager.isSavingOrExpanding(this)))
        {
            savePlaylist();
        }

        // The cache sync is cancelled so its loop stops between items and onPostExecute does not
        // refresh a hidden list.
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Clearing bindPending together with serviceBound lets the next onStart bind again.
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }

        // Each receiver field is set back to null so onStart registers a new one.
        if (audioReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Blinking and polling start again when the service connects on the next start.
        restartBlinker();
        if (timeView != null)
        {
            timeView.removeCallbacks(progressUpdater);
        }

        // The cached views are forgotten so the next lookup goes through findViewById. A null
        // titleView also makes syncPlaybackState set the title again.
        titleView = null;
        seekBar = null;
        // Any refresh animation is collapsed, and progressAnimating is cleared with it.
        endRefresh();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Receives the audio service's state, position, now-playing text, track and error broadcasts,
     * and updates the controls only while the service is playing this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context receiveContext, Intent intent)
        {
            String action = intent.getAction();

            // Broadcasts about another playlist are ignored, so this screen never shows the state
            // of a different radio list.
            if (!isPlaylistPlaying())
            {
                return;
            }

            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws for a null or unknown name, so the service must always send
                // a STATE extra with one of the PlaybackState names.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                    // Playing resumes the position display and shows the pause button.
                    // restartBlinker stops the blink timer and makes the time text visible again.
                    case Playing:
                    {
                        syncPlaybackState();
                        updatePlayPauseButtons(true);
                        restartBlinker();
                        break;
                    }

                    // Paused hides the pause button and, through stopBlinker, starts the blink
                    // timer that flashes the time text.
                    case Paused:
                    {
                        updatePlayPauseButtons(false);
                        stopBlinker();
                        break;
                    }

                    // Stopped rewinds the seek bar and blanks the title unless it already shows
                    // the no_track placeholder.
                    case Stopped:
                    {
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        restartBlinker();

                        if (statusText != null)
                        {
                            if (!statusText.equals(getString(R.string.no_track)))
                            {
                                setTrackTitle("");
                            }
                        }

                        break;
                    }

                    // Preparing shows the next track's text and a zeroed position before playback
                    // starts.
                    case Preparing:
                    {
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        restartBlinker();

                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }

                // Every state change redraws the list so the rows show the new playing state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action))
            {
                // The time text updates even without a seek bar; setTimeText looks the view up
                // when needed.
                if (seekBar != null)
                {
                    int time = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(time);
                    setTimeText(TimeFormatter.format(time));
                }
                else
                {
                    int time = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(time));
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String arg = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");

                // An empty text shows the no_track placeholder. A real text arriving while the
                // service is stopped is blanked unless the title already shows the placeholder.
                if ((arg == null) || (arg.length() == 0))
                {
                    arg = getString(R.string.no_track);
                }
                else if (audioService != null)
                {
                    if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)
                    {
                        if (statusText != null)
                        {
                            if (!statusText.equals(getString(R.string.no_track)))
                            {
                                arg = "";
                            }
                        }
                    }
                }

                setTrackTitle(arg);
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action))
            {
                // An error message replaces the track title. A broadcast without a message changes
                // nothing.
                String arg = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");

                if (arg != null)
                {
                    setTrackTitle(arg);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context receiveContext, Intent intent)
        {
            String action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Handles the playlist manager's broadcasts: a loaded or expanded playlist replaces the shown
     * one and is handed to the service, a failed load falls back to expanding, and an expansion
     * error ends the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context receiveContext, Intent intent)
        {
            String action;
            String errorType     = null;
            boolean allowPlay    = false;
            Playlist playlist    = null;
            PlaylistStatus status = null;

            action = intent.getAction();

            if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // allowPlay is computed before the field is replaced, so it compares the service's
                // playlist with the previous local one: the new list goes to the service only if
                // the service had none or was playing the old one.
                allowPlay = ((audioService != null) &&
                             ((audioService.getPlaylist() == null) ||
                              (audioService.getPlaylist().isSameAs(Shoutcastradio_1614008557_42c173d89a.this.playlist))));
                // Repeat is reset to OFF on every load. Shuffle comes from getPlayMode, which
                // still reads the old local playlist at this point.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlayMode();
                // The local variable shadows the field, so the field is reached as
                // Shoutcastradio_1614008557_42c173d89a.this.playlist.
                playlist = Shoutcastradio_1614008557_42c173d89a_PlaylistManager.getPlaylist();

                if (playlist != null)
                {
                    Shoutcastradio_1614008557_42c173d89a.this.playlist = playlist;
                    Shoutcastradio_1614008557_42c173d89a.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1614008557_42c173d89a.this.playlist.shuffleMode = shuffleMode;
                    // mergePlaylist runs before populateList, so the adapter shows the current
                    // index and playback state taken from the service.
                    mergePlaylist(Shoutcastradio_1614008557_42c173d89a.this.playlist);
                    populateList();
                    // The loaded playlist is written back through the manager right away.
                    savePlaylist();

                    // mergePlaylist already hands the playlist to the service when one is bound.
                    // This assignment repeats the handover only when allowPlay was true.
                    if (allowPlay)
                    {
                        audioService.setPlaylist(Shoutcastradio_1614008557_42c173d89a.this.playlist);
                        audioService.playerType = 3;
                    }

                    // Once the service plays the new list the controls are synced, and a paused
                    // player starts the blink timer through stopBlinker.
                    syncPlaybackState();

                    if (audioService != null)
                    {
                        if ((isPlaylistPlaying()))
                        {
                            if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                            {
                                stopBlinker();
                            }
                        }
                    }
                }
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No saved playlist could be used, so the list is built again through an
                // expansion, which also starts the refresh animation.
                expandPlaylist();
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same handover as the load case, but the expanded list is not saved here, since
                // expandPlaylist asks the manager to save after expanding. The refresh animation
                // then ends.
                allowPlay = ((audioService != null) &&
                             ((audioService.getPlaylist() == null) ||
                              (audioService.getPlaylist().isSameAs(Shoutcastradio_1614008557_42c173d89a.this.playlist))));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlayMode();
                playlist = Shoutcastradio_1614008557_42c173d89a_PlaylistManager.getPlaylist();

                if (playlist != null)
                {
                    Shoutcastradio_1614008557_42c173d89a.this.playlist = playlist;
                    Shoutcastradio_1614008557_42c173d89a.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1614008557_42c173d89a.this.playlist.shuffleMode = shuffleMode;
                    mergePlaylist(Shoutcastradio_1614008557_42c173d89a.this.playlist);
                    populateList();

                    if (allowPlay)
                    {
                        audioService.setPlaylist(Shoutcastradio_1614008557_42c173d89a.this.playlist);
                        audioService.playerType = 3;
                    }
                }

                endRefresh();
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The error status is a PlaylistStatus name. valueOf throws for an unknown one, so
                // the manager must send valid names.
                errorType = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");

                if (errorType != null)
                {
                    status = PlaylistStatus.valueOf(errorType);

                    switch (status)
                    {
                        default:
                        {
                            break;
                        }

                        // Only an expansion error ends the refresh animation. Other errors are
                        // ignored here.
                        case ERROR_EXPANDING:
                        {
                            endRefresh();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Set and cleared by cacheConnection. Most callers check for null and fall back to sending
     * intents to AudioCacheService.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private CacheSyncTask cacheSyncTask;
    /**
     * True only between onServiceConnected and onStop or onServiceDisconnected.
     */
    private boolean serviceBound = false;
    private boolean cacheBound;
    /**
     * True from the bindService call until onStop unbinds. It keeps onStart from binding twice.
     */
    private boolean bindPending = false;
    private boolean autoPlayFirst;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * True when a refresh animation was asked for while refreshItem was null. onCreateOptionsMenu
     * then starts it, and it is saved across recreation.
     */
    private boolean progressAnimating;
    /**
     * Decides whether the options menu keeps the refresh item; true exactly for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    // When showing track info dialog, we use this to save whether the
    // dialog is showing or not
    boolean showingTrackInfo;
    private Playlist playlist;
    /**
     * Starts as STREAM and is replaced in onStart from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private PlaylistLoader trackInfoState;
    private SeekBar seekBar;
    private TextView timeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog, saved in onSaveInstanceState and applied in
     * onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * These six fields hold the text shown by dialog 2. fillTrackInfo writes them and they survive
     * recreation through the saved state.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * The item whose info is being fetched: set by the info menu action, cleared by
     * applyTrackInfo, by cancel and by onDestroy.
     */
    AudioItem pendingTrackInfo;
    /**
     * The running fetch, kept so the progress dialog's cancel and onDestroy can stop it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared by isNewBadHtml. volatile makes a write from any thread visible to the UI thread
     * without locking.
     */
    volatile String lastBadHtml;
    /**
     * Mirrors the title text even while no title view exists, so onSaveInstanceState can save it.
     */
    private String statusText;
    /**
     * -1 means the default label index is not loaded yet; onCreate fills it.
     */
    int defaultIndex = -1;
    private int controlsColor;
    /**
     * -1 in both fields means no ringtone, notification or alarm request is waiting. The request
     * methods set them and every outcome clears them.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;
    private static AndromoActivity.AdHelper andromoHelper = new AndromoActivity.AdHelper();
    private static boolean enabled = true;

    /**
     * On connect, takes the service from the binder, shows its state, then makes the service and
     * this activity share one playlist, and finally runs any pending autoplay.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder holds a reference to the service; a null result leaves audioService null
            // and the null checks below skip the rest.
            audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
            serviceBound = true;
            // Syncs before the playlist reconciliation, so the controls show the service's state
            // as soon as possible when it is already playing this list.
            syncPlaybackState();

            if ((audioService != null) && (isPlaylistPlaying()) && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused))
            {
                stopBlinker();
            }

            if ((playlist != null) && (audioService != null))
            {
                Playlist servicePlaylist = audioService.getPlaylist();

                // The service already has a non-empty list. When it is the same playlist, the
                // service's object is adopted so both sides share one current index and playback
                // state.
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
                {
                    // A different non-empty list stays in the service untouched; this activity
                    // then shows its own list without taking over playback.
                    if (playlist.isSameAs(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();

                        if (playlistAdapter != null)
                        {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else
                {
                    // An empty or missing service list is replaced by the local one, with autoplay
                    // off so nothing starts by itself.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // An explicit autoplay track wins over autoPlayFirst, and both are consumed so
                // reconnecting does not replay.
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                    return;
                }

                if (autoPlayFirst)
                {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * On connect, sets the cache service's current name before merging in this activity's own
     * cache data file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            cacheService = (AudioCacheService)((ServiceBinder)binder).serviceReference.get();
            cacheBound = true;
            cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad("Shoutcastradio_1614008557_42c173d89a_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            trackInfoState = null;
        }
    };

    // Toggles the time display on and off while playback is paused
    private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            if (timeView != null)
            {
                // The visibility follows titleBlinkOn and the flag is flipped after each tick, so
                // successive ticks alternate visible and invisible.
                if (titleBlinkOn)
                {
                    timeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    timeView.setVisibility(View.INVISIBLE);
                }

                titleBlinkOn = !titleBlinkOn;
            }
        }
    });

    /**
     * Polls the playback position once a second while the service is playing. Each run reposts
     * itself only while isPlaying() is true, so the loop ends when playback stops or pauses.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int position = audioService.getCurrentPosition();

                    // -1 from getCurrentPosition means no position; the time then shows "0:00".
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    // The repost goes through the seek bar when it exists. onStop removes
                    // callbacks only through timeView.
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }

                    return;
                }

                // Without a seek bar only the time text is updated and the loop continues through
                // timeView.
                int position = audioService.getCurrentPosition();

                if (position != -1)
                {
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying())
                {
                    timeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Static entry point into the private applyTrackInfo, taking the activity as a parameter.
     */
    static void showStreamInfo(Shoutcastradio_1614008557_42c173d89a activity, AudioItem item, ShoutcastInfo info)
    {
        activity.applyTrackInfo(item, info);
    }

    /**
     * Starts an expansion in the playlist manager service; the result arrives as a
     * PLAYLIST_EXPANDED or ERROR broadcast.
     */
    private void expandPlaylist()
    {
        Intent actionIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614008557_42c173d89a_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.assetFolder            = "Shoutcastradio_1614008557_42c173d89a/radio_playlist_103";
        playlistBuilder.source         = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode      = getPlayMode();
        playlistBuilder.repeatMode           = Playlist.RepeatMode.OFF;
        playlistBuilder.ownerClassName     = getClass().getName();
        // The manager gets a playlist with this activity's settings (asset folder, source,
        // shuffle, repeat OFF, owner) before the service starts, since the intent carries only
        // resource ids and the file name.
        Shoutcastradio_1614008557_42c173d89a_PlaylistManager.setPlaylist(playlistBuilder.build());
        // The four resource array ids let the manager build the tracks from the same arrays the
        // fixed playlist uses in onCreate.
        actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614008557_42c173d89a_track_files);
        actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614008557_42c173d89a_track_titles);
        actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614008557_42c173d89a_track_descriptions);
        actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614008557_42c173d89a_track_types);
        actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008557_42c173d89a_playlist.json");
        // The manager is asked to save after expanding, which is why the EXPANDED case in the
        // receiver does not save.
        actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(actionIntent);
        // The animation starts now if the menu exists, or is deferred through progressAnimating.
        beginRefresh();
    }

    /**
     * Returns the lower-cased type name plus a suffix: "Radio" gives "radio_event".
     */
    private static String getEventName()
    {
        return ("Radio".toLowerCase() + "_event");
    }

    /**
     * Maps a RingtoneManager sound type to its display label for toasts.
     */
    private String getSoundTypeLabel(int soundType)
    {
        String result = null;

        switch (soundType)
        {
            case RingtoneManager.TYPE_ALARM:
            {
                result = getString(R.string.alarm_sound);
                break;
            }

            case RingtoneManager.TYPE_RINGTONE:
            {
                result = getString(R.string.ringtone);
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION:
            {
                result = getString(R.string.notification_sound);
                break;
            }

            default:
            {
                // Only the three RingtoneManager types are accepted; any other value throws.
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
            }
        }

        return result;
    }

    /**
     * The seek bar is looked up again when needed, since onStop clears the field.
     */
    private void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }

        setTimeText("0:00");
    }

    private void populateList()
    {
        if (recyclerView == null)
        {
            return;
        }

        // The adapter is created once, with this activity as click and menu listener. Later calls
        // only swap its playlist, so the RecyclerView keeps its adapter.
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614008557_42c173d89a));
        }
        else
        {
            PlaylistAdapter playListAdapter = (PlaylistAdapter)recyclerView.getAdapter();

            if (playListAdapter != null)
            {
                playListAdapter.setPlaylist(playlist);
            }
        }

        // The saved scroll index is applied after the data is in place.
        restoreListPosition();

        // Autoplay needs a bound service. Without one, autoPlayTrack stays set and
        // onServiceConnected plays it later.
        if ((playlist != null) && (audioService != null))
        {
            // A non-negative autoPlayTrack is used only once: it is reset to -1 whether or not
            // playback started.
            if (!(autoPlayTrack < 0))
            {
                boolean playlistIsSame = playlist.isSameAs(audioService.getPlaylist());

                // Autoplay happens only if the service is stopped, or paused on a different
                // playlist.
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (!playlistIsSame)))
                {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            }
            else if (!autoPlayFirst)
            {
                // Neither autoplay request is pending, so there is nothing more to do.
                return;
            }
            else
            {
                boolean playlistIsSame = playlist.isSameAs(audioService.getPlaylist());

                if ((audioService.isStopped()) || ((audioService.isPaused()) && (!playlistIsSame)))
                {
                    playTrack(0);
                }
            }

            // Cleared after an autoplay attempt so the first track is not played on the next
            // populate.
            autoPlayFirst = false;
        }
    }

    /**
     * Ends a track info fetch: clears the fetch state at once, then swaps the spinner for the info
     * dialog through the handler.
     */
    private void applyTrackInfo(final AudioItem item, final ShoutcastInfo info)
    {
        // Cleared before posting, so a cancel arriving in between finds no task and does not
        // cancel again.
        trackInfoTask     = null;
        pendingTrackInfo  = null;

        if (handler != null)
        {
            // The handler was created on the activity's construction thread (the main thread), so
            // the dialog work below runs on the UI thread even when called from a task callback.
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // The spinner is removed, the fields are filled, the scroll is reset and the
                    // flag set before showDialog(2), because onPrepareDialog reads all of them to
                    // render.
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Sets the primary and accent colors and tints the play, pause and stop buttons and the title
     * and time texts with the primary color.
     */
    private void applyThemeColor(int color)
    {
        // -1 takes the primary color from the toolbar theme's foreground. Without a toolbar theme
        // the previous primaryColor stays.
        if (color == -1)
        {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

            if (toolbarTheme != 0)
            {
                primaryColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, toolbarTheme));
            }
        }
        else
        {
            primaryColor = color;
        }

        // Accent defaults to the primary color and is replaced by the theme's secondary color,
        // derived from the primary, when a toolbar theme exists.
        accentColor = primaryColor;

        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);

        if (toolbarTheme != 0)
        {
            accentColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, toolbarTheme), primaryColor);
        }

        // Views that do not exist in the current layout are skipped, so this can run before or
        // after the controls stub is inflated.
        ImageView playButton = (ImageView)findViewById(R.id.play);

        if (playButton != null)
        {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButton = (ImageView)findViewById(R.id.pause);

        if (pauseButton != null)
        {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleView = (TextView)findViewById(R.id.track_title);

        if (titleView != null)
        {
            titleView.setTextColor(primaryColor);
        }

        TextView timeView = (TextView)findViewById(R.id.time_current);

        if (timeView != null)
        {
            timeView.setTextColor(primaryColor);
        }

        ImageView stopButton = (ImageView)findViewById(R.id.stop);

        if (stopButton != null)
        {
            stopButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Fills the six info fields from the item and, for live streams with data, from the stream
     * statistics.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastInfo info)
    {
        String sep = null;

        // Compared by reference with ShoutcastInfo.empty(). A null info or the empty instance
        // gives only title and description.
        if ((info != null) && (info != ShoutcastInfo.empty()))
        {
            // The platform line separator joins the lines, so the text breaks correctly in the
            // TextView.
            sep = System.getProperty("line.separator");

            if (info.getSongTitle().length() > 0)
            {
                // Example: item title "News" and song title "Hour 1" give "News", a blank line,
                // then "Hour 1".
                infoTitle = item.title + sep + sep + info.getSongTitle();
            }
            else
            {
                infoTitle = item.title;
            }

            int statusId = R.string.metadata_status_offline;

            // Any non-zero streamStatus counts as online; 0 shows the offline text.
            if (info.streamStatus != 0)
            {
                statusId = R.string.metadata_status_online;
            }

            String tmp = getString(statusId);

            // infoShoutcast gets five lines: status, current and unique listeners, peak listeners,
            // maximum listeners and bitrate.
            infoShoutcast  = tmp + sep +
                             getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + sep +
                             getString(R.string.metadata_peak_listeners, info.peakListeners) + sep +
                             getString(R.string.metadata_max_listeners, info.maxListeners) + sep +
                             getString(R.string.metadata_bitrate, info.bitrate);
        }
        else
        {
            infoTitle = item.title;
            infoShoutcast = "";
        }

        // Artist, album and year are always cleared here, so onPrepareDialog hides those sections
        // for items filled this way.
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        infoDescription = item.description;
    }

    /**
     * Asks the playlist manager to load the saved JSON file. The receiver handles PLAYLIST_LOADED,
     * and on PLAYLIST_NOT_LOADED it falls back to expandPlaylist.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614008557_42c173d89a_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008557_42c173d89a_playlist.json");
        // The maximum age is in milliseconds; onCreate passes 86400000 (24 hours) or 0.
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * True only when a cache service is bound, the name is non-empty and the path it resolves to
     * exists on disk.
     */
    private boolean isCachedFile(String path)
    {
        boolean exists = false;
        if (cacheService != null)
        {
            if ((path != null) && (path.length() > 0))
            {
                String cacheFile = cacheService.getFilePath(path);
                File file = new File(cacheFile);
                exists = file.exists();
            }
        }

        return exists;
    }

    /**
     * True for a non-null value that differs from lastBadHtml; null always gives false. Example:
     * lastBadHtml null and URI "x" give true.
     */
    private boolean isNewBadHtml(String html)
    {
        return ((html != null) && (!html.equals(lastBadHtml)));
    }

    /**
     * Copies the service's current position and playback state into pl, then makes pl the
     * service's playlist. The copy happens only when the service's list is the same playlist as
     * pl.
     */
    private void mergePlaylist(Playlist pl)
    {
        if ((audioService == null) || (pl == null))
        {
            return;
        }

        Playlist serviceList = audioService.getPlaylist();

        // With no playlist in the service, pl is handed over below without any index or state
        // copy.
        if (serviceList != null)
        {
            Playlist.ensureInitialized();

            // isEqualTo tests the service list against the playlist field, while isSameAs tests it
            // against pl. The callers in the receiver pass the field itself, so both refer to the
            // same list there.
            if (!serviceList.isEqualTo(playlist))
            {
                // The service plays a different playlist, so this returns without taking over its
                // playback.
                if (!serviceList.isSameAs(pl))
                {
                    return;
                }

                AudioItem currentItem = null;
                // The service's index is kept when it points at the service's current item.
                // Otherwise the current item is searched in pl, first as an object, then by URI.
                int newIndex = serviceList.getCurrentIndex();

                if ((newIndex == -1) ||
                    (!AudioItem.areSame(serviceList.getItem(newIndex), audioService.getCurrentItem())))
                {
                    currentItem = audioService.getCurrentItem();

                    if (currentItem != null)
                    {
                        // Example: the current item moved from index 3 to 5 in the new list, so
                        // indexOf finds 5 and pl.setCurrentIndex(5) runs.
                        newIndex = pl.indexOf(currentItem);

                        if (newIndex == -1)
                        {
                            newIndex = pl.indexOfUri(currentItem.uri);
                        }
                    }
                    else
                    {
                        newIndex = -1;
                    }
                }

                // An index that is not found (-1) or out of range leaves pl's current index as it
                // was.
                if (pl.isValidIndex(newIndex))
                {
                    pl.setCurrentIndex(newIndex);
                }
            }

            // Playback state is copied even when the lists were already equal, so the adapter
            // shows the live state.
            pl.playbackState = audioService.getPlaybackState();
        }

        // This also runs when the service had no playlist, so pl always ends up in the service.
        audioService.setPlaylist(pl);
        audioService.playerType = 3;
    }

    /**
     * Selects and starts a track: moves the cursor, hands the playlist to the service and sends a
     * play action with the index.
     */
    private void playTrack(int playlistIndex)
    {
        if (playlist != null)
        {
            // The cursor moves even when the service is not bound yet, so the selection shows at
            // once.
            playlist.setCurrentIndex(playlistIndex);
        }

        AudioItem audioItem = null;
        // The item comes from the adapter, so a position the adapter cannot resolve starts
        // nothing.
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();

        if (playlistAdapter != null)
        {
            audioItem = (AudioItem)playlistAdapter.getItem(playlistIndex);
        }

        // Without a bound service only the cursor moves.
        if ((audioItem != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent actionIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            actionIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", playlistIndex);
            startService(actionIntent);
            // Clearing titleView makes syncPlaybackState look the view up again and set the
            // now-playing title.
            titleView = null;

            // When not bound yet, the play intent also binds. onServiceConnected then syncs the
            // controls instead of this call.
            if (!serviceBound)
            {
                bindPending = true;
                bindService(actionIntent, audioConnection, BIND_AUTO_CREATE);
            }
            else
            {
                syncPlaybackState();
            }
        }
    }

    /**
     * Before API 23 writing system settings needs no runtime grant, so this returns true there.
     */
    private boolean canWriteSettings()
    {
        boolean canWrite = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            canWrite = Settings.System.canWrite(this);
        }

        return canWrite;
    }

    private static boolean isExternalStorageMounted()
    {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * Counts telephony as present unless the manager exists and reports PHONE_TYPE_NONE, so a null
     * manager gives true.
     */
    private boolean hasTelephony()
    {
        boolean hasTelephony = true;
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        if ((manager != null) && (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE))
        {
            hasTelephony = false;
        }

        return hasTelephony;
    }

    /**
     * Set in onCreate and saved across recreation. When true, the playlist comes from the manager
     * and is saved on stop.
     */
    private boolean playlistExpandable;
    /**
     * These three flags are false, so ringtone, notification and alarm entries are not added to
     * the track menu; the menu actions also check them again.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean contextShareAllowed = true;
    private boolean showShareAction = true;
    /**
     * One Toast kept for showToast, so new messages reuse it.
     */
    private Toast toast = null;
    /**
     * Starting colors, kept when no toolbar theme provides one.
     */
    private int primaryColor = -536870913;
    private int accentColor = -536870913;
    /**
     * Visibility of the time text on the next blink tick; it flips on every tick.
     */
    private boolean titleBlinkOn = false;
    /**
     * Posts dialog and toast work to the thread that constructed the activity.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index to play once the service is bound; -1 means none.
     */
    private int autoPlayTrack = -1;

    /**
     * Shows the refresh animation by expanding the refresh action view. Without the menu item yet,
     * progressAnimating records the request for onCreateOptionsMenu.
     */
    private void beginRefresh()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            progressAnimating = false;
        }
        else
        {
            progressAnimating = true;
        }
    }

    /**
     * Collapses the refresh action view if it exists and always clears the deferred request.
     */
    private void endRefresh()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }

        progressAnimating = false;
    }

    /**
     * Shared preference file with a fixed name, holding the shuffle and repeat modes under
     * PLAYLIST_MODE and REPEAT_MODE.
     */
    private SharedPreferences getAppPreferences()
    {
        return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Order of sources: the local playlist's mode, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlayMode()
    {
        Playlist.ShuffleMode mode = null;

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                mode = audioService.getShuffleMode();
            }
            else
            {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Applies the shuffle mode to the local playlist and to the service's playlist (these may be
     * one object), stores it, and shows msg if it is non-empty. The menu items pass null, so they
     * show no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String msg)
    {
        Playlist audioPlaylist = null;

        if (playlist != null)
        {
            playlist.shuffleMode = mode;
        }

        if (audioService != null)
        {
            audioPlaylist = audioService.getPlaylist();
        }

        if (audioPlaylist != null)
        {
            audioPlaylist.shuffleMode = mode;
        }

        SharedPreferences preferences = getAppPreferences();

        if ((preferences != null))
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                // commit() writes synchronously, so the mode is on disk before this returns.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((msg != null) && (msg.length() > 0))
        {
            showToast(msg);
        }
    }

    /**
     * Same pattern as setShuffleMode, but the service's repeat mode is set through its own setter,
     * not through its playlist.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String msg)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }

        SharedPreferences preferences = getAppPreferences();

        if ((preferences != null))
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((msg != null) && (msg.length() > 0))
        {
            showToast(msg);
        }
    }

    /**
     * Saves the current playlist to the JSON file through the manager service.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614008557_42c173d89a_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008557_42c173d89a_playlist.json");
        // The playlist goes to the manager before startService, since the SAVE intent carries only
        // the file name.
        Shoutcastradio_1614008557_42c173d89a_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stores the first fully visible row, the playlist's playback state and its current index in
     * this activity's own preferences (getPreferences uses a file named after the activity).
     */
    private void saveListPosition()
    {
        int index = -1;

        if (layoutManager != null)
        {
            index = layoutManager.findFirstCompletelyVisibleItemPosition();

            // No fully visible row (an empty list, or only partial rows) gives -1, stored as 0.
            if (index == -1)
            {
                index = 0;
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);

            if ((preferences != null))
            {
                SharedPreferences.Editor editor = preferences.edit();

                if (editor != null)
                {
                    editor.putInt("listIndex", index);

                    if (playlist != null)
                    {
                        // Only the list index is read back by restoreListPosition; the state and
                        // track are written for other readers.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * The time view is looked up once and reused; onStop does not clear it.
     */
    private void setTimeText(String s)
    {
        if (timeView == null)
        {
            timeView = (TextView)findViewById(R.id.time_current);
        }

        if (timeView != null)
        {
            timeView.setText(s);
        }
    }

    /**
     * True when the service's playlist is the same playlist as this one, whether or not it is
     * playing right now.
     */
    private boolean isPlaylistPlaying()
    {
        boolean samePlaylist = false;

        if ((audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist())))
        {
            samePlaylist = true;
        }

        return samePlaylist;
    }

    /**
     * Shows exactly one of play and pause: pause only when playing is true and the service is
     * playing this playlist.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean showPlayPause = playing;

        if (showPlayPause)
        {
            showPlayPause = isPlaylistPlaying();
        }

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (showPlayPause)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (showPlayPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * statusText is updated before the view check, so the title survives recreation even when no
     * title view exists.
     */
    private void setTrackTitle(String s)
    {
        statusText = s;

        if (titleView == null)
        {
            titleView = (TextView)findViewById(R.id.track_title);
        }

        if (titleView != null)
        {
            titleView.setText(s);
        }
    }

    /**
     * Scrolls to the index stored by saveListPosition, or to 0 when none was saved.
     */
    private void restoreListPosition()
    {
        int index = 0;
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if ((preferences != null))
        {
            index = preferences.getInt("listIndex", 0);

            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stops the blink timer and leaves the time text visible. Nothing happens until timeView has
     * been looked up.
     */
    private void restartBlinker()
    {
        if (blinker != null)
        {
            if (timeView != null)
            {
                blinker.stop();
                timeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts the blink timer, which flashes the time text; called for the paused state.
     */
    private void stopBlinker()
    {
        if (blinker != null)
        {
            blinker.start();
        }
    }

    /**
     * The same listener is set as both the positive and negative button handler; it tells them
     * apart by the button value it receives.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .a(listener)
                .b(listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Checks, in order: external storage mounted, a playlist, a valid item, not a live stream, and
     * telephony for ringtones. The first failure shows a toast, and only when all pass does
     * SetRingtoneService get the item, asset folder and sound type.
     */
    private void setTrackAsSound(int menuItemIndex, int soundType)
    {
        if (isExternalStorageMounted())
        {
            AudioItem audioItem = null;

            if (playlist != null)
            {
                if (playlist.isValidIndex(menuItemIndex))
                {
                    audioItem = playlist.getItem(menuItemIndex);
                }

                if (audioItem != null)
                {
                    // A live stream cannot become a sound; the label names the type the user
                    // picked.
                    if (audioItem.type.isLiveStream())
                    {
                        String message = getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(soundType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else if ((!hasTelephony()) && (soundType == RingtoneManager.TYPE_RINGTONE))
                    {
                        // Notification and alarm sounds still work without telephony; only
                        // ringtones are refused.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                        intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(soundType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for the storage permission for a ringtone, notification or alarm request. When the
     * permission is already granted, setTrackAsSound runs at once.
     */
    private void requestStoragePermission(final int type, final int pos)
    {
        // The request is stored first, because the permission result and the dialog answers arrive
        // in later callbacks that read these fields.
        pendingPermissionType = type;
        pendingTrackIndex = pos;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // When the system advises a rationale, the user confirms in a dialog first. The
            // positive button then asks with pendingPermissionType as the request code, which
            // onRequestPermissionsResult maps back to the sound type.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i)
                    {
                        switch (i)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                // The request code is read from the field, not from type, so it
                                // uses the value stored when this request began.
                                ActivityCompat.requestPermissions(Shoutcastradio_1614008557_42c173d89a.this,
                                                                  new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                                  pendingPermissionType);
                                break;
                            }

                            case DialogInterface.BUTTON_NEGATIVE:
                            {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }

                            default:
                            {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface)
                    {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                };

                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, listener, cancelListener);
            }
            else
            {
                // No rationale needed: ask right away with the type as the request code.
                ActivityCompat.requestPermissions(this,
                                                  new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                  type);
            }
        }
        else
        {
            // Type 1 maps to ringtone, 2 to notification and 3 to alarm, the same mapping
            // onRequestPermissionsResult uses. Other values do nothing.
            switch (type)
            {
                case 1:
                {
                    setTrackAsSound(pos, RingtoneManager.TYPE_RINGTONE);
                    break;
                }

                case 2:
                {
                    setTrackAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }

                case 3:
                {
                    setTrackAsSound(pos, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }

            // The request is done, so the pending state is cleared.
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Explains the write-settings need in a dialog and, on confirmation, opens the system screen
     * for this package. The answer comes back in onActivityResult with code 50.
     */
    private void requestWriteSettingsPermission(final int type, final int pos)
    {
        // Stored first, so onActivityResult can resume the request with the same type and track
        // after the user returns.
        pendingPermissionType = type;
        pendingTrackIndex = pos;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i)
            {
                switch (i)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
                        // 50 must match the case in onActivityResult.
                        startActivityForResult(intent, 50);
                        break;
                    }

                    case DialogInterface.BUTTON_NEGATIVE:
                    {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                    }

                    default:
                    {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface dialogInterface)
            {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        };

        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, listener, cancelListener);
    }

    /**
     * Builds the share text: the title with optional details in parentheses, then a shareable URI,
     * all wrapped in the listening_to string.
     */
    private String formatNowPlaying(AudioItem item)
    {
        String text = "";

        if (item != null)
        {
            String title = item.title;

            if ((title != null) && (title.length() > 0))
            {
                String details = null;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = ((artist != null) && (artist.length() > 0) ? true      : false);
                boolean hasAlbum = ((album != null) && (album.length() > 0) ? true         : false);
                boolean hasYear = ((year != null) && (year.length() > 0) ? true            : false);

                // The details join the present parts with ", " in the order artist, album, year.
                // Example: artist "A" and year "Y" give "T (A, Y)"; album "B" alone gives "T (B)".
                if ((hasArtist) || (hasAlbum) || (hasYear))
                {
                    details = title + " (";

                    if (hasArtist)
                    {
                        details += artist;

                        if (hasAlbum)
                        {
                            details = details + ", " + album;
                        }

                        if (hasYear)
                        {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        details += album;

                        if (hasYear)
                        {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        details = details + year;
                    }

                    title = details + ")";
                }

                text = title;

                // A shareable URI is added after one space, so the text ends with the link.
                if (item.hasShareableUri())
                {
                    if (text.length() > 0)
                    {
                        text = text + " ";
                    }

                    text = text + item.uri;
                }
            }
            else
            {
                // Without a title, the URI alone is used; when that is empty too, the text stays
                // "".
                String s = item.uri;

                if ((s != null) && (s.length() > 0))
                {
                    text = item.uri;
                }
            }
        }

        // The text is always wrapped in listening_to, even when it is empty.
        return getString(R.string.listening_to, text);
    }

    /**
     * Empty or null messages are ignored. The single Toast is created on first use, then only its
     * text changes.
     */
    private void showToast(String message)
    {
        if ((message != null) && (message.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Brings the title, time and buttons in line with the service. It does nothing unless the
     * service is bound and playing this playlist.
     */
    private void syncPlaybackState()
    {
        if ((audioService == null) || (!isPlaylistPlaying()))
        {
            return;
        }

        if (audioService.hasCurrentTrack())
        {
            // The title is taken from the service only when titleView is null, after playTrack,
            // onStop or at first use; otherwise the title from broadcasts is kept.
            if (titleView == null)
            {
                String title = audioService.getNowPlayingText();
                setTrackTitle(title);
            }

            String position = null;
            // getCurrentPosition returns -1 when there is no position, shown as "0:00"; other
            // values are formatted by TimeFormatter.
            int timeRemaining = audioService.getCurrentPosition();

            if (timeRemaining == -1)
            {
                position = "0:00";
            }
            else
            {
                position = TimeFormatter.format(timeRemaining);
            }

            setTimeText(position);

            // The progress loop starts only while playing and only after setTimeText has found the
            // time view.
            if (audioService.isPlaying())
            {
                if (timeView != null)
                {
                    // This starts the one-second progress loop. A loop already running is removed
                    // first, so only one chain runs.
                    timeView.removeCallbacks(progressUpdater);
                    timeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
        else
        {
            setTimeText("0:00");
        }

        // Buttons are updated on every path that gets past the early return, including when there
        // is no current track.
        updatePlayPauseButtons(audioService.isPlaying());
    }
}
