/*
 * TrackInfoCallback for one item that removes dialog 3, clears trackInfoItem and fills the owner's
 * track-info fields from the item and the tags. It then resets the scroll offset, drops the task
 * reference and shows dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008021_6f9bac2e79_TrackInfoReceiver implements TrackInfoCallback
{
	final Shoutcastradio_1614008021_6f9bac2e79 owner;
	final AudioItem item;
	
	Shoutcastradio_1614008021_6f9bac2e79_TrackInfoReceiver(Shoutcastradio_1614008021_6f9bac2e79 owner, AudioItem item)
	{
		super();
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		owner.removeDialog(3);
		owner.trackInfoItem = null;
		
		owner.trackInfoTitle = item.title;
		// With null tags, artist, album and year fall back to empty strings.
		if (trackInfo != null)
		{
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		}
		else
		{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		
		owner.trackInfoScrollY = 0;
		
		owner.showingTrackInfo = true;
		owner.trackInfoTask = null;
		owner.showDialog(2);
	}
}
