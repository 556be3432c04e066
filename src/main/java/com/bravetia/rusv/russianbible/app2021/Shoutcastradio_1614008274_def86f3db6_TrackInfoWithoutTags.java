/*
 * Runnable that fills the owning activity's info fields from the audio item alone, blanking
 * artist, album, genre and comment, then opens dialog 2; the resulting fields match what the
 * track-info callback sets for a null result.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008274_def86f3db6_TrackInfoWithoutTags implements Runnable {

	Shoutcastradio_1614008274_def86f3db6_TrackInfoWithoutTags(Shoutcastradio_1614008274_def86f3db6 shoutcastradio_1614008274_def86f3db,
					  AudioItem audioItem) {
		outer = shoutcastradio_1614008274_def86f3db;
		this.audioItem = audioItem;
	}

	final Shoutcastradio_1614008274_def86f3db6 outer;
	final AudioItem audioItem;

	@Override
	public final void run() {
		outer.removeDialog(3);
		Shoutcastradio_1614008274_def86f3db6.clearTrackInfoItem(outer);
		// Same calls as the track-info callback, but clearTrackInfoTask runs here before the fields are
		// set rather than after.
		Shoutcastradio_1614008274_def86f3db6.clearTrackInfoTask(outer);
		outer.infoTitle = audioItem.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoUrl = audioItem.uri;
		// The scroll reset and the shown flag come before showDialog, so every field is in place
		// when the dialog opens.
		Shoutcastradio_1614008274_def86f3db6.resetTrackInfoScroll(outer);
		outer.infoDialogShown = true;
		outer.showDialog(2);
	}
}
