package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

// ========================================
// :: CLASS ::

final class PoolSlot {
	// ========================================
	// :: MEMBERS ::

	final AudioPool pool;

	// ========================================
	// :: PUBLIC MEMBERS ::

	public AudioTrack track;
	public volatile TrackFadeTask fadeTask;
	public AtomicInteger state;

	// ========================================
	// :: CONSTRUCTOR ::

	PoolSlot(AudioPool p_pool) {
		pool = p_pool;
		state = new AtomicInteger(0);
	}

	// ========================================
	// :: PUBLIC MEMBERS ::

	public final boolean createTrack() {
		boolean created = false;

		try {
			int sampleRate = this.pool.format.sampleRate;
			int encoding = this.pool.format.encoding;
			int bufferSize = this.pool.format.bufferSize;

			// On success track holds a new instance; on an exception it keeps whatever it held
			// before.
			this.track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, encoding, bufferSize,
					AudioTrack.MODE_STREAM);

			// A track that is built but not initialized is released and counted as a failure.
			if (this.track != null && this.track.getState() != AudioTrack.STATE_INITIALIZED) {
				this.track.release();
				this.track = null;
			}
		} catch (IllegalArgumentException _e) {
			_e.printStackTrace();
		}

		if (this.track != null) {
			// State 2 makes the track available to acquireTrack and to release by the retry task.
			this.state.set(2);
			created = true;
		} else {
			this.state.set(0);
		}

		return created;
	}

	// FUNCTION: releaseTrack
	// DESCRIPTION:
	//   releases the track and resets the slot state to 0
	public final boolean releaseTrack() {
		// Requires a non-null track; afterwards state 0 lets the retry task create a new one.
		this.track.release();
		this.track = null;
		this.state.set(0);

		return true;
	}
}
