package com.bravetia.rusv.russianbible.app2021;

import android.content.Context;

import com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The offline cache's entries by track URI, kept in order of first use. Downloaded files live in
 * one directory under names made from their URIs. When more than maxEntries tracks are known, the
 * oldest entry is dropped and its file deleted. All methods may be called from any thread.
 */
public class AudioCacheMap {
    /**
     * Told when the map deleted a cached file on its own (an entry dropped for space).
     */
    public interface DeleteListener {
        /**
         * result is true when the file is gone afterwards, including when it never existed.
         */
        void onFileDeleted(String fromUri, String toPath, boolean result);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Written first in every saved file; load rejects any other value.
     */
    private static final int FILE_VERSION = 1;

    /**
     * The cache directory, shared by all maps; known once AudioCacheService was created or a map was
     * loaded or saved with a Context.
     */
    private static volatile String directory = "";

    public StatusListener statusListener;
    public DeleteListener deleteCallback;

    private final int maxEntries;
    /**
     * Insertion order is first-use order: putting an existing key keeps its place, so trim drops
     * the entry made first, not the one used least lately.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    public AudioCacheMap(int maxEntries, DeleteListener deleteCallback) {
        this.maxEntries = maxEntries;
        this.deleteCallback = deleteCallback;
    }

    //region Queries

    public synchronized boolean contains(String key) {
        // A null key is never contained.
        return key != null && items.containsKey(key);
    }

    /**
     * True when the track's file has been downloaded.
     */
    public synchronized boolean isCached(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        return item != null && item.downloaded;
    }

    /**
     * A copy of the entry, or an empty entry for an unknown key.
     */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        // Changes to the returned item do not reach the map.
        return item != null ? new CacheItem(item) : CacheItem.empty();
    }

    public synchronized CacheState getState(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        return item != null ? item.state : CacheState.NONE;
    }

    /**
     * The name of the file in the cache directory for a track URI (or for a name this map gave
     * before, which maps to itself).
     */
    public synchronized String getName(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        // A stored fileName wins; otherwise the name is computed without making an entry.
        if (item != null && item.fileName != null && item.fileName.length() > 0)
            return item.fileName;
        return fileNameFor(key);
    }

    /**
     * The full path of the cached file, for a track URI or for a CacheItem's fileName.
     */
    public String getFilePath(String key) {
        // Not synchronized: getName takes the lock itself and directory is volatile. Only
        // meaningful after useDirectoryOf has run.
        return new File(getDirectory(), getName(key)).getAbsolutePath();
    }

    /**
     * The path the file is written to while it downloads.
     */
    public String getTempPath(String key) {
        return getFilePath(key) + ".tmp";
    }

    public String getDirectory() {
        return directory;
    }

    //endregion

    //region Changes

    public void setState(String key, CacheState state) {
        // Null key or state is ignored; an unchanged state sends no notification.
        if (key == null || state == null)
            return;
        synchronized (this) {
            CacheItem item = obtain(key);
            if (item.state == state)
                return;
            item.state = state;
        }
        // The listener runs outside the lock, so its work does not block other threads using the
        // map.
        notifyChanged(key, state);
    }

    public void setDownloaded(String key, boolean downloaded) {
        if (key == null)
            return;
        CacheState state;
        synchronized (this) {
            CacheItem item = obtain(key);
            if (item.downloaded == downloaded)
                return;
            item.downloaded = downloaded;
            state = item.state;
        }
        notifyChanged(key, state);
    }

    public void setProgress(String key, int progress, CacheState state) {
        if (key == null)
            return;
        synchronized (this) {
            CacheItem item = obtain(key);
            // Progress is stored and notified on every call, unlike setState and setDownloaded.
            item.progress = progress;
            // A null state keeps the stored one; the notification always carries the stored state.
            if (state != null)
                item.state = state;
            state = item.state;
        }
        notifyChanged(key, state);
    }

    public void setProgress(String key, int progress) {
        setProgress(key, progress, null);
    }

