package com.bravetia.rusv.russianbible.app2021;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of every screen: sets the content view and the title, and holds the hooks that each screen
 * fills in (its layout, title, type, the screen list and its colours).
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Stand-in for the ad checks: no ad network can be had here, so no ad is ever allowed.
     */
    public static class AdHelper {
        public AdHelper() {
        }

        public boolean isEnabled(Activity activity, String adType) {
            // No ad type is enabled for any activity, so every ad path stays off.
            return false;
        }
    }

    /** Class names of the app's screens, relative to the package. */
    public abstract String[] getActivityClassNames();

    protected abstract String getActivityTitle();

    /** The kind of screen, such as "Radio" or "HTML Archive". */
    protected abstract String getActivityTypeName();

    protected abstract boolean shouldShowAds();

    /** Sets the screen's content view; runs inside onCreate, before a subclass looks up its views. */
    protected abstract void setContentLayout();

    /** Loads the banner into the screen's ad layout. */
    public void loadAds() {
    }

    /** Applies the toolbar colours; -1 means "take it from the theme". */
    protected void applyToolbarColors(int primaryColor, int textColor) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before a subclass's own onCreate body goes on, so its findViewById calls already
        // see the layout; AndromoRecyclerActivity relies on this for R.id.recycler.
        setContentLayout();
        setTitle(getActivityTitle());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After the subclass's onCreate, so the views the colours go to exist.
        applyToolbarColors(-1, -1);
    }

    protected void setActivityTitle(int titleResId) {
        setTitle(titleResId);
    }

    /** Ends a screen's onCreateOptionsMenu after it has inflated its own menu. */
    protected boolean createOptionsMenu(MenuInflater inflater, Menu menu) {
        // Returns the framework's default result for the menu; the inflater is not used here.
        return super.onCreateOptionsMenu(menu);
    }
}
