/*
 * Callback that closes dialog 3, clears pendingItem and pendingTask, fills the activity's
 * track-info fields for one item and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009968_4a5e9f12dd_TrackInfoReceiver
implements TrackInfoCallback
{
	final Shoutcastradio_1614009968_4a5e9f12dd activity;
	final AudioItem item;
	
	Shoutcastradio_1614009968_4a5e9f12dd_TrackInfoReceiver(Shoutcastradio_1614009968_4a5e9f12dd activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.trackInfoTitle = item.title;
		
		// Tags are copied from a non-null result; a null one gives empty strings so an earlier
		// item's values do not remain.
		if (trackInfo != null)
		{
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// pendingTask is cleared after the fields are set, just before showDialog(2).
		activity.pendingTask = null;
		activity.showDialog(2);
	}
}
