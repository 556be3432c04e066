/*
 * Base for dashboard screens. On creation it either hides the action bar title or finds this
 * activity's position in the app's navigation list, then loads a banner ad if asked and notifies
 * AdLoader. Its options menu adds a share action, and selections are routed to share, TrackLabels
 * or the superclass. Subclasses choose, through two abstract hooks, whether the title is hidden
 * and whether the ad is shown.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends AndromoRecyclerActivity {


    private ImageView imageView;
    /**
     * Index of this activity within getActivityClassNames(), or -1 when it is not listed or when
     * the lookup is skipped because the action bar is hidden.
     */
    int navIndex = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldHideActionBar()) {
            ActionBar  actionBar = getSupportActionBar();

            if (actionBar != null)
                actionBar.setDisplayShowTitleEnabled(false);
        } else if (navIndex == -1) {
            String[] activities = getActivityClassNames();

            String thisActivity = getClass().getName();
            String prefix = getPackageName() + ".";

            // Position of this activity in the navigation list, or -1 if absent
            navIndex = -1;
            // Entries are matched as package-qualified names: with package a.b and entry Home,
            // getClass().getName() must equal a.b.Home; the first match wins.
            for (int i = 0, len = activities.length; i < len; i++) {
                if (thisActivity.equals(prefix + activities[i])) {
                    navIndex = i;
                    break;
                }
            }

        }

        if (shouldShowAdBanner()) {
            AdLoader.loadBannerAd(this, ( LinearLayout ) findViewById(R.id.contentAdLayout));
        }
        // Called whether or not a banner was requested.
        AdLoader.onActivityCreated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (inflater != null) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        // Share is added in code after the menu resource is inflated, with group and order 0, and
        // is always shown as an action icon.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            imageView = null;
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share is handled here; any other item goes to TrackLabels first and reaches the
        // superclass only if TrackLabels returns false.
        if (item.getItemId() == R.id.share) {
            startActivity(IntentHelper.createShareIntent(this));
            return true;
        }
        return TrackLabels.handleOptionsItemSelected(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * True suppresses the action bar title and skips the navigation index lookup, leaving navIndex
     * at -1.
     */
    protected abstract boolean shouldHideActionBar();
    /**
     * True loads a banner into the view with id contentAdLayout.
     */
    protected abstract boolean shouldShowAdBanner();
}
