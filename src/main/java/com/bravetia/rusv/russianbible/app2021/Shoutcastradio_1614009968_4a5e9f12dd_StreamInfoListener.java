/*
 * Listener that sends a received result, with its stored item, to the activity class's static
 * showStreamInfo, and on error records the HTML for only two codes.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009968_4a5e9f12dd_StreamInfoListener
implements StreamInfoTask.PlaybackListener
{
	final Shoutcastradio_1614009968_4a5e9f12dd activity;
	final AudioItem item;
	
	Shoutcastradio_1614009968_4a5e9f12dd_StreamInfoListener(Shoutcastradio_1614009968_4a5e9f12dd activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onInfoReceived(ShoutcastInfo info)
	{
		Shoutcastradio_1614009968_4a5e9f12dd.showStreamInfo(activity, item, info);
	}
	
	@Override
	public final void onError(String html, int code)
	{
		switch (code)
		{
		// Both labels share one body; any other code leaves the switch with no effect.
		case StreamInfoTask.ERROR_HTTP_STATUS:
		case StreamInfoTask.ERROR_NOT_A_STATUS_PAGE:
			activity.lastBadHtml = html;
			break;
		}
	}
}
