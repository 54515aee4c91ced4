/*
 * Runnable that stores a stage number at construction and passes it to the player's
 * selectStageMethod when run.
 */
package com.welletec.android.library;

final class MusicQueueSelectStageTask implements Runnable
{
	private MusicQueuePlayer player;
	private int stage;
	
	MusicQueueSelectStageTask(MusicQueuePlayer player, int stage)
	{
		this.player = player;
		this.stage = stage;
	}
	
	@Override
	public final void run()
	{
		player.selectStageMethod(stage);
	}
}
