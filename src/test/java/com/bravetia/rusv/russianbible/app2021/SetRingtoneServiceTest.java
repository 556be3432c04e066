/*
 * Sets a bundled track of the radio screen as the device alarm sound through its context menu, end
 * to end under Robolectric. First the storage permission, the write-settings app op and mounted
 * external storage are granted. The media-store row the track is copied into is captured as a byte
 * stream, and AudioService is bound so the screen can start. runStartedServices then runs each
 * playlist-manager and SetRingtoneService intent the app started, so the copy and the settings
 * write finish before the asserts.
 */
package com.bravetia.rusv.russianbible.app2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/** A track of Shoutcastradio_1614007364_d5c4853c17 set as the alarm sound from its context menu. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    @Test
    public void bundledTrackBecomesTheAlarmSound() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Row 1 of the external audio table. The shadow resolver sends any write to this URI into
        // bytes, and the last asserts expect the alarm setting to point here.
        Uri stored = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(stored, bytes);
        // The binder comes from a created AudioService, so the screen's bind call connects without
        // a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                Robolectric.buildService(AudioService.class).create().get().onBind(null));
        Shoutcastradio_1614007364_d5c4853c17 screen =
                Robolectric.buildActivity(Shoutcastradio_1614007364_d5c4853c17.class).setup().get();
        // Runs the playlist load the screen started, so its tracks exist before the menu item
        // refers to position 0.
        runStartedServices(app);
        // The screen ships with its sound options off; this turns the alarm one on.
        ReflectionHelpers.setField(screen, "showAlarmOption", true);

        // The item id is the track position, and group 3 is the group the screen's context handler
        // treats as the alarm action.
        RoboMenuItem alarm = new RoboMenuItem(0);
        alarm.setGroupId(3);
        screen.onContextItemSelected(alarm);
        runStartedServices(app);

        assertEquals(stored, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        // A non-empty stream shows that the track's bytes were written into the media entry, not
        // just that the setting changed.
        assertTrue(bytes.size() > 0);
    }

    /** Runs the playlist manager and ringtone intents the app started, as Android would. */
    private static void runStartedServices(Application app) {
        shadowOf(Looper.getMainLooper()).idle();
        // Pops started service intents until none remain. A service run here may start another,
        // and the same loop then picks that one up.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // Matched by suffix, since the manager's class is the screen's name plus
            // _PlaylistManager. Intents for any other service are popped and left unrun.
            if (name.endsWith("_PlaylistManager")) {
                Robolectric.buildService(Shoutcastradio_1614007364_d5c4853c17_PlaylistManager.class, intent)
                        .create().get().onHandleIntent(intent);
            } else if (name.equals(SetRingtoneService.class.getName())) {
                // onHandleIntent is called directly on this thread, so the IntentService's own
                // worker thread is never used.
                Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
