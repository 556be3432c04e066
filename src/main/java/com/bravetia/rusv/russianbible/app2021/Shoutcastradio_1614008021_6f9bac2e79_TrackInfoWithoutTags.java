/*
 * Runnable that shows dialog 2 for an item without tag data. After removing dialog 3 and clearing
 * the item and task, it sets the title and description from the item and empties artist, album,
 * year and shoutcast.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008021_6f9bac2e79_TrackInfoWithoutTags implements Runnable
{
	final Shoutcastradio_1614008021_6f9bac2e79 owner;
	final AudioItem item;
	
	Shoutcastradio_1614008021_6f9bac2e79_TrackInfoWithoutTags(Shoutcastradio_1614008021_6f9bac2e79 owner, AudioItem item)
	{
		super();
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		owner.trackInfoItem = null;
		// Unlike the track-info callback, this calls clearTrackInfoTask before filling in the fields, not
		// after.
		owner.trackInfoTask = null;
		
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		
		// Zero resets the scroll offset to the top.
		owner.trackInfoScrollY = 0;
		
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
