/*
 * Callback for a track info lookup on one audio item: it closes dialog 3, fills the activity's
 * trackInfo fields from the result and the item, nulls gettingTrackInfoItem and trackInfoTask,
 * then shows dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009608_5029897841_TrackInfoReceiver implements TrackInfoCallback {

	final Shoutcastradio_1614009608_5029897841 activity;
	final AudioItem audioItem;

	Shoutcastradio_1614009608_5029897841_TrackInfoReceiver(Shoutcastradio_1614009608_5029897841 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.gettingTrackInfoItem = null;
		activity.trackInfoTitle = audioItem.title;
		// A null result gives empty strings for artist, album and year rather than nulls.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// trackInfoShoutcast is emptied on both paths.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = audioItem.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
