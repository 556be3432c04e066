/*
 * Listener that forwards a stream-info result, together with the item given at construction, to
 * the activity class's static showStreamInfo, and on error keeps the response HTML for only two
 * codes.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009865_f459b1388b_StreamInfoListener
    implements StreamInfoTask.PlaybackListener
{

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastinfo)
    {
        Shoutcastradio_1614009865_f459b1388b.showStreamInfo(activity, item, shoutcastinfo);
    }

    @Override
    public final void onError(String html, int code)
    {
        // Keep the response for the error codes -3 and -1
        if(code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE)
            activity.lastBadHtml = html;
    }

    /**
     * Both references are set once in the constructor and never reassigned.
     */
    final Shoutcastradio_1614009865_f459b1388b activity;
    final AudioItem item;

    Shoutcastradio_1614009865_f459b1388b_StreamInfoListener(Shoutcastradio_1614009865_f459b1388b activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
