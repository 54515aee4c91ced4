package unnamed;

import android.media.AudioTrack;

// ========================================
// :: CLASS ::

final class PlaybackThread implements Runnable {
	// ========================================
	// :: PRIVATE MEMBERS ::

	private volatile boolean stopRequested;
	private int bytesWritten;
	private AudioOutput output;
	private AudioTrack track;
	private Thread thread;

	// ========================================
	// :: CONSTRUCTOR ::

	public PlaybackThread(AudioOutput p_output, AudioTrack p_track) {
		output = p_output;
		track = p_track;

		thread = new Thread(this);
		thread.start();
		track.play();
	}

	// ========================================
	// :: PUBLIC MEMBERS ::

	public final void stop() {
		// Blocks until the current write returns and the loop ends.
		stopRequested = true;

		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The loop ended on a short write before the request, so the track goes back from here.
		if (stopRequested) {
			output.pool.onPlaybackComplete(track, bytesWritten);
			stopRequested = false;
		}
	}

	// FUNCTION: run
	// DESCRIPTION:
	//   writes the output buffer to the track until a write comes up short or a stop is requested;
	//   on a stop request, hands the track and the written count back to the pool (stop does it
	//   when the loop had already ended)
	@Override
	public final void run() {
		boolean shortWrite;
		do {
			int written = this.track.write(output.buffer, 0, output.buffer.length);
			this.bytesWritten += written;

			// a negative error code counts as a short write too
			shortWrite = written < output.buffer.length;
		} while (!shortWrite && !this.stopRequested);

		// The track goes back to the pool only on a stop request; after a short write stop hands
		// it back.
		if (this.stopRequested) {
			this.output.pool.onPlaybackComplete(this.track, this.bytesWritten);
			this.stopRequested = false;
		}

	}
}
