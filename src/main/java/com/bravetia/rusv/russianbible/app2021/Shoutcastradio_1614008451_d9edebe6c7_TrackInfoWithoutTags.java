package com.bravetia.rusv.russianbible.app2021;

/**
* Task for resetting and displaying the metadata dialog.
*/
final class Shoutcastradio_1614008451_d9edebe6c7_TrackInfoWithoutTags implements Runnable {
/** The main activity. */
final Shoutcastradio_1614008451_d9edebe6c7 activity;
/** The audio item. */
final AudioItem item;

/**
 * Construct the task.
 *
 * @param activity  The activity in context.
 * @param item      The audio item.
 */
Shoutcastradio_1614008451_d9edebe6c7_TrackInfoWithoutTags(final Shoutcastradio_1614008451_d9edebe6c7 activity, final AudioItem item) {
this.activity = activity;
this.item = item;
}

/**
 * {@inheritDoc}
 */
@Override
public final void run() {
// Same reset as the null branch of Shoutcastradio_1614008451_d9edebe6c7_TrackInfoReceiver, with the title and description coming from
// the item.
activity.removeDialog(3);
activity.pendingTrackInfoItem = null;
// Both references are cleared before the fields, unlike the callback, which clears trackInfoTask
// near the end.
activity.trackInfoTask = null;
activity.trackInfoTitle = item.title;
activity.trackInfoArtist = "";
activity.trackInfoAlbum = "";
activity.trackInfoYear = "";
activity.trackInfoShoutcast = "";
// The description still comes from the item, so the dialog has text even without tags.
activity.trackInfoDescription = item.description;
activity.trackInfoScrollY = 0;
// Set before showDialog so the dialog builds from the fields just assigned.
activity.showingTrackInfo = true;
activity.showDialog(2);
}
}
