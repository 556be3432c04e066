/*
 * Passes stream-status results to the activity: received info goes to its static showStreamInfo
 * with the stored item, and HTTP or non-status-page errors keep the error string in lastBadHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614010008_c4baa039b7_StreamInfoListener implements StreamInfoTask.PlaybackListener
{
	final Shoutcastradio_1614010008_c4baa039b7 activity;
	final AudioItem   item;

	Shoutcastradio_1614010008_c4baa039b7_StreamInfoListener(final Shoutcastradio_1614010008_c4baa039b7 activity, final AudioItem item)
	{
		this.activity = activity;
		this.item     = item;
	}

	@Override
	public final void onInfoReceived(ShoutcastInfo info)
	{
		Shoutcastradio_1614010008_c4baa039b7.showStreamInfo(activity, item, info);
	}

	@Override
	public final void onError(String html, int code)
	{
		switch (code)
		{
		case StreamInfoTask.ERROR_HTTP_STATUS:
		case StreamInfoTask.ERROR_NOT_A_STATUS_PAGE:
			// Store the HTML
			activity.lastBadHtml = html;
			break;
		// Network errors are ignored, and StreamInfoTask still delivers empty info afterwards.
		default:
		}
	}
}
