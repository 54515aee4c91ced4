/*
 * Runnable that stores descriptors, volume and stage at construction and passes them unchanged to
 * prepareMethod when run. The array is kept by reference, so changes to its elements before then
 * are seen.
 */
package com.welletec.android.library;

import android.content.res.AssetFileDescriptor;

final class MusicQueuePrepareTask implements Runnable
{	
	private MusicQueuePlayer player;
	private AssetFileDescriptor[] descriptors;
	private float volume;
	private int stage;
	
	MusicQueuePrepareTask(MusicQueuePlayer player, AssetFileDescriptor[] descriptors, float volume, int stage)
	{
		this.player = player;
		this.descriptors = descriptors;
		this.volume = volume;
		this.stage = stage;
	}
	
	@Override
	public final void run()
	{
		player.prepareMethod(descriptors, volume, stage);
	}
}
