package com.bravetia.rusv.russianbible.app2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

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
        File folder = Files.createTempDirectory("remote").toFile();
        File served = new File(folder, remote.getPath());
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), new byte[40000]);
        server = ShoutcastServer.start(remote.getPort(), folder);
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /** Runs the next started service of that class as its worker thread would, then delivers the broadcasts. */
    private void runNext(Class<? extends IntentService> cls) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                IntentService service = Robolectric.buildService(cls, intent).create().get();
                if (service instanceof FileDownloader)
                    ((FileDownloader) service).onHandleIntent(intent);
                else if (service instanceof Shoutcastradio_1614007364_d5c4853c17_PlaylistManager)
                    ((Shoutcastradio_1614007364_d5c4853c17_PlaylistManager) service).onHandleIntent(intent);
                else if (service instanceof AudioCacheLoader)
                    ((AudioCacheLoader) service).onHandleIntent(intent);
                else
                    ((AudioCacheSaver) service).onHandleIntent(intent);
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
        runNext(AudioCacheLoader.class);
        runNext(FileDownloader.class);
        runNext(AudioCacheSaver.class);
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
}
