/*
 * Copies the result of a track-info lookup for one AudioItem into the activity's track-info
 * fields, then replaces the waiting dialog with the track info dialog.
 */
package com.bravetia.rusv.russianbible.app2021;

final class PlaylistInfoCallback implements TrackInfoCallback
{
	final Shoutcastradio_1614009742_a1b6463637 activity;
	final AudioItem item;
	
	PlaylistInfoCallback(Shoutcastradio_1614009742_a1b6463637 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(3); // wait-for-track-info dialog
		// Clearing pendingTrackInfoItem and infoTask marks the lookup finished before the dialog
		// opens.
		activity.pendingTrackInfoItem = null;
		activity.trackInfoTitle = item.title;
		
		// A null trackInfo still opens the dialog, with artist, album and year blank and only the
		// item's title and description filled in.
		if(trackInfo != null)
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
		activity.infoTask = null;
		activity.showDialog(2); // track info dialog
	}
}
