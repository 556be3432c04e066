/*
 * Listens for a StreamInfoTask result for one audio item, forwarding received info with that item
 * to showStreamInfo on the activity and saving the returned HTML for two error codes.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009742_a1b6463637_StreamInfoListener implements StreamInfoTask.PlaybackListener
{
	final Shoutcastradio_1614009742_a1b6463637 activity;
	final AudioItem item;
	
	Shoutcastradio_1614009742_a1b6463637_StreamInfoListener(Shoutcastradio_1614009742_a1b6463637 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	
	@Override
	public final void onInfoReceived(ShoutcastInfo shoutcastInfo)
	{
		Shoutcastradio_1614009742_a1b6463637.showStreamInfo(activity, item, shoutcastInfo);
	}
	
	
	@Override
	public final void onError(String html, int code)
	{
		// Codes other than these two are ignored and leave lastBadHtml unchanged.
		if((code == StreamInfoTask.ERROR_HTTP_STATUS)
				|| (code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE))
		{
			// keep the returned HTML for these error statuses
			activity.lastBadHtml = html;
		}
	}
}
