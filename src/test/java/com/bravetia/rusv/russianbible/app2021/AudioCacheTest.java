package com.bravetia.rusv.russianbible.app2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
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

import java.io.File;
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

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File folder = Files.createTempDirectory("remote").toFile();
        Files.write(new File(folder, "track.mp3").toPath(), new byte[40000]);
        server = ShoutcastServer.start(0, folder);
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

    /** A track downloads into the cache, is marked cached (also in the saved cache file) and deletes. */
    @Test
    public void trackDownloadsIsCachedAndDeletes() throws Exception {
        cache.setCurrentName("audio_cache.dat");
        runNext(AudioCacheLoader.class);
        String uri = url("/track.mp3");

        assertTrue(cache.download(uri));
        runNext(FileDownloader.class);
        assertTrue(cache.isCached(uri));
        CacheItem item = cache.getItem(uri);
        assertEquals(CacheState.DOWNLOADED, item.state);
        File file = new File(cache.getFilePath(item.fileName));
        assertEquals(40000, file.length());
        // Asked again, a cached track starts no download and leaves no download notification.
        assertTrue(cache.download(uri));
        assertTrue(shadowOf(cache).isForegroundStopped());

        runNext(AudioCacheSaver.class);
        AudioCacheMap stored = new AudioCacheMap();
        stored.load(app, "audio_cache.dat", new CancelToken());
        assertTrue(stored.isCached(uri));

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
