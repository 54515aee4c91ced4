package unnamed;

import android.media.AudioTrack;

// ========================================
// :: CLASS ::

// A track came back muted: lets what was written play out, then stops and flushes the track,
// restores its volume and puts the slot back to ready (state 2). The wait ends once the head
// reaches what was written, or stops moving (a track that never reports its head).
final class TrackFadeTask implements Runnable {
	private static final long POLL_MS = 20;

	private final PoolSlot slot;
	private final int written;
	private volatile boolean stopRequested;
	final Thread thread;

	TrackFadeTask(PoolSlot p_slot, int p_written) {
		slot = p_slot;
		written = p_written;
		thread = new Thread(this);
	}

	@Override
	public final void run() {
		AudioTrack track = slot.track;
		int last = -1;
		try {
			for (int head = track.getPlaybackHeadPosition(); !stopRequested && head < written && head != last;
					head = track.getPlaybackHeadPosition()) {
				last = head;
				Thread.sleep(POLL_MS);
			}
		} catch (InterruptedException e) {
			// stopped early
		}
		track.stop();
		track.flush();
		track.setStereoVolume(1.0F, 1.0F);
		slot.state.compareAndSet(4, 2);
	}

	// ends the wait at once and waits for the task to finish
	public final void stop() {
		stopRequested = true;
		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
