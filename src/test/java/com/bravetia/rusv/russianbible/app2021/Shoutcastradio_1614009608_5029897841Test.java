package com.bravetia.rusv.russianbible.app2021;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

/**
 * Shoutcastradio_1614009608_5029897841 takes the service's broadcasts only while the service plays
 * its own list, which it knows by the list's owner.
 */
@RunWith(RobolectricTestRunner.class)
public class Shoutcastradio_1614009608_5029897841Test {
    private static final String SCREEN = "Shoutcastradio_1614009608_5029897841";
    private AudioService audioService;

    @Test
    public void showsTheTitleOfTheTrackItsServicePlays() {
        Application app = RuntimeEnvironment.getApplication();
        audioService = Robolectric.buildService(AudioService.class).create().get();
        // Binding returns this instance's binder, so the screen and the test work with the same
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audioService.onBind(new Intent(app, AudioService.class)));
        // Every source reports a duration of 1000 ms and a preparation delay of 0, so playback can
        // start without a real stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup grid = main.findViewById(R.id.recycler);
        // The tile's position is the screen's index in activity_000_classes; a name missing there
        // gives -1 and no child view.
        grid.getChildAt(Arrays.asList(main.getResources().getStringArray(R.array.activity_000_classes)).indexOf(SCREEN)).performClick();
        Shoutcastradio_1614009608_5029897841 screen = Robolectric.buildActivity(Shoutcastradio_1614009608_5029897841.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The screen starts its playlist manager, which has to run before a track can be clicked.
        runStartedServices();

        ((ViewGroup) screen.findViewById(R.id.recycler)).getChildAt(0).performClick();
        runStartedServices();

        assertEquals(AudioService.PlaybackState.Playing, audioService.getPlaybackState());
        assertEquals("Placeholder clip", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        // Clears the static provider set above so later tests start from the default.
        ShadowMediaPlayer.resetStaticState();
    }

    /** Hands the intents the app started to the services, as Android would, until none is left. */
    private void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // Each delivery can start further services, so this loops until the queue is empty and
        // idles after each one.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                // Intents go to the bound instance, not to a new one, so its playback state is the
                // one asserted.
                audioService.onStartCommand(intent, 0, 1);
            } else if (intent.getComponent().getClassName().endsWith(SCREEN + "_PlaylistManager")) {
                // A new manager is built for each intent and dropped once the intent is handled.
                Robolectric.buildService(Shoutcastradio_1614009608_5029897841_PlaylistManager.class, intent)
                        .create().get().onHandleIntent(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
