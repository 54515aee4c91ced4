/*
 * Runnable that calls resumeOutput on the MusicQueuePlayer it holds, on whichever thread runs it.
 */
package com.welletec.android.library;

final class MusicQueueResumeTask implements Runnable
{
	private MusicQueuePlayer player;
	
	MusicQueueResumeTask(MusicQueuePlayer player)
	{
		this.player = player;
	}
	
	@Override
	public final void run()
	{
		player.resumeOutput();
	}
}
