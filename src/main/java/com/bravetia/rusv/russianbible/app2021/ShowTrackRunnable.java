/*
 * Opens the track info dialog for one AudioItem without looked-up details: it closes the waiting
 * dialog, clears the pending lookup state, fills in title and description from the item and blanks
 * the other fields.
 */
package com.bravetia.rusv.russianbible.app2021;

final class ShowTrackRunnable implements Runnable
{
	final Shoutcastradio_1614009742_a1b6463637 activity;
	final AudioItem item;
	
	ShowTrackRunnable(Shoutcastradio_1614009742_a1b6463637 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	
	@Override
	public final void run()
	{
		activity.removeDialog(3); // wait-for-track-info dialog
		activity.pendingTrackInfoItem = null;
		activity.infoTask = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// Resetting the scroll offset opens the dialog at its top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2); // track info dialog
	}
}
