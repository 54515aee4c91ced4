/*
 * Runnable that calls resumeOutput on the MusicPlayer it was given, on whichever thread runs it.
 */
package com.welletec.android.library;

final class MusicPlayerResumeTask implements Runnable
{
	private MusicPlayer player;
	
	MusicPlayerResumeTask(MusicPlayer player)
	{
		this.player = player;
	}
	
	@Override
	public final void run()
	{
		player.resumeOutput();
	}
}
