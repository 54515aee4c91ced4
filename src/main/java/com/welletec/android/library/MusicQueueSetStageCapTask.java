/*
 * Runnable that stores a stage cap at construction and passes it to the player's setStageCapMethod
 * when it is run.
 */
package com.welletec.android.library;

final class MusicQueueSetStageCapTask implements Runnable
{	
	private MusicQueuePlayer player;
	private int stageCap;
	
	MusicQueueSetStageCapTask(MusicQueuePlayer player, int stageCap)
	{
		this.player = player;
		this.stageCap = stageCap;
	}
	
	@Override
	public final void run()
	{
		player.setStageCapMethod(stageCap);
	}
}
