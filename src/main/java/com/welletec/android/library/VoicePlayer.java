package com.welletec.android.library;

/**
 * One voice of SoundInterfaceAT. State is 0 free, 1 claimed, 2 active. An active voice sounds on a
 * track of the owner's pool while the pool is ready and the voice is resumed; a voice starts
 * resumed.
 */
final class VoicePlayer {
	final SoundInterfaceAT owner;
	volatile int state = 0;
	boolean resumed = true;
	boolean poolReady = false;
	VoiceTrack track;

	VoicePlayer(SoundInterfaceAT owner) {
		this.owner = owner;
	}

	/**
	 * Takes the extended buffer and makes the voice active.
	 */
	synchronized void play(short[] pcm) {
		track.setSource(pcm);
		state = 2;
		if (poolReady && resumed) {
			track.resume();
		}
	}

	/**
	 * Hands the track back to the pool, if the voice has one, and frees the voice.
	 */
	synchronized void stop() {
		if (track != null) {
			track.suspend();
		}
		state = 0;
	}

	synchronized void onPoolReady() {
		poolReady = true;
		if (state == 2 && resumed) {
			track.resume();
		}
	}
}
