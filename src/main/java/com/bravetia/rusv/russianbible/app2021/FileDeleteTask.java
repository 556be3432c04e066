package com.bravetia.rusv.russianbible.app2021;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file off the main thread and tells the callback on the main thread whether the file
 * is gone.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface DeleteCallback {
        void onResult(boolean result);
    }

    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        // A file that was already gone counts as deleted. Only paths[0] is used.
        return file.delete() || !file.exists();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The callback is optional.
        if (callback != null)
            callback.onResult(result);
    }
}
