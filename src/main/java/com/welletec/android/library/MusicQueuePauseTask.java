/*
 * Runnable that calls pauseOutput on the MusicQueuePlayer it holds, whenever it is run.
 */
package com.welletec.android.library;

final class MusicQueuePauseTask implements Runnable
{	
	private MusicQueuePlayer player;
	
	MusicQueuePauseTask(MusicQueuePlayer player)
	{
		this.player = player;
	}
	
	@Override
	public final void run()
	{
		player.pauseOutput();
	}
}
