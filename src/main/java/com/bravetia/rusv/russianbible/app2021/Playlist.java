package com.bravetia.rusv.russianbible.app2021;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks owned by one screen (its id is the screen's class name), with a
 * current index and the shuffle and repeat modes that the audio service plays it by. Built by
 * {@link PlaylistBuilder}, stored and read back by {@link PlaylistLoader}.
 */
public class Playlist {

    public enum ShuffleMode {
        SEQUENTIAL,
        SHUFFLE
    }

    public enum RepeatMode {
        OFF,
        ONE_TRACK,
        ALL_TRACKS
    }

    /** Where a playlist's tracks come from. */
    public enum PlaylistSource {
        AUTOMATIC
    }

    /** Why the playlist moves on: a user's command, or the end of the track that played. */
    public enum AdvanceReason {
        MANUAL,
        TRACK_FINISHED
    }

    /**
     * Shared by every playlist and created lazily by ensureInitialized.
     */
    private static Random random;

    /** The owning screen's class name; two lists with the same id belong to the same screen. */
    public String id;
    public String title;
    /** Asset folder that bundled tracks' paths are relative to; null or "" for none. */
    public String assetFolder;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
    public PlaylistSource source = PlaylistSource.AUTOMATIC;

    // Descriptive values a playlist manager copies from the list it expands; nothing else reads them.
    public String description, author, image, creator, info, annotation, category, imageUrl,
            language, genre, version, artwork, copyright, date, artworkUrl, extras, flags, link,
            timestamp, album, artist, attributes, baseDir, baseName, basePath, baseUrl, cacheDir,
            comment, coverArt, created, createdMillisecs, creationInfo, descriptions, directory,
            encoding, endMessage, endUrl, expirationDate, extension, fileName, filename, files,
            fixedAlbum, fixedArtist, fixedDescription, fixedYear, folderImageName, folderImageUrl,
            hash, imageUri, images, items, likes, location, metadata, owner, properties,
            referenceId, saveDir, saves, settings, sortField, sortOrder, sourceFile, subtitle, tag,
            tempDir, timeRanges, titles, trackType, trackTypes, type, url, uuid;

    private final List<AudioItem> tracks;
    /**
     * -1 means no current track.
     */
    private int currentIndex = -1;

    Playlist(String id, String title, String assetFolder, List<AudioItem> tracks) {
        this.id = id;
        this.title = title;
        this.assetFolder = assetFolder;
        // The list is kept as given, not copied; PlaylistBuilder.build passes a fresh copy.
        this.tracks = tracks;
    }

    /** Makes sure the shared state used by every playlist (the shuffle source) exists. */
    public static synchronized void ensureInitialized() {
        if (random == null) {
            random = new Random();
        }
    }

    /**
     * Whether a screen's list should be expanded by its playlist manager rather than built on the
     * spot: true when some track lives off the device (a stream or a remote file), so the list can
     * be refreshed.
     */
    public static boolean isExpandable(Context context, int trackTypesRes, int filesRes) {
        for (String file : context.getResources().getStringArray(filesRes)) {
            if (file != null && file.contains("://")) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /** The item at index, or null when there is none. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /** The uri of the item at index (the key the cache keeps it under), or null. */
    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // Any index is accepted; for an invalid one, getItem and getCurrentItem return null.
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        // -1 never counts as current, even while currentIndex is -1.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        return tracks.indexOf(item);
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            // A null uri never matches; with duplicate uris, the first index wins.
            if (uri != null && uri.equals(tracks.get(i).uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Same owner: both lists belong to the same screen. */
    public boolean isSameAs(Playlist other) {
        // A null id never matches, not even another null. Lists read by PlaylistLoader.getPlaylist
        // have a null id unless their stored fields set one.
        return other != null && id != null && id.equals(other.id);
    }

    /** The very same list object. */
    public boolean isEqualTo(Object other) {
        // Identity, unlike isSameAs, which compares owners.
        return this == other;
    }

    /** Steps back one track, staying on the first. */
    public void moveToPrevious() {
        if (!tracks.isEmpty()) {
            // From -1 this moves to 0; from 0 it stays at 0. It never wraps to the end.
            currentIndex = Math.max(0, currentIndex - 1);
        }
    }

    /**
     * Moves to the next track by the shuffle and repeat modes. A finished track is played again
     * under ONE_TRACK; at the end of the list the index wraps under ALL_TRACKS (or after a manual
     * step) and otherwise stays. Returns false when there is no next track.
     */
    public boolean moveToNext(AdvanceReason reason) {
        int size = tracks.size();
        if (size == 0) {
            return false;
        }
        // The index is kept, so the same track plays again. A MANUAL step under ONE_TRACK still
        // moves on.
        if (reason == AdvanceReason.TRACK_FINISHED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        if (shuffleMode == ShuffleMode.SHUFFLE && size > 1) {
            ensureInitialized();
            // Draws from size - 1 slots and skips the current one. For example, with size 5 and
            // current 2, nextInt(4) gives 0..3, and 2 and 3 map to 3 and 4, so the result is one
            // of {0, 1, 3, 4}. Shuffle never ends the list and ignores the repeat mode; a
            // one-track list falls through to the sequential steps.
            int next = random.nextInt(size - 1);
            currentIndex = next >= currentIndex ? next + 1 : next;
            return true;
        }
        // From -1 this moves to 0.
        if (currentIndex + 1 < size) {
            currentIndex++;
            return true;
        }
        // A manual next wraps whatever the repeat mode.
        if (reason == AdvanceReason.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
            return true;
        }
        return false;
    }

    /**
     * Makes a playlist: from a screen's resource arrays (built with a Context), or, in a playlist
     * manager, by expanding a skeleton list with the arrays' contents (built with its id and title).
     * The expansion can be cancelled from another thread.
     */
    public static class PlaylistBuilder {
        private enum Stage { PENDING, RUNNING, FINISHED, CANCELLED }

        public String ownerClassName;
        public String title;
        public String assetFolder;
        public PlaylistSource source = PlaylistSource.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;

        // Copied from the expanded list to the new one; see Playlist.
        public String description, author, image, creator, info, annotation, category, imageUrl,
                language, genre, version, artwork, copyright, date, artworkUrl, extras, flags, link,
                timestamp, album, artist, attributes, baseDir, baseName, basePath, baseUrl, cacheDir,
                comment, coverArt, created, createdMillisecs, creationInfo, descriptions, directory,
                encoding, endMessage, endUrl, expirationDate, extension, fileName, filename, files,
                fixedAlbum, fixedArtist, fixedDescription, fixedYear, folderImageName,
                folderImageUrl, hash, imageUri, images, items, likes, location, metadata, owner,
                properties, referenceId, saveDir, saves, settings, sortField, sortOrder, sourceFile,
                subtitle, tag, tempDir, timeRanges, titles, trackType, trackTypes, type, url, uuid;

        private final List<AudioItem> tracks = new ArrayList<AudioItem>();
        /**
         * Volatile because cancel() comes from another thread while addTracks loops; the loop
         * checks it before each track.
         */
        private volatile Stage stage = Stage.PENDING;

        /**
         * Nothing is taken from the context; the owner, title and asset folder stay null until
         * set.
         */
        public PlaylistBuilder(Context context) {
        }

        /** For expanding the list of the given owner; its title is also its asset folder. */
        public PlaylistBuilder(String playlistId, String title) {
            this.ownerClassName = playlistId;
            this.title = title;
            // The title doubles as the asset folder.
            this.assetFolder = title;
        }

        /** Adds the tracks named by a screen's four parallel string arrays. */
        public PlaylistBuilder loadFromResources(Context context, int filesRes, int titlesRes,
                                                 int descriptionsRes, int trackTypesRes) {
            Resources res = context.getResources();
            return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                    res.getStringArray(descriptionsRes), res.getStringArray(trackTypesRes));
        }

        /** Adds one track per file; a missing title, description or type counts as empty. */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
                                         String[] trackTypes) {
            // Only PENDING moves to RUNNING, so a cancelled builder stays cancelled.
            if (stage == Stage.PENDING) {
                stage = Stage.RUNNING;
            }
            // A cancel stops the loop mid-array; tracks added so far stay, but build returns null.
            for (int i = 0; i < files.length && stage != Stage.CANCELLED; i++) {
                tracks.add(new AudioItem(files[i], at(titles, i), at(descriptions, i),
                        AudioItem.TrackType.fromName(at(trackTypes, i))));
            }
            return this;
        }

        private static String at(String[] values, int i) {
            // A null or shorter array gives "". For example, with 3 files and 2 titles, the third
            // title is "".
            return values != null && i < values.length ? values[i] : "";
        }

        /** The playlist, or null when the builder was cancelled. */
        public Playlist build() {
            if (stage == Stage.CANCELLED) {
                return null;
            }
            stage = Stage.FINISHED;
            // The title falls back to the asset folder. The tracks are copied, so later addTracks
            // calls do not change this playlist.
            Playlist playlist = new Playlist(ownerClassName, title != null ? title : assetFolder,
                    assetFolder, new ArrayList<AudioItem>(tracks));
            playlist.source = source;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            // Runs after the constructor has set id, title and assetFolder; the copy skips those
            // three, so they are not overwritten.
            copyDescriptiveFields(this, playlist);
            return playlist;
        }

        public void cancel() {
            stage = Stage.CANCELLED;
        }

        public boolean isCancelled() {
            return stage == Stage.CANCELLED;
        }

        public boolean isPending() {
            return stage == Stage.PENDING;
        }

        public boolean isRunning() {
            return stage == Stage.RUNNING;
        }
    }

    /** Copies the public String fields that the two objects' classes have in common. */
    static void copyDescriptiveFields(Object from, Object to) {
        // Walks the public fields of the target's class; a field that only the source has is never
        // looked at.
        for (Field field : to.getClass().getFields()) {
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())
                    || field.getName().equals("id") || field.getName().equals("title")
                    || field.getName().equals("assetFolder")) {
                continue;
            }
            try {
                // Null values are copied too and overwrite the target's field.
                field.set(to, from.getClass().getField(field.getName()).get(from));
            } catch (NoSuchFieldException e) {
                // Only the other class has it.
            } catch (IllegalAccessException e) {
                // Wrapped unchecked because callers declare no exception.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Reads a playlist from, or writes one to, a JSON file in the app's files directory. The file
     * holds the time it was written, so a manager can tell a fresh list from a stale one. Its state
     * may be set to CANCELLED from another thread.
     */
    public static class PlaylistLoader {
        public enum LoaderState {
            PENDING,
            RUNNING,
            FINISHED,
            FAILED,
            CANCELLING,
            CANCELLED
        }

        /**
         * Volatile because another thread may set it to CANCELLED or CANCELLING.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the file read by load was written, in ms since the epoch. */
        public long timestamp;
        private Playlist playlist;
        private JSONObject json;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Reads the file and its timestamp; a missing file throws FileNotFoundException. */
        public void load(Context context, String filename) throws IOException {
            state = LoaderState.RUNNING;
            InputStream in;
            try {
                in = context.openFileInput(filename);
            } catch (IOException e) {
                // A file that cannot be opened ends the load as failed, not as still running.
                state = LoaderState.FAILED;
                throw e;
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads until end of file or until a cancel is seen.
                for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); ) {
                    bytes.write(buffer, 0, n);
                }
                if (isCancelled()) {
                    // A cancelled load leaves json and timestamp unset and the state as the
                    // canceller set it.
                    return;
                }
                // UTF-8, as save writes it.
                json = new JSONObject(bytes.toString("UTF-8"));
                // A missing "timestamp" throws JSONException, so the load ends as FAILED.
                timestamp = json.getLong("timestamp");
                state = LoaderState.FINISHED;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException("Not a playlist file: " + filename, e);
            } finally {
                // The file is closed on every path, including cancel and bad JSON.
                in.close();
            }
        }

        /** The playlist read by load. */
        public Playlist getPlaylist(Context context) throws IOException {
            try {
                // Needs a load that ended FINISHED, since only that sets json.
                JSONArray items = json.getJSONArray("tracks");
                List<AudioItem> tracks = new ArrayList<AudioItem>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // The type is required: a missing or unknown name fails the whole read. A
                    // missing uri, title or description becomes "", and a missing artist, album or
                    // year becomes null.
                    tracks.add(new AudioItem(item.optString("uri"), item.optString("title"),
                            item.optString("description"),
                            AudioItem.TrackType.valueOf(item.getString("type")),
                            item.optString("artist", null), item.optString("album", null),
                            item.optString("year", null)));
                }
                // id, title and assetFolder start null; the field loop below restores them when
                // the file holds them.
                Playlist p = new Playlist(null, null, null, tracks);
                // A missing index gives -1, meaning no current track.
                p.currentIndex = json.optInt("currentIndex", -1);
                p.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                JSONObject fields = json.getJSONObject("fields");
                // Covers every public String field, including id, title and assetFolder, which
                // save writes.
                for (Field field : Playlist.class.getFields()) {
                    if (field.getType() == String.class && fields.has(field.getName())) {
                        field.set(p, fields.getString(field.getName()));
                    }
                }
                return p;
            } catch (JSONException | IllegalArgumentException | IllegalAccessException e) {
                state = LoaderState.FAILED;
                throw new IOException("Not a playlist file", e);
            }
        }

        /** Writes the playlist given to the constructor, stamped with the current time. */
        public void save(Context context, String filename) throws IOException {
            state = LoaderState.RUNNING;
            try {
                JSONObject fields = new JSONObject();
                for (Field field : Playlist.class.getFields()) {
                    // Null fields are left out and so read back as null.
                    if (field.getType() == String.class && field.get(playlist) != null) {
                        fields.put(field.getName(), field.get(playlist));
                    }
                }
                JSONObject out = new JSONObject().put("fields", fields);
                // Stamped with the time of this save, which load returns as timestamp.
                out.put("timestamp", System.currentTimeMillis());
                out.put("currentIndex", playlist.currentIndex);
                out.put("shuffleMode", playlist.shuffleMode.name());
                out.put("repeatMode", playlist.repeatMode.name());
                JSONArray items = new JSONArray();
                for (AudioItem track : playlist.tracks) {
                    // org.json drops a key whose value is null, so a null artist, album or year
                    // reads back as null, while a null title or description reads back as "".
                    items.put(new JSONObject().put("uri", track.uri).put("title", track.title)
                            .put("description", track.description).put("type", track.type.name())
                            .put("artist", track.artist).put("album", track.album).put("year", track.year));
                }
                out.put("tracks", items);
                // MODE_PRIVATE replaces any earlier file of that name and keeps it readable only
                // by this app.
                OutputStream file = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    file.write(out.toString().getBytes("UTF-8"));
                } finally {
                    file.close();
                }
                state = LoaderState.FINISHED;
            } catch (JSONException | IllegalAccessException e) {
                state = LoaderState.FAILED;
                throw new IOException("Cannot write " + filename, e);
            }
        }

        public boolean isCancelled() {
            // CANCELLING counts as cancelled, so load's read loop stops at once.
            return state == LoaderState.CANCELLED || state == LoaderState.CANCELLING;
        }

        public boolean isFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }
    }
}