    public synchronized void setTempPath(String key, String path) {
        // Makes the entry when missing, which may trim an old one; sends no notification. tempPath
        // is never written by save.
        if (key != null)
            obtain(key).tempPath = path;
    }

    /**
     * Records where the track's file was written; the cache keeps its name.
     */
    public void setPath(String key, String path) {
        if (key == null || path == null || path.length() <= 0)
            return;
        CacheState state;
        synchronized (this) {
            CacheItem item = obtain(key);
            // Only the name is kept; the file is always looked up in getDirectory, so the path's
            // own directory is not remembered.
            item.fileName = new File(path).getName();
            state = item.state;
        }
        notifyChanged(key, state);
    }

    /**
     * Adds the other map's entries: new keys are copied, and a download the other map holds wins
     * over an entry here that is not downloaded.
     */
    public void merge(AudioCacheMap other) {
        if (other == null || other == this)
            return;
        List<Map.Entry<String, CacheItem>> entries;
        // Copied under the other map's lock and applied under this one: the two locks are never
        // held together, so two maps merging each other cannot deadlock.
        synchronized (other) {
            entries = new ArrayList<>();
            for (Map.Entry<String, CacheItem> e : other.items.entrySet())
                entries.add(new AbstractMap.SimpleEntry<>(e.getKey(), new CacheItem(e.getValue())));
        }
        List<String> changed = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> e : entries) {
                CacheItem mine = items.get(e.getKey());
                // A downloaded entry here is never replaced; an entry replaced in place keeps its
                // position in the order.
                if (mine == null || (!mine.downloaded && e.getValue().downloaded)) {
                    items.put(e.getKey(), e.getValue());
                    changed.add(e.getKey());
                }
            }
            // New keys can push the count over maxEntries.
            trim();
        }
        // The state is read after the lock is released, so it may already show a later change.
        for (String key : changed)
            notifyChanged(key, getState(key));
    }

    //endregion

    //region Persistence

    /**
     * Replaces the entries with those stored in the app's file of that name. Throws
     * FileNotFoundException when there is no such file. Stops early when c is cancelled.
     */
    public void load(Context context, String fileName, Cancellable c) throws IOException {
        useDirectoryOf(context);
        LinkedHashMap<String, CacheItem> loaded = new LinkedHashMap<>();
        // openFileInput throws FileNotFoundException for a missing file, which AudioCacheLoader
        // reports apart from other errors.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName)))) {
            // Layout, which must match save: int version, int count, then per entry UTF key, UTF
            // fileName, boolean downloaded, UTF state name, int progress.
            if (in.readInt() != FILE_VERSION)
                throw new IOException("Unknown cache file version: " + fileName);
            int count = in.readInt();
            for (int i = 0; i < count; ++i) {
                // Cancelling drops what was read so far and leaves the map as it was.
                if (c != null && c.isCancelled())
                    return;
                String key = in.readUTF();
                CacheItem item = new CacheItem();
                item.fileName = in.readUTF();
                item.downloaded = in.readBoolean();
                String state = in.readUTF();
                item.progress = in.readInt();
                try {
                    // A state name this build does not know reads as NONE instead of failing the
                    // load.
                    item.state = CacheState.valueOf(state);
                } catch (IllegalArgumentException e) {
                    item.state = CacheState.NONE;
                }
                loaded.put(key, item);
            }
        }
        // The file is read without the lock; only the swap holds it.
        synchronized (this) {
            items.clear();
            items.putAll(loaded);
            // A file with more entries than maxEntries drops the oldest here and deletes their
            // files.
            trim();
        }
    }

    /**
     * Writes the entries to the app's file of that name, through a temporary file so a stopped or
     * failed save leaves the previous file whole. Stops early when c is cancelled.
     */
    public void save(Context context, String fileName, Cancellable c) throws IOException {
        useDirectoryOf(context);
        List<Map.Entry<String, CacheItem>> entries = new ArrayList<>();
        synchronized (this) {
            // Snapshot under the lock, so writing the file does not block other threads.
            for (Map.Entry<String, CacheItem> e : items.entrySet())
                entries.add(new AbstractMap.SimpleEntry<>(e.getKey(), new CacheItem(e.getValue())));
        }
        String tempName = fileName + ".tmp";
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                context.openFileOutput(tempName, Context.MODE_PRIVATE)))) {
            out.writeInt(FILE_VERSION);
            // The count is written before the entries; a cancelled loop writes fewer, so that file
            // is never renamed into place below.
            out.writeInt(entries.size());
            for (Map.Entry<String, CacheItem> e : entries) {
                if (c != null && c.isCancelled())
                    break;
                CacheItem item = e.getValue();
                out.writeUTF(e.getKey());
                // A null fileName is stored as empty; tempPath is not stored.
                out.writeUTF(item.fileName != null ? item.fileName : "");
                out.writeBoolean(item.downloaded);
                out.writeUTF(item.state.name());
                out.writeInt(item.progress);
            }
        }
        File temp = context.getFileStreamPath(tempName);
        // Cancelled: the partial temp file is deleted and the previous file stays.
        if (c != null && c.isCancelled()) {
            temp.delete();
            return;
        }
        // The old file is replaced only by a complete new one; on failure the temp file is removed
        // and the old file is left.
        if (!temp.renameTo(context.getFileStreamPath(fileName))) {
            temp.delete();
            throw new IOException("Unable to write " + fileName);
        }
    }

    //endregion

    static void useDirectoryOf(Context context) {
        // Static: sets the directory for every map, not only the one called.
        directory = new File(context.getFilesDir(), "audio_cache").getAbsolutePath();
    }

    /**
     * A file name made of the key: characters other than letters, digits, '.', '-' and '_' become
     * '_' with the key's hash put in front, and a long key keeps its hash and its end. A name made
     * here maps to itself.
     */
    static String fileNameFor(String key) {
        if (key == null)
            return "";
        String name = key.replaceAll("[^A-Za-z0-9._-]", "_");
        // The hash keeps keys apart that differ only in replaced characters: "a b" and "a:b" both
        // clean to "a_b". A key already clean is kept unchanged.
        if (!name.equals(key))
            name = Integer.toHexString(key.hashCode()) + "_" + name;
        if (name.length() > 120)
            name = Integer.toHexString(name.hashCode()) + "_" + name.substring(name.length() - 100);
        return name;
    }

    /** The entry of a key, made when missing. Called with the lock held. */
    private CacheItem obtain(String key) {
        CacheItem item = items.get(key);
        // A new entry goes to the end of the order. With maxEntries of 0 or less trim drops it at
        // once, and the returned item is not in the map.
        if (item == null) {
            item = new CacheItem();
            item.fileName = fileNameFor(key);
            items.put(key, item);
            trim();
        }
        return item;
    }

    /** Drops the oldest entries above maxEntries and deletes their files. Called with the lock held. */
    private void trim() {
        Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
        // Removing through the iterator keeps it valid; hasNext stops the loop on an empty map.
        while (items.size() > maxEntries && it.hasNext()) {
            Map.Entry<String, CacheItem> eldest = it.next();
            it.remove();
            CacheItem item = eldest.getValue();
            // Only downloaded entries have a file to delete; the others just leave the map.
            if (item.downloaded && item.fileName != null && item.fileName.length() > 0) {
                File file = new File(directory, item.fileName);
                // A file already missing counts as deleted.
                boolean result = !file.exists() || file.delete();
                if (deleteCallback != null)
                    deleteCallback.onFileDeleted(eldest.getKey(), file.getAbsolutePath(), result);
            }
        }
    }

    private void notifyChanged(String key, CacheState state) {
        // Read once, so a listener cleared by another thread after the check is not called on
        // null.
        StatusListener listener = statusListener;
        if (listener != null)
            listener.onStatusChanged(key, state);
    }
}
