/*
 * Passes a stream-status lookup's outcome on to its activity: a received status goes to the
 * activity's static showStreamInfo together with the item. On an error, only the HTTP-status and
 * not-a-status-page codes store the returned text in lastBadHtml; any other code is dropped.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005437_f61545858d_StreamInfoListener implements StreamInfoTask.PlaybackListener
{
    final Shoutcastradio_1614005437_f61545858d activity;
    final AudioItem item;
    
    Shoutcastradio_1614005437_f61545858d_StreamInfoListener(final Shoutcastradio_1614005437_f61545858d activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onError(final String html, final int code) {
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            this.activity.lastBadHtml = html;
        }
    }
    
    @Override
    public final void onInfoReceived(final ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1614005437_f61545858d.showStreamInfo(this.activity, this.item, shoutcastInfo);
    }
}
