/*
 * Runnable that calls pauseOutput on the MusicPlayer it was given, on whichever thread runs it.
 */
package com.welletec.android.library;

final class MusicPlayerPauseTask implements Runnable
{
	private MusicPlayer player;
	
	MusicPlayerPauseTask(MusicPlayer player)
	{
		this.player = player;
	}
	
	@Override
	public final void run()
	{
		player.pauseOutput();
	}
}
