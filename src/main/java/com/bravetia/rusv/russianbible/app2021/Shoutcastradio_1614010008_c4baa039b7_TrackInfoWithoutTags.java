/*
 * Runnable that opens dialog 2 for an item with no tags, filling only the title and description
 * and leaving every other track-info field empty.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614010008_c4baa039b7_TrackInfoWithoutTags implements Runnable
{
	final Shoutcastradio_1614010008_c4baa039b7 activity;
	final AudioItem   item;

	Shoutcastradio_1614010008_c4baa039b7_TrackInfoWithoutTags(final Shoutcastradio_1614010008_c4baa039b7 activity, final AudioItem item)
	{
		this.activity = activity;
		this.item     = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		// The task reference is dropped here, before the fields are set.
		activity.trackInfoTask = null;
		activity.trackInfoTitle       = item.title;
		activity.trackInfoArtist      = "";
		activity.trackInfoAlbum       = "";
		activity.trackInfoYear        = "";
		activity.trackInfoShoutcast   = "";
		activity.trackInfoDescription = item.description;
		// Starts the dialog scrolled to the top.
		activity.trackInfoScrollY = 0;
		activity.trackInfoShowing = true;
		// Runs after every field has been assigned.
		activity.showDialog(2);
	}
}
