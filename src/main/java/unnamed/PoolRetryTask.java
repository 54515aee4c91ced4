package unnamed;

// ========================================
// :: CLASS ::

final class PoolRetryTask implements Runnable {
	// ========================================
	// :: PRIVATE MEMBERS ::

	private AudioPool pool;

	// ========================================
	// :: CONSTRUCTOR ::

	PoolRetryTask(AudioPool p_pool) {
		pool = p_pool;
	}

	// ========================================
	// :: PUBLIC MEMBERS ::

	// FUNCTION: run
	// DESCRIPTION:
	//   while the engine is active:
	//     creates tracks for the slots at state 0;
	//     after 5 failures without a success, or once every slot is ready,
	//     the task ends and the pool is started
	//   while the engine is inactive:
	//     releases the tracks of the slots at state 2;
	//     once no slot is ready, the task ends without starting the pool
	//   a failed or unfinished pass waits 25 runs before the next one
	@Override
	public final void run() {
		if (pool.host.active) {
            if (pool.retryDelay > 0) {
                pool.retryDelay--;
            } else {
                for (PoolSlot slot : pool.slots) {
                    if (slot.state.get() == 0) {
                        // State 1 marks the slot while its track is being created.
                        slot.state.set(1);

                        if (!slot.createTrack()) {
                            pool.failureCount++;

                            // After five failures in a row the pool starts anyway, with fewer
                            // ready slots.
                            if (pool.failureCount >= 5) {
                                pool.finishRetry(true);
                                break;
                            }

                            // 25 runs at about 20 ms each is roughly 500 ms before the next pass.
                            pool.retryDelay = 25;
                            // The remaining slots are still tried in this pass.
                            continue;
                        }

                        // A success resets the count, so only consecutive failures reach five.
                        pool.failureCount = 0;
                        pool.readyCount++;
                    }
                }
            }

            // Checked on every run, including runs that only count down the delay.
            if (pool.readyCount == pool.slots.length)
                pool.finishRetry(true);
        } else {
			// Reset so that a later activation counts failures from zero.
			pool.failureCount = 0;

            if (pool.retryDelay > 0) {
                pool.retryDelay--;
            } else {
                for (PoolSlot slot : pool.slots) {
                    // Only idle ready slots are claimed; slots handed to playback keep their
                    // track.
                    if (slot.state.compareAndSet(2, 7)) {
                        slot.fadeTask = null;
                        slot.releaseTrack(); // returns true
                        pool.readyCount--;
                    }
                }

                // Slots not at state 2 keep readyCount above zero, so the pass repeats after 25
                // runs.
                if (pool.readyCount == 0)
                    pool.finishRetry(false);
                else
                    pool.retryDelay = 25;
            }
        }
	}
}
