/*
 * Turns a track-info lookup result for one audio item into the activity's fields, clears
 * pendingItem and trackInfoTask, and shows managed dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005766_e36eca4c28_TrackInfoReceiver
	implements TrackInfoCallback
{

	Shoutcastradio_1614005766_e36eca4c28_TrackInfoReceiver(
		Shoutcastradio_1614005766_e36eca4c28 activity,
		AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.trackInfoTitle = item.title;
		// Null info means no tags: artist, album and year become empty strings, while title and
		// description still come from the item.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Shoutcast text is blanked in both branches.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}

	final AudioItem item;
	final Shoutcastradio_1614005766_e36eca4c28 activity;
}
