/*
 * Listener for a StreamInfoTask on one item. Received station info goes to the owner's static
 * showStreamInfo; for the HTTP-status and not-a-status-page errors, the returned html is kept in
 * owner.lastBadHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008021_6f9bac2e79_StreamInfoListener implements StreamInfoTask.PlaybackListener
{
	final Shoutcastradio_1614008021_6f9bac2e79 owner;
	final AudioItem item;
	
	Shoutcastradio_1614008021_6f9bac2e79_StreamInfoListener(Shoutcastradio_1614008021_6f9bac2e79 owner, AudioItem item)
	{
		super();
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public void onError(String html, int code)
	{
		if ((StreamInfoTask.ERROR_HTTP_STATUS == code) || (StreamInfoTask.ERROR_NOT_A_STATUS_PAGE == code))
		{
			owner.lastBadHtml = html;
		}
	}

	@Override
	public void onInfoReceived(ShoutcastInfo result)
	{
		Shoutcastradio_1614008021_6f9bac2e79.showStreamInfo(owner, item, result);
	}
}
