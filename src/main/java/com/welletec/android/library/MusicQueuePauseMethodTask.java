/*
 * Runnable that calls pauseMethod on the MusicQueuePlayer it holds, on whichever thread runs it.
 */
package com.welletec.android.library;

final class MusicQueuePauseMethodTask implements Runnable
{		
	private MusicQueuePlayer player;
	
	MusicQueuePauseMethodTask(MusicQueuePlayer player)
	{
		this.player = player;
	}
	
	@Override
	public final void run()
	{
		player.pauseMethod();
	}		
}
