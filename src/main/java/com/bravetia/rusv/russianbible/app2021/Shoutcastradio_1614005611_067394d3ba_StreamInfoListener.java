/*
 * Listens to a stream-info task on behalf of one audio item, handing received info with that item
 * to the outer activity's static showStreamInfo.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005611_067394d3ba_StreamInfoListener implements StreamInfoTask.PlaybackListener
{
	final Shoutcastradio_1614005611_067394d3ba outer;
	final AudioItem item;

	Shoutcastradio_1614005611_067394d3ba_StreamInfoListener(Shoutcastradio_1614005611_067394d3ba outer, AudioItem item)
	{
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onInfoReceived(ShoutcastInfo info)
	{
		Shoutcastradio_1614005611_067394d3ba.showStreamInfo(outer, item, info);
	}

	@Override
	public final void onError(String html, int code)
	{
		// Page text is kept only for these two codes; any other failure leaves lastBadHtml
		// unchanged.
		if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE)
			outer.lastBadHtml = html;
	}
}
