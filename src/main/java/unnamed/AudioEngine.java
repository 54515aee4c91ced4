package unnamed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

// ========================================
// :: CLASS ::

// Owns the track pools. Pools are created, stopped and destroyed on the main thread by the
// worker; their retry tasks run on the task thread. The flags follow the activity: active while
// it is resumed with the game and audio ready, playbackEnabled between onResume and onPause.
public final class AudioEngine {
	// ========================================
	// :: PRIVATE STATIC MEMBERS ::

	// keeps the output running between activation and the next stop
	private static AudioOutput keepAlive;

	// ========================================
	// :: PRIVATE MEMBERS ::

	private final TaskThread tasks = new TaskThread();
	private final PoolWorker worker = new PoolWorker(this);
	private final AtomicInteger startedPools = new AtomicInteger(0);
	private final AtomicInteger clients = new AtomicInteger(0);

	// ========================================
	// :: MEMBERS ::

	volatile boolean active;
	volatile boolean playbackEnabled;

	// ========================================
	// :: CONSTRUCTOR ::

	public AudioEngine() {
		tasks.start();
	}

	// ========================================
	// :: PACKAGE MEMBERS ::

	final CancellableTask enqueueTask(Runnable p_task) {
		return tasks.enqueue(p_task);
	}

	final void onPoolStarted() {
		startedPools.incrementAndGet();
	}

	// a new pool reports itself stopped too, so the count never goes below zero
	final void onPoolStopped() {
		int count;
		do {
			count = startedPools.get();
		} while (count > 0 && !startedPools.compareAndSet(count, count - 1));
	}

	// the last track of a destroyed pool was released
	final void poolDrained(AudioPool p_pool) {
		worker.toDestroy.add(p_pool);
		worker.issue();
	}

	// after a pool is stopped on the main thread: its idle tracks are released as well, so that
	// a stopped pool ends destroyed once its playing tracks come back
	final void releaseIdleTracks(AudioPool p_pool) {
		int released = 0;
		for (PoolSlot slot : p_pool.slots) {
			TrackFadeTask fade = slot.fadeTask;
			if (fade != null) {
				fade.stop();
				slot.fadeTask = null;
			}
			if (slot.state.compareAndSet(2, 7)) {
				slot.releaseTrack();
				released++;
			}
		}
		p_pool.readyCount -= released;
		if (p_pool.readyCount == 0 && !worker.toDestroy.contains(p_pool))
			poolDrained(p_pool);
	}

	// ========================================
	// :: PUBLIC MEMBERS ::

	public final void createPool(PoolListener p_listener, int p_size, AudioFormatConfig p_format, short[] p_buffer) {
		worker.toStart.add(new AudioPool(this, p_listener, p_size, p_format, p_buffer));
		worker.issue();
	}

	public final void requestPool(PoolListener p_listener, int p_size, AudioFormatConfig p_format, short[] p_buffer) {
		createPool(p_listener, p_size, p_format, p_buffer);
	}

	public final void stopPool(AudioPool p_pool) {
		worker.toStop.add(p_pool);
		worker.issue();
	}

	// the client is going away: its pool stops playing now, while the client can still hear it,
	// and is stopped on the main thread
	public final void releasePool(AudioPool p_pool) {
		p_pool.stopPlayback();
		stopPool(p_pool);
	}

	public final void addClient() {
		clients.incrementAndGet();
	}

	public final void removeClient() {
		clients.decrementAndGet();
	}

	public final void activate() {
		active = true;
		for (AudioPool pool : worker.active)
			pool.activate();
		if (keepAlive == null)
			keepAlive = new AudioOutput(this);
	}

	public final void deactivate() {
		active = false;
		for (AudioPool pool : worker.active)
			pool.deactivate();
	}

	public final void resume() {
		playbackEnabled = true;
		for (AudioPool pool : worker.active)
			pool.startPlayback();
	}

	public final void pause() {
		playbackEnabled = false;
		for (AudioPool pool : worker.active)
			pool.stopPlayback();
	}

	// ends the task thread and every pool the engine still holds, with their tracks
	public final void release() {
		tasks.stop();
		ArrayList<AudioPool> pools = new ArrayList<AudioPool>(worker.active);
		pools.addAll(worker.inactive);
		for (AudioPool pool : pools) {
			pool.destroy();
			pool.stopAll();
		}
		worker.active.clear();
		worker.inactive.clear();
	}

	// stops the keep-alive output, which would otherwise run until the next start
	public static void stop() {
		if (keepAlive != null) {
			keepAlive.stop();
			keepAlive = null;
		}
	}
}
