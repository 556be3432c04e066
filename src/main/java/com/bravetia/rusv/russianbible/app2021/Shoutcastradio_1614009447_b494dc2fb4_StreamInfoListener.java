/*
 * StreamInfoTask listener: received info goes with the stored item to the static showStreamInfo,
 * and the two error codes below keep the error's HTML text.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009447_b494dc2fb4_StreamInfoListener
implements StreamInfoTask.PlaybackListener
{
	final Shoutcastradio_1614009447_b494dc2fb4 owner;
	final AudioItem item;

	Shoutcastradio_1614009447_b494dc2fb4_StreamInfoListener(Shoutcastradio_1614009447_b494dc2fb4 activity, AudioItem audioItem)
	{
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void onInfoReceived( final ShoutcastInfo stationInfo )
	{
		Shoutcastradio_1614009447_b494dc2fb4.showStreamInfo( owner, item, stationInfo );
	}

	@Override
	public final void onError( final String html, final int code )
	{
		// Remember the source that failed with these error codes.
		if ( code == StreamInfoTask.ERROR_HTTP_STATUS ||
				code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE ) {
			// The stored value is the html argument from onError, and other error codes leave
			// lastFailedUrl unchanged.
			owner.lastFailedUrl = html;
		}
	}
}
