/*
 * Checks that a CustomCheckboxPreference, once bound to a row view, lets a long title wrap.
 */
package com.bravetia.rusv.russianbible.app2021;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomCheckboxPreferenceTest {
    /** Bound to its row, the preference lets its title wrap over several lines. */
    @Test
    public void boundTitleWraps() {
        CustomCheckboxPreference preference = new CustomCheckboxPreference(RuntimeEnvironment.getApplication());
        preference.setTitle("A title long enough to need a second line on a narrow screen");
        // getView with a null view to reuse makes a new row under a plain LinearLayout parent,
        // bound to the title set above.
        View row = preference.getView(null, new LinearLayout(RuntimeEnvironment.getApplication()));
        TextView title = row.findViewById(android.R.id.title);
        // Any limit above one line passes, so the exact count is left to the preference.
        assertTrue(title.getMaxLines() > 1);
    }
}
