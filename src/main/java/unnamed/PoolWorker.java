/*
 * On each Action call, drains three queues in fixed order: start, stop, destroy. A started pool is
 * announced, activated or set playing according to the engine's flags, and kept in active. A
 * stopped pool leaves active, is destroyed and moved to inactive, and its idle tracks are released
 * through the engine. A destroyed pool leaves inactive and is announced. A pool queued for stop
 * and destroy in one call passes both steps.
 */
package unnamed;

import com.welletec.android.library.ActionNotifier;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

// ========================================
// :: CLASS ::

final class PoolWorker extends ActionNotifier {
	// ========================================
	// :: PRIVATE MEMBERS ::

	private AudioEngine owner;

	// ========================================
	// :: MEMBERS ::

	ConcurrentLinkedQueue<AudioPool> toStart = new ConcurrentLinkedQueue<AudioPool>();
	ConcurrentLinkedQueue<AudioPool> toStop = new ConcurrentLinkedQueue<AudioPool>();
	ConcurrentLinkedQueue<AudioPool> toDestroy = new ConcurrentLinkedQueue<AudioPool>();
	ArrayList<AudioPool> active = new ArrayList<AudioPool>(4);
	ArrayList<AudioPool> inactive = new ArrayList<AudioPool>(4);

	// ========================================
	// :: CONSTRUCTOR ::

	PoolWorker(AudioEngine p_owner) {
		owner = p_owner;
	}

	// ========================================
	// :: PUBLIC MEMBERS ::

	@Override
	public final void Action() {
		AudioPool pool;
		// label: start
		while ((pool = this.toStart.poll()) != null) {
			pool.notifyCreated();

			if (this.owner.active)
				pool.activate();

			if (this.owner.playbackEnabled)
				pool.startPlayback();

			this.active.add(pool);
		}

		// label: stop
		while ((pool = this.toStop.poll()) != null) {
			boolean removed = this.active.remove(pool);

			assert removed;

			// Destroy comes before stopPlayback, so a playback thread that the listener stops
			// hands back a track that is released instead of faded.
			pool.destroy();
			if (this.owner.playbackEnabled)
				pool.stopPlayback();

			this.inactive.add(pool);
			this.owner.releaseIdleTracks(pool);
		}

		// label: destroy
		while ((pool = this.toDestroy.poll()) != null) {
			boolean removed = this.inactive.remove(pool);

			assert removed;
			pool.notifyDestroyed();
		}
	}
}
