/*
 * Timer callback that clears MusicQueuePlayer.mLeadInTimer and then calls atLeadInTime on the
 * timer's thread.
 */
package com.welletec.android.library;

import java.util.TimerTask;

final class LeadInTimerTask extends TimerTask {
	
	private MusicQueuePlayer player;
		
	LeadInTimerTask(MusicQueuePlayer player) {
		this.player = player;
	}
		
	@Override
	public final void run() {
		player.mLeadInTimer = null;
		player.atLeadInTime();
	}
	
}
