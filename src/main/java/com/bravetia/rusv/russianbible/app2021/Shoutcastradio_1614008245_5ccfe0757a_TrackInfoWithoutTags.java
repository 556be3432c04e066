package com.bravetia.rusv.russianbible.app2021;

/**
 * Closes the searching dialog and shows the track info dialog with only the
 * item's own title and description.
 */
final class Shoutcastradio_1614008245_5ccfe0757a_TrackInfoWithoutTags implements Runnable {

	/**
	 * Activity whose track-info fields this runnable overwrites.
	 */
	final Shoutcastradio_1614008245_5ccfe0757a activity;
	/**
	 * The {@link AudioItem} whose stream this runnable belongs to.
	 */
	final AudioItem item;

	Shoutcastradio_1614008245_5ccfe0757a_TrackInfoWithoutTags(Shoutcastradio_1614008245_5ccfe0757a activity2, AudioItem item2) {
		activity=activity2;
		item=item2;
	}

	@Override
	public final void run() {
		// Removing dialog 3 first means the searching dialog does not stay open under dialog 2.
		activity.removeDialog(3);
		Shoutcastradio_1614008245_5ccfe0757a.clearTrackInfoItem(activity);
		// This calls clearTrackInfoTask before the fields are filled, unlike the callback with track
		// info, which calls it after resetTrackInfoScroll.
		Shoutcastradio_1614008245_5ccfe0757a.clearTrackInfoTask(activity);
		activity.trackInfoTitle = item.title;
		// All fields except title and description are blanked, so nothing from an earlier track
		// remains.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		// The description comes from the item itself, because this path has no tag data.
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1614008245_5ccfe0757a.resetTrackInfoScroll(activity);
		// The flag is set before showDialog, so dialog 2 opens with it already true.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
