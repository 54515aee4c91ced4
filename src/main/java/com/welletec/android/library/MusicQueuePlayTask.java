/*
 * Runnable that calls playMethod on the MusicQueuePlayer it holds, whenever it is run.
 */
package com.welletec.android.library;

final class MusicQueuePlayTask implements Runnable
{
	private MusicQueuePlayer player;
	
	MusicQueuePlayTask(MusicQueuePlayer player)
	{
		this.player = player;
	}
	
	@Override
	public final void run()
	{
		player.playMethod();
	}
}
