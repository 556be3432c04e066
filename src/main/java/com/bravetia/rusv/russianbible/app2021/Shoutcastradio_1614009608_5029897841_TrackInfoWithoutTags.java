/*
 * Runnable that shows dialog 2 for one audio item with only its title and description, after
 * closing dialog 3; artist, album, year and trackInfoShoutcast are set to empty strings.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009608_5029897841_TrackInfoWithoutTags implements java.lang.Runnable {

	final Shoutcastradio_1614009608_5029897841 activity;
	final AudioItem audioItem;

	Shoutcastradio_1614009608_5029897841_TrackInfoWithoutTags(Shoutcastradio_1614009608_5029897841 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		// gettingTrackInfoItem and trackInfoTask are nulled before the text fields here, unlike
		// the callback, which clears trackInfoTask last.
		activity.gettingTrackInfoItem = null;
		activity.trackInfoTask = null;
		activity.trackInfoTitle = audioItem.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = audioItem.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
