package com.welletec.android.library;

import android.media.AudioTrack;
import android.util.Log;

import unnamed.AudioPool;

/**
 * Streams a voice's extended buffer to a track from the owner's pool, on a thread of its own, in
 * writes of g_WriteSizeInShorts. Looping wraps through the lead-in copy; a non-looping end pads
 * with the silent tail, hands the track back and frees the voice. Suspending hands the track back
 * and keeps the place, from which the next resume goes on.
 */
final class VoiceTrack implements Runnable {
	private final SoundInterfaceAT owner;
	private final VoicePlayer player;
	volatile boolean looping = false;
	private volatile float volume = 1f;
	volatile int rate = SoundInterfaceAT.g_SampleRateInHz;
	private volatile AudioTrack audioTrack;
	private volatile boolean stopRequested;
	private Thread thread;
	private short[] source;
	/** The place in the original source, in samples. */
	private int play;

	VoiceTrack(SoundInterfaceAT owner, VoicePlayer player) {
		this.owner = owner;
		this.player = player;
	}

	void setSource(short[] extended) {
		source = extended;
		play = 0;
	}

	/** Starts sounding from the kept place. */
	synchronized void resume() {
		if ((thread == null || !thread.isAlive()) && source != null) {
			stopRequested = false;
			thread = new Thread(this, "VoiceTrack");
			thread.start();
		}
	}

	synchronized void pause() {
		suspend();
	}

	/** Stops sounding, hands the track back and keeps the place. */
	synchronized void suspend() {
		if (thread != null) {
			stopRequested = true;
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
	}

	void setVolume(float volume) {
		this.volume = volume;
		AudioTrack track = audioTrack;
		if (track != null) {
			track.setStereoVolume(volume, volume);
		}
	}

	void setRate(int hz) {
		rate = hz;
		AudioTrack track = audioTrack;
		if (track != null) {
			track.setPlaybackRate(hz);
		}
	}

	@Override
	public final void run() {
		AudioPool pool = owner.mTrackPool;
		AudioTrack track = null;
		int written = 0;
		boolean ended = false;
		try {
			// A track of a ready pool can still be fading out from its last voice.
			while (pool != null && !stopRequested && (track = pool.acquireTrack()) == null) {
				Thread.sleep(10);
			}
			if (track == null) {
				return;
			}
			audioTrack = track;
			track.setStereoVolume(volume, volume);
			track.setPlaybackRate(rate);
			track.play();
			final int chunk = SoundInterfaceAT.g_WriteSizeInShorts;
			while (!stopRequested) {
				boolean loop = looping;
				int remaining = owner.originalRemaining(source.length, play);
				int start = owner.positionInExtendedSource(source.length, play, loop);
				int count = track.write(source, start, chunk);
				if (count < 0) {
					Log.w("SoAT", "track write failed: " + count);
					break;
				}
				written += count;
				if (loop) {
					play = (play + chunk) % owner.originalLength(source.length);
				} else {
					play += chunk;
					if (remaining <= chunk) {
						ended = true;
						break;
					}
				}
			}
		} catch (InterruptedException e) {
			// suspended while waiting for a track
		} finally {
			audioTrack = null;
			if (track != null) {
				pool.onPlaybackComplete(track, written);
			}
			if (ended) {
				play = 0;
				player.state = 0;
			}
		}
	}
}
