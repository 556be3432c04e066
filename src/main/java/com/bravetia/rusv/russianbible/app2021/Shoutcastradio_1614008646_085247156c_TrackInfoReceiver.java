/*
 * Fills the activity's track-info fields for one AudioItem, taking the title and description from
 * the item and the artist, album and year from the received TrackInfo. It then opens dialog id 2
 * after closing dialog 3.
 */
package com.bravetia.rusv.russianbible.app2021;

/** Shows the track info dialog once the track info has been fetched. */
final class Shoutcastradio_1614008646_085247156c_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614008646_085247156c activity;
    final AudioItem item;

    Shoutcastradio_1614008646_085247156c_TrackInfoReceiver (Shoutcastradio_1614008646_085247156c activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
    }

    @Override
    public final void onTrackInfo (TrackInfo trackInfo) {
      activity.removeDialog(3);
      // pendingItem here and trackInfoTask below are both cleared before the dialog opens, which
      // ends the request.
      activity.pendingItem = null;

      activity.trackInfoTitle = item.title;

      // When trackInfo is null the dialog still opens, with empty tag fields.
      if (trackInfo != null) {
        activity.trackInfoArtist = trackInfo.artist;
        activity.trackInfoAlbum = trackInfo.album;
        activity.trackInfoYear = trackInfo.year;
      } else {
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
      }

      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.description;

      activity.trackInfoScrollY = 0;

      activity.showingTrackInfo = true;

      activity.trackInfoTask = null;

      activity.showDialog(2);
    }
  }
