package com.bravetia.rusv.russianbible.app2021;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /** The launcher lists every joined screen by its title, and a tile opens its screen. */
    @Test
    public void listsTheScreensAndOpensEach() {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] names = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        ViewGroup grid = dashboard.findViewById(R.id.recycler);
        assertEquals(names.length, grid.getChildCount());
        for (int i = 0; i < names.length; i++) {
            int titleId = dashboard.getResources().getIdentifier(names[i] + "_activity_title", "string", dashboard.getPackageName());
            assertEquals(dashboard.getString(titleId), ((TextView) grid.getChildAt(i)).getText().toString());
            grid.getChildAt(i).performClick();
            Intent started = Shadows.shadowOf(dashboard).getNextStartedActivity();
            assertEquals(dashboard.getPackageName() + "." + names[i], started.getComponent().getClassName());
        }
    }

    /** Each web screen, opened from the dashboard, loads its archive's page. */
    @Test
    public void webScreensLoadTheirArchivePages() throws Exception {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] names = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        ViewGroup grid = dashboard.findViewById(R.id.recycler);
        for (int i = 0; i < names.length; i++) {
            if (!names[i].startsWith("Htmlarchive_")) {
                continue;
            }
            grid.getChildAt(i).performClick();
            Intent started = Shadows.shadowOf(dashboard).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            WebView web = screen.findViewById(R.id.webView1);
            assertEquals("file:///android_asset/" + names[i] + "/index.html", Shadows.shadowOf(web).getLastLoadedUrl());
        }
    }
}
