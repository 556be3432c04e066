/*
 * Stream-info listener for one activity and item: a result is passed with the item to the activity
 * class's static showStreamInfo, and an error may store the returned HTML.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009938_78b5d4e363_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614009938_78b5d4e363 activity;
    final AudioItem item;

    Shoutcastradio_1614009938_78b5d4e363_StreamInfoListener(Shoutcastradio_1614009938_78b5d4e363 activity, AudioItem item) {
        super();
        // The fields are final and are set only here.
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo info) {
        // The activity is passed explicitly because showStreamInfo is static.
        Shoutcastradio_1614009938_78b5d4e363.showStreamInfo(activity, item, info);
    }

    @Override
    public final void onError(String html, int code) {
        // Only status codes -3 and -1 set lastBadHtml; messages with any other code are
        // ignored.
        if((code == StreamInfoTask.ERROR_HTTP_STATUS) || (code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE)) {
            activity.lastBadHtml = html;
        }
        return;
    }
}
