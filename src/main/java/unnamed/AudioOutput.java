/*
 * Builds an output config (8-bit PCM, 11025 Hz, mono) and a zero-filled sample buffer, then asks
 * the engine for a one-slot pool with itself as listener. The pool field is set only when
 * PoolCreated arrives, and cleared on PoolDestroyed. PoolReady starts a PlaybackThread on the
 * acquired track, and PoolNotReady joins that thread, which hands the track back to the pool.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.Arrays;

// ========================================
// :: CLASS ::

public final class AudioOutput implements PoolListener {
	// ========================================
	// :: PRIVATE STATIC CONSTANTS ::

	private static int bufferSize = Math.max(4096, AudioTrack.getMinBufferSize(11025, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT));
	/**
	 * With a platform minimum of at most 4096, bufferSize is 4096 and the short buffer holds 2048
	 * entries.
	 */
	private static int halfBufferSize = AudioOutput.bufferSize / 2;

	// ========================================
	// :: PRIVATE MEMBERS ::

	private AudioEngine host;
	private PlaybackThread playbackThread;

	// ========================================
	// :: MEMBERS ::

	AudioPool pool;
	final short[] buffer;

	// ========================================
	// :: CONSTRUCTOR ::

	public AudioOutput(AudioEngine p_host) {
		AudioFormatConfig format = new AudioFormatConfig(AudioFormat.ENCODING_PCM_8BIT, 11025, AudioOutput.bufferSize);
		buffer = new short[AudioOutput.halfBufferSize];
		Arrays.fill(buffer, (short)0);

		host = p_host;
		host.createPool(this, 1, format, buffer);
	}

	// ========================================
	// :: PUBLIC MEMBERS ::

	@Override
	public final void PoolCreated(AudioPool p_pool) {
		pool = p_pool;
	}

	@Override
	public final void PoolDestroyed(AudioPool p_pool) {
		pool = null;
	}

	@Override
	public final void PoolNotReady(AudioPool p_pool) {
		if (playbackThread != null) {
			playbackThread.stop();
			playbackThread = null;
		}
	}

	@Override
	public final void PoolReady(AudioPool p_pool) {
		// acquireTrack returns null when no slot is at state 2, and then no thread is started.
		AudioTrack track = pool.acquireTrack();

		if (track != null)
			playbackThread = new PlaybackThread(this, track);
	}

	public final void stop() {
		// Does nothing until PoolCreated has set the pool.
		if (pool != null)
			host.stopPool(pool);
	}
}
