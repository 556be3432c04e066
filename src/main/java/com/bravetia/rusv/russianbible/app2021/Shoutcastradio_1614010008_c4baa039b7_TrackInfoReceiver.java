/*
 * Receives a tag lookup result, closes dialog 3, copies the item and any tags into the activity's
 * track-info fields, and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614010008_c4baa039b7_TrackInfoReceiver
	implements TrackInfoCallback
{
	final Shoutcastradio_1614010008_c4baa039b7 activity;
	final AudioItem   item;

	Shoutcastradio_1614010008_c4baa039b7_TrackInfoReceiver(final Shoutcastradio_1614010008_c4baa039b7 activity, final AudioItem item)
	{
		this.activity = activity;
		this.item     = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info)
	{
		activity.removeDialog(3);
		// Clears the pending item because the lookup has finished.
		activity.pendingTrackItem = null;
		activity.trackInfoTitle = item.title;
		// A null result leaves artist, album and year as empty strings rather than null.
		if (info != null)
		{
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum  = info.album;
			activity.trackInfoYear   = info.year;
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum  = "";
			activity.trackInfoYear   = "";
		}
		// Always emptied, because a track has no stream status.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// Resets the scroll so the dialog starts at the top.
		activity.trackInfoScrollY = 0;
		activity.trackInfoShowing = true;
		activity.trackInfoTask = null;
		// Shown last, after every field has been assigned.
		activity.showDialog(2);
	}
}
