package com.bravetia.rusv.russianbible.app2021;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import shoutcast.ShoutcastServer;

/**
 * Starts the program as the launcher does, prints the texts its window shows and writes a PNG of
 * it to target/start.png. With -Dscreen=N it then opens the dashboard's tile N (from 0) instead.
 * Services run as on a device: a bind gets AudioService's binder, started services get their
 * intents, and the Shoutcast stand-in serves the audio screens' streams on this machine.
 * Run: mvn -q test -Dtest=Start [-Dscreen=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        // Started intents for AudioService then reach the same instance the bind hands out.
        services.put(AudioService.class.getName(), audio);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.onBind(new Intent(app, AudioService.class)));
        ShoutcastServer server = null;
        try {
            // If the port cannot be opened, the run still goes on; server stays null and the
            // streams cannot be reached.
            server = ShoutcastServer.start(ShoutcastServer.DEFAULT_PORT, new File("src/main/assets"));
        } catch (IOException e) {
            System.out.println("Shoutcast stand-in not started: " + e);
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String screen = System.getProperty("screen");
        if (screen != null && !screen.isEmpty()) {
            ViewGroup grid = activity.findViewById(R.id.recycler);
            // A value that is not a number throws NumberFormatException; an index past the last
            // tile gives no child.
            grid.getChildAt(Integer.parseInt(screen)).performClick();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // Builds whichever activity the clicked tile started, with the intent it was started
            // with.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        // Twenty rounds of 50 ms, about one second, let work off the main thread move on, and the
        // services started meanwhile get their intents.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            deliverStartedServices(app);
            Thread.sleep(50);
        }
        if (server != null) {
            server.stop();
        }
        View root = activity.getWindow().getDecorView();
        // The window is never attached to a real screen, so it is measured and laid out at the
        // bitmap's 480 x 800.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Window: " + activity.getTitle());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: target/start.png");
    }

    /**
     * One instance per service class, built on its first intent and reused after that.
     */
    private final Map<String, Service> services = new HashMap<>();
    /**
     * Each delivery gets a new start id, counting up from 1.
     */
    private int startId;

    private void deliverStartedServices(Application app) throws ClassNotFoundException {
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    private static void print(View view) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
