/*
 * When the lookup answers, dialog 3 is removed and the pending item is cleared through a static
 * helper. The activity's trackInfo fields are then filled: title and description from the item,
 * and artist, album and year from the result. The scroll reset, the showingTrackInfo flag and the
 * task clearing all happen before showDialog(2).
 */
package com.bravetia.rusv.russianbible.app2021;

/**
 * Callback implementation that presents the discovered track info for one
 * {@link AudioItem}.
 */
final class Shoutcastradio_1614008245_5ccfe0757a_TrackInfoReceiver implements TrackInfoCallback {

	final Shoutcastradio_1614008245_5ccfe0757a activity;
	/**
	 * The {@link AudioItem} whose track info this callback handles.
	 */
	final AudioItem item;

	Shoutcastradio_1614008245_5ccfe0757a_TrackInfoReceiver(Shoutcastradio_1614008245_5ccfe0757a activity2, AudioItem item2) {
		activity=activity2;
		item=item2;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		Shoutcastradio_1614008245_5ccfe0757a.clearTrackInfoItem(activity);
		activity.trackInfoTitle = item.title;
		// A null result still opens the dialog, with the three tags left empty.
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1614008245_5ccfe0757a.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		Shoutcastradio_1614008245_5ccfe0757a.clearTrackInfoTask(activity);
		activity.showDialog(2);
	}
}
