/*
 * Timer callback that clears MusicQueuePlayer.mDecisionTimer and then calls makeDecision on the
 * timer's thread.
 */
package com.welletec.android.library;

import java.util.TimerTask;

final class DecisionTimerTask extends TimerTask {
	
	private MusicQueuePlayer player;
	
	DecisionTimerTask(MusicQueuePlayer player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
			player.mDecisionTimer = null;
			player.makeDecision();
	}
}
