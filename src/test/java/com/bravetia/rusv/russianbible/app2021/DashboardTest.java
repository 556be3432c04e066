package com.bravetia.rusv.russianbible.app2021;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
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
}
