/*
 * Forwards a stream-info result for one audio item to the activity's static showStreamInfo,
 * together with that item. On ERROR_HTTP_STATUS or ERROR_NOT_A_STATUS_PAGE, the returned html
 * becomes the activity's streamDescription. Any other error code leaves the activity unchanged.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008180_624ebdf094_StreamInfoListener implements StreamInfoTask.PlaybackListener {

    final Shoutcastradio_1614008180_624ebdf094 activity;
    final AudioItem                track;

    Shoutcastradio_1614008180_624ebdf094_StreamInfoListener(Shoutcastradio_1614008180_624ebdf094 theActivity, AudioItem theTrack) {
        this.activity = theActivity;
        this.track = theTrack;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1614008180_624ebdf094.showStreamInfo(this.activity, this.track, shoutcastInfo);
    }

    @Override
    public final void onError(String html, int code) {
        if ((code == StreamInfoTask.ERROR_HTTP_STATUS) ||
            (code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE)) {
            this.activity.streamDescription = html;
        }
    }

}
