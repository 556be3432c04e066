/*
 * Connects a StreamInfoTask to its activity for one AudioItem. Info is forwarded with the item to
 * the activity's static showStreamInfo, and an error only updates lastErrorHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

/** Receives the Shoutcast info requested for a track. */
final class Shoutcastradio_1614008646_085247156c_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614008646_085247156c activity;
    final AudioItem item;

    Shoutcastradio_1614008646_085247156c_StreamInfoListener (Shoutcastradio_1614008646_085247156c activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
    }

    @Override
    public final void onInfoReceived (ShoutcastInfo shoutcastInfo) {
      // Hand the Shoutcast info to the activity.
      Shoutcastradio_1614008646_085247156c.showStreamInfo(activity, item, shoutcastInfo);
    }

    @Override
    public final void onError (String html, int code) {
      // The two matching cases fall through to one store. The default branch does nothing, so
      // other codes leave lastErrorHtml unchanged.
      switch (code) {
        case StreamInfoTask.ERROR_NOT_A_STATUS_PAGE:
        case StreamInfoTask.ERROR_HTTP_STATUS:
          activity.lastErrorHtml = html;
          break;

        default:
          ;
      }
    }
  }
