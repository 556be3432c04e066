package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio1614005766E36eca4c28Closure16
	implements TrackInfoCallback
{

	Shoutcastradio1614005766E36eca4c28Closure16(
		Shoutcastradio_1614005766_e36eca4c28 activity,
		AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(TrackInfo trackInfo) {
		// Dialog 3 is dismissed before dialog 2 is shown, so both are never up at once.
		activity.removeDialog(3);
		Shoutcastradio_1614005766_e36eca4c28.access$4700(activity);
		activity.trackInfoTitle = item.title;
		// A null result still opens the dialog, with empty artist, album and year, so the user
		// sees the title and description.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1614005766_e36eca4c28.access$4500(activity);
		activity.showingTrackInfo = true;
		Shoutcastradio_1614005766_e36eca4c28.access$4900(activity);
		activity.showDialog(2);
	}

	final AudioItem item;
	final Shoutcastradio_1614005766_e36eca4c28 activity;
}
