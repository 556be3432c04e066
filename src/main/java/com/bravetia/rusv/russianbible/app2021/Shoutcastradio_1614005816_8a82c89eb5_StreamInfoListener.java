/*
 * Callback for a stream status lookup on one track: a result is passed with the track to the outer
 * activity's showTrackInfoDialog, and certain failures keep the returned page.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005816_8a82c89eb5_StreamInfoListener implements StreamInfoTask.PlaybackListener {

	final Shoutcastradio_1614005816_8a82c89eb5 	outer;
	final AudioItem					track;
	
	Shoutcastradio_1614005816_8a82c89eb5_StreamInfoListener(Shoutcastradio_1614005816_8a82c89eb5 outer, AudioItem track)
	{
		this.outer = outer;
		this.track = track;
	}

	@Override
	public final void onInfoReceived(ShoutcastInfo shoutcastInfo)
	{
		outer.showTrackInfoDialog(track, shoutcastInfo);
	}

	@Override
	public final void onError(String html, int code)
	{
		// Only these two error codes store the page in lastBad7Html; other errors are dropped.
		if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE)
		{
			outer.lastBad7Html = html;
		}
	}

}
