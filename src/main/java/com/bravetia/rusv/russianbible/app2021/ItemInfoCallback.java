/*
 * Listener that passes received stream info, together with its item, to the activity's static
 * showStreamInfo, and on error keeps the returned HTML only for two error codes.
 */
package com.bravetia.rusv.russianbible.app2021;

final class ItemInfoCallback implements StreamInfoTask.PlaybackListener
{
    final Shoutcastradio_1614008359_10bcd637bd activity;
    
    final AudioItem item;
    
    ItemInfoCallback(Shoutcastradio_1614008359_10bcd637bd activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onInfoReceived(final ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1614008359_10bcd637bd.showStreamInfo(this.activity, this.item, shoutcastInfo);
    }
    
    @Override
    public final void onError(final String html, final int code) {
        // Any other error code leaves lastHtml holding its previous value.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            this.activity.lastHtml = html;
        }
    }
}
