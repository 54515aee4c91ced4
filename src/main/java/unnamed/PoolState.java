/*
 * Holds two flags, started and ready, under the object lock. It calls PoolReady only when both
 * become true, and PoolNotReady when one drops while the other is still set. start and stop also
 * report to the engine, and a repeated call with an unchanged flag does nothing.
 */
package unnamed;

// ========================================
// :: CLASS ::

final class PoolState {
	// ========================================
	// :: PRIVATE MEMBERS ::

	private boolean started;
	private boolean ready;
	private AudioPool pool;

	// ========================================
	// :: CONSTRUCTOR ::

	PoolState(AudioPool p_pool) {
		pool = p_pool;
	}

	// ========================================
	// :: MEMBERS ::

	final synchronized void start() {
		if (!started) {
			started = true;
			pool.host.onPoolStarted();
			if (ready)
				pool.listener.PoolReady(pool);
		}
	}

	final synchronized void stop() {
		if (started) {
			started = false;
			pool.host.onPoolStopped();
			if (ready)
				pool.listener.PoolNotReady(pool);
		}
	}

	final synchronized void setReady() {
		if (!ready) {
			ready = true;
			if (started)
				pool.listener.PoolReady(pool);
		}
	}

	final synchronized void setUnready() {
		if (ready) {
			ready = false;
			if (started)
				pool.listener.PoolNotReady(pool);
		}
	}
}
