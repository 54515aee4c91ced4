/*
 * Runnable that stores a volume at construction and passes it to the player's setVolumeMethod when
 * it is run.
 */
package com.welletec.android.library;

final class MusicQueueSetVolumeTask implements Runnable
{	
	private MusicQueuePlayer player;
	private float volume;
	
	MusicQueueSetVolumeTask(MusicQueuePlayer player, float volume)
	{
		this.player = player;
		this.volume = volume;
	}
	
	@Override
	public final void run()
	{
		player.setVolumeMethod(volume);
	}
}
