/*
 * Runnable that opens dialog id 2 when no tag data exists. It closes dialog 3, clears pendingItem
 * and trackInfoTask, takes the title and description from the AudioItem, and empties artist,
 * album, year and Shoutcast.
 */
package com.bravetia.rusv.russianbible.app2021;

/** Shows the track info dialog without any fetched track info. */
final class Shoutcastradio_1614008646_085247156c_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614008646_085247156c activity;
    final AudioItem item;

    Shoutcastradio_1614008646_085247156c_TrackInfoWithoutTags (Shoutcastradio_1614008646_085247156c activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
    }

    @Override
    public final void run() {
      activity.removeDialog(3);
      activity.pendingItem = null;
      activity.trackInfoTask = null;

      activity.trackInfoTitle = item.title;
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      // These values match the receiver's null-result path.
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.description;
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;

      activity.showDialog(2);
    }
  }
