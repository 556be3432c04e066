/*
 * Receives the result of a track-info lookup, fills the owning activity's info fields from the
 * audio item and the returned tags, then opens dialog 2 to show them.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008274_def86f3db6_TrackInfoReceiver implements TrackInfoCallback {

	Shoutcastradio_1614008274_def86f3db6_TrackInfoReceiver(Shoutcastradio_1614008274_def86f3db6 shoutcastradio_1614008274_def86f3db,
							AudioItem audioItem) {
		outer = shoutcastradio_1614008274_def86f3db;
		this.audioItem = audioItem;
	}

	final Shoutcastradio_1614008274_def86f3db6 outer;
	final AudioItem audioItem;

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		outer.removeDialog(3);
		Shoutcastradio_1614008274_def86f3db6.clearTrackInfoItem(outer);
		outer.infoTitle = audioItem.title;
		// A null result still opens the dialog: the title and URL come from the item, and the tag
		// fields are set to empty strings rather than kept from an earlier lookup.
		if (info != null) {
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoGenre = info.year;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoUrl = audioItem.uri;
		Shoutcastradio_1614008274_def86f3db6.resetTrackInfoScroll(outer);
		outer.infoDialogShown = true;
		Shoutcastradio_1614008274_def86f3db6.clearTrackInfoTask(outer);
		outer.showDialog(2);
	}
}
