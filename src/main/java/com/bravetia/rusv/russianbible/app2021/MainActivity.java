/*
 * Fills the dashboard from the string array R.array.activity_000_classes and titles it with the
 * app name. It keeps the action bar, and shows ads and the ad banner only when the shared AdHelper
 * reports them enabled.
 */
package com.bravetia.rusv.russianbible.app2021;

/**
 * The launcher: the dashboard of the app's screens.
 */
public class MainActivity extends DashboardActivity {
    /**
     * Static, so one helper serves every instance of this screen.
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    @Override
    public String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeName() {
        return "Dashboard";
    }

    @Override
    protected boolean shouldShowAds() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.dashboard_main);
    }

    @Override
    protected boolean shouldHideActionBar() {
        return false;
    }

    @Override
    protected boolean shouldShowAdBanner() {
        return shouldShowAds();
    }
}
