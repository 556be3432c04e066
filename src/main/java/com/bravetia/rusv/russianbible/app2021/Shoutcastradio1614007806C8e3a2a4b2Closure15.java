package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio1614007806C8e3a2a4b2Closure15 implements Mp3StreamPlayer.PlaybackListener {

    final TrackInfoActivity activity;
    final AudioItem item;

    Shoutcastradio1614007806C8e3a2a4b2Closure15(final TrackInfoActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(final ShoutcastInfo info) { TrackInfoActivity.access$3000(activity, item, info); }

    @Override
    public final void onError(final String bad, final int reason) {
        // keep the response text for these two error codes
        if (reason == -3 || reason == -1) activity.lastBadHtml = bad;
    }

}
