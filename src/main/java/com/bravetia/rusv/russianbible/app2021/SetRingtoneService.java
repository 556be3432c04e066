/*
 * Runs on the IntentService worker thread, one request at a time: it reads the item, asset folder
 * and sound type from the intent, copies the audio into the shared media store through store, sets
 * the result as the default sound of that type and answers with a local broadcast. RINGTONE_SET is
 * sent only when store returns a uri; a missing item, a null uri, or an IO or runtime failure all
 * lead to ERROR.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the phone's ringtone, notification or alarm sound: copies the bundled asset or the
 * remote file into the shared audio collection and sets it as the default sound of that type.
 * Broadcasts RINGTONE_SET when done, ERROR when it fails.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.bravetia.rusv.russianbible.app2021.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type falls back to TYPE_RINGTONE.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Starts as ERROR and changes only after the default sound has been set.
        String result = PREFIX + "ERROR";
        if (item != null) {
            try {
                Uri uri = store(item, folder, type);
                if (uri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    result = PREFIX + "RINGTONE_SET";
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent(result);
        // CATEGORY_DEFAULT lets the broadcast match receiver filters that require that category.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /** Copies the track into the audio collection flagged with the sound type; returns its content uri. */
    private Uri store(AudioItem item, String folder, int type) throws IOException {
        // Notification and alarm types pick their own public folder; every other type value goes
        // to the ringtone folder.
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        // The display name is the text after the last '/', e.g. "dir/song.mp3" gives "song.mp3";
        // with no '/', lastIndexOf gives -1, so the whole uri is kept.
        String name = item.uri.substring(item.uri.lastIndexOf('/') + 1);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.ARTIST, item.artist);
        // For the three known types exactly one of these flags is true, and the item is never
        // flagged as music.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        ContentResolver resolver = getContentResolver();
        // Assets are opened under the folder when one is given, e.g. folder "f" and uri "t.mp3"
        // give "f/t.mp3"; other items are read from their URL.
        InputStream in = item.isAsset()
                ? getAssets().open(folder == null || folder.length() == 0 ? item.uri : folder + "/" + item.uri)
                : new URL(item.uri).openStream();
        try {
            Uri uri;
            OutputStream out;
            // From Android Q the row is inserted first, placed by RELATIVE_PATH, and the bytes are
            // written through the resolver; a null insert leaves no stream to write to.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                out = uri != null ? resolver.openOutputStream(uri) : null;
            } else {
                // Before Q the file is written straight into the public folder, and any row with
                // the same path is deleted before the insert, so repeating the request leaves a
                // single row.
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                dir.mkdirs();
                File file = new File(dir, name);
                out = new FileOutputStream(file);
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                Uri collection = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                resolver.delete(collection, MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()});
                uri = resolver.insert(collection, values);
            }
            if (out == null) {
                return null;
            }
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the copy.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The output is closed before the uri is returned, so all bytes are written before
                // the sound is set.
                out.close();
            }
            return uri;
        } finally {
            // The input is closed on every path, including the early null return.
            in.close();
        }
    }
}
