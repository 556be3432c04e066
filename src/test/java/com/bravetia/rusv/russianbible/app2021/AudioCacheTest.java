package com.bravetia.rusv.russianbible.app2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import shoutcast.ShoutcastServer;

/**
 * The offline cache: AudioCacheService with its downloader, loader and saver, downloading from the
 * Shoutcast stand-in on 127.0.0.1. Started services are run in the test's thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    private Application app;
    private ShoutcastServer server;
    private AudioCacheService cache;
    private URL remote;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The audio screens' remote track, served at its address.
        remote = new URL(app.getResources().getStringArray(R.array.Shoutcastradio_1614007364_d5c4853c17_track_files)[2]);
        // The file is served at the remote url's path under a temp folder, so the address from
        // resources reaches it. Its 40000 zero bytes let the test check the cached size.
        File folder = Files.createTempDirectory("remote").toFile();
        File served = new File(folder, remote.getPath());
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), new byte[40000]);
        // Started on the remote address's port.
        server = ShoutcastServer.start(remote.getPort(), folder);
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port for the next test's server.
        server.stop();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /** Runs the next started service of that class as its worker thread would, then delivers the broadcasts. */
    private void runNext(Class<? extends IntentService> cls) {
        Intent intent;
        // Started services ahead of the wanted one are taken off the queue and dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                IntentService service = Robolectric.buildService(cls, intent).create().get();
                // onHandleIntent is protected in IntentService; casting reaches each class's own
                // override, which this package can call. Any class not listed is treated as
                // AudioCacheSaver.
                if (service instanceof FileDownloader)
                    ((FileDownloader) service).onHandleIntent(intent);
                else if (service instanceof Shoutcastradio_1614007364_d5c4853c17_PlaylistManager)
                    ((Shoutcastradio_1614007364_d5c4853c17_PlaylistManager) service).onHandleIntent(intent);
                else if (service instanceof AudioCacheLoader)
                    ((AudioCacheLoader) service).onHandleIntent(intent);
                else
                    ((AudioCacheSaver) service).onHandleIntent(intent);
                // Idling the main looper delivers the local broadcasts the service sent.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(cls.getSimpleName() + " was not started");
    }

    /**
     * A track downloaded from a screen's menu, with no cache bound, lands in the app's cache folder
     * and in the screens' saved cache file; a fresh service finds it there, and deletes it.
     */
    @Test
    public void trackDownloadedFromAScreenIsCachedAndDeletes() throws Exception {
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        // Binding to AudioService returns this instance, so the screen gets a working service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.onBind(new Intent(app, AudioService.class)));
        Shoutcastradio_1614007364_d5c4853c17 screen =
                Robolectric.buildActivity(Shoutcastradio_1614007364_d5c4853c17.class).setup().get();
        // Its playlist, not saved yet, is expanded.
        runNext(Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.class);
        runNext(Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.class);
        RoboMenuItem download = new RoboMenuItem(2);
        download.setGroupId(12);
        screen.onContextItemSelected(download);
        // Not bound, the screen starts the service (created with no cache) with the download.
        cache.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // The load, download and save are run in the order the service queues them.
        runNext(AudioCacheLoader.class);
        runNext(FileDownloader.class);
        runNext(AudioCacheSaver.class);
        // This service is destroyed before a fresh one is built.
        cache.onDestroy();

        // A fresh service, as after a restart, loads the screens' cache file.
        AudioCacheService.registerCache("audio_cache.dat", null);
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        cache.setCurrentName("audio_cache.dat");
        runNext(AudioCacheLoader.class);
        String uri = remote.toString();
        assertTrue(cache.isCached(uri));
        File file = new File(cache.getFilePath(cache.getItem(uri).fileName));
        assertTrue(file.getPath(), file.getPath().startsWith(app.getFilesDir().getPath()));
        assertEquals(40000, file.length());
        // Asked again, a cached track starts no download and shows no download notification.
        assertTrue(cache.download(uri));
        assertNull(shadowOf(cache).getLastForegroundNotification());

        assertTrue(cache.delete(uri));
        // Deletion finishes off the main thread. The loop waits up to 2 s (200 × 10 ms) and idles
        // the looper so the result is delivered.
        for (int i = 0; i < 200 && cache.isCached(uri); ++i) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(cache.isCached(uri));
        assertFalse(file.exists());
    }

    /** A web page (refused content type) and a missing file end in ERROR and leave no file. */
    @Test
    public void pageAndMissingFileAreNotCached() {
        cache.setCurrentName("rules_cache.dat");
        runNext(AudioCacheLoader.class);
        for (String uri : new String[] { url("/7.html"), url("/missing.mp3") }) {
            cache.download(uri);
            runNext(FileDownloader.class);
            assertEquals(uri, CacheState.ERROR, cache.getItem(uri).state);
            assertFalse(uri, cache.isCached(uri));
            assertFalse(uri, new File(cache.getFilePath(uri)).exists());
        }
    }

    /** Tracks whose addresses differ only in '/' and '_' are kept in files of their own. */
    @Test
    public void similarAddressesGetFilesOfTheirOwn() {
        cache.setCurrentName("names_cache.dat");
        runNext(AudioCacheLoader.class);
        String inFolder = url("/album/track.mp3"), flat = url("/album_track.mp3");
        cache.setState(inFolder, CacheState.READY);
        cache.setState(flat, CacheState.READY);
        assertNotEquals(cache.getFilePath(inFolder), cache.getFilePath(flat));
        // The name kept in an entry still leads to the same file.
        assertEquals(cache.getFilePath(flat), cache.getFilePath(cache.getItem(flat).fileName));
    }

    /** A change made while the cache is being saved is saved by the next save of changes. */
    @Test
    public void changeMadeWhileSavingIsSavedLater() throws Exception {
        cache.setCurrentName("saving_cache.dat");
        runNext(AudioCacheLoader.class);
        cache.setState(url("/first.mp3"), CacheState.READY);
        // The save is asked for first. The second change comes before the saver runs.
        cache.onStartCommand(new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.SAVE_CACHE"), 0, 1);
        Thread.sleep(20);
        cache.setState(url("/second.mp3"), CacheState.READY);
        runNext(AudioCacheSaver.class);

        Intent saveChanges = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.SAVE_CACHE");
        saveChanges.putExtra("com.bravetia.rusv.russianbible.app2021.extra.ONLY_IF_CHANGED", true);
        // runNext fails when no saver was started, so this second save proves the change was still
        // unsaved.
        cache.onStartCommand(saveChanges, 0, 2);
        runNext(AudioCacheSaver.class);
    }

    /** A file deletion that ends after the service was destroyed is reported, without a crash. */
    @Test
    public void deletionEndingAfterDestroyIsReported() throws Exception {
        cache.setCurrentName("delete_cache.dat");
        runNext(AudioCacheLoader.class);
        String uri = url("/deleted.mp3");
        // The entry is marked as downloaded with no download; the file is written by hand at the
        // path the cache gives.
        cache.setDownloaded(uri, true);
        File file = new File(cache.getFilePath(uri));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[100]);
        AtomicBoolean deleted = new AtomicBoolean();
        IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.AudioCache.broadcast.DELETED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deleted.set(true);
            }
        }, filter);

        assertTrue(cache.delete(uri));
        // The service is destroyed right after delete, before the deletion can finish.
        cache.onDestroy();
        for (int i = 0; i < 200 && !deleted.get(); ++i) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(deleted.get());
        assertFalse(file.exists());
    }

    /** Cancelling a download leaves the one queued behind it to run: that one is cached. */
    @Test
    public void downloadQueuedBehindACancelledOneIsCached() {
        cache.setCurrentName("queue_cache.dat");
        runNext(AudioCacheLoader.class);
        String first = url(remote.getPath()), next = remote.toString();
        cache.download(first);
        cache.download(next);
        // Each download starts its own intent. Both are taken off the queue here and run by hand
        // on one downloader.
        Intent firstDownload = shadowOf(app).getNextStartedService();
        Intent nextDownload = shadowOf(app).getNextStartedService();
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class, firstDownload).create().get();
        downloader.onHandleIntent(firstDownload);
        // The cancel reaches the downloader while the first is still its current download.
        cache.cancelDownload(first);
        // The next started intent carries the cancel and goes to the same downloader instance.
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        downloader.onHandleIntent(nextDownload);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cache.isCached(next));
        assertTrue(new File(cache.getFilePath(next)).exists());
    }
}
