/*
 * Keeps a fixed set of track slots, each with an atomic state that moves 0 → 1 → 2 while a track
 * is built, 2 → 3 when acquireTrack hands it out, and 3 → 4 when playback completes. activate and
 * deactivate reset the counters, stop the PoolState and queue a PoolRetryTask on the engine. That
 * task creates or releases tracks and ends through finishRetry. Once destroyed is set, tracks
 * handed back are released, and the engine is told when readyCount reaches zero.
 */
package unnamed;

import android.media.AudioTrack;

// ========================================
// :: CLASS ::

public class AudioPool {
	// ========================================
	// :: PRIVATE MEMBERS ::

	private volatile boolean destroyed;

	// ========================================
	// :: MEMBERS ::

	CancellableTask retryTask;
	int failureCount;
	int retryDelay;
	AudioEngine host;
	PoolState state = new PoolState(this);
	PoolListener listener;
	final PoolSlot[] slots;
	final AudioFormatConfig format;
	final short[] buffer;
	/**
	 * Counts slots that hold a created track; the retry task raises it and releases lower it.
	 */
	volatile int readyCount;

	// ========================================
	// :: CONSTRUCTOR ::

	protected AudioPool(AudioEngine p_host, PoolListener p_listener, int p_poolSize, AudioFormatConfig p_format, short[] p_buffer) {
		listener = p_listener;
		host = p_host;
		slots = new PoolSlot[p_poolSize];

		for (int _i = 0; _i < p_poolSize; _i++)
			slots[_i] = new PoolSlot(this);

		format = p_format;
		buffer = p_buffer;

		// Reports the pool as stopped, matching PoolState, whose started flag begins false.
		host.onPoolStopped();
	}

	// ========================================
	// :: PRIVATE MEMBERS ::

	private void resetAndSchedule() {
		failureCount = 0;
		retryDelay = 0;
		// Stopping first sends PoolNotReady if the pool was ready, so the listener stops using its
		// track before the retry task touches slots.
		state.stop();
		retryTask = this.host.enqueueTask(new PoolRetryTask(this));
	}

	private void cancelRetry() {
		// Unlike cancel, clear drops the runnable at once, and the TaskThread removes the task on
		// its next pass.
		if (retryTask != null) {
			retryTask.clear();
			retryTask = null;
		}
	}

	// ========================================
	// :: PACKAGE MEMBERS ::

	// lets the retry task finish its current run and drops it; optionally marks the pool as started
	final void finishRetry(boolean p_start) {
		if (retryTask != null) {
			retryTask.cancel();
			retryTask = null;
		}

		if (p_start)
			state.start();
	}

	// ========================================
	// :: PUBLIC MEMBERS ::

	public final void notifyCreated() {
		listener.PoolCreated(this);
	}

	public final void onPlaybackComplete(AudioTrack p_track, int p_bytesWritten) {
		for (PoolSlot slot : slots) {
			if (slot.track == p_track) {
				// Only a slot handed out by acquireTrack is at 3, so a second completion for the
				// same track fails the swap.
				boolean swapped = slot.state.compareAndSet(3, 4);

				assert swapped;

				if (swapped) {
					if (destroyed) {
						slot.releaseTrack(); // returns true

						// The last release of a destroyed pool, bringing readyCount from 1 to 0,
						// reports the drain to the engine.
						readyCount--;
						if (readyCount == 0)
							host.poolDrained(this);
					} else {
						slot.track.setStereoVolume(0.0F, 0.0F);
						slot.track.setPlaybackRate(22050);
						slot.fadeTask = new TrackFadeTask(slot, p_bytesWritten);
						slot.fadeTask.thread.start();
					}
				}
			}
		}
	}

	public final void destroy() {
		// After this, activate and deactivate do nothing, and playback completions release their
		// tracks.
		destroyed = true;
		cancelRetry();
	}

	public final void stopAll() {
		for (PoolSlot slot : slots) {
			if (slot.fadeTask != null) {
				slot.fadeTask.stop();
				slot.fadeTask = null;
			}

			// Any slot not at state 0 has its track released, whatever stage it is in.
			if (slot.state.get() != 0)
				slot.releaseTrack();
		}
	}

	public final void notifyDestroyed() {
		listener.PoolDestroyed(this);
	}

	public final void activate() {
		if (!destroyed) {
			cancelRetry();
			resetAndSchedule();
		}
	}

	public final void deactivate() {
		if (!destroyed) {
			cancelRetry();
			resetAndSchedule();
		}
	}

	public final void startPlayback() {
		state.setReady();
	}

	public final void stopPlayback() {
		state.setUnready();
	}

	public final AudioTrack acquireTrack() {
		AudioTrack track = null;

		for (PoolSlot slot : slots) {
			// The compare-and-set claims one ready slot atomically, so two callers never get the
			// same track; the first slot at 2 wins.
			if (slot.state.compareAndSet(2, 3)) {
				slot.fadeTask = null;
				track = slot.track;
				break;
			}
		}

		return track;
	}
}
