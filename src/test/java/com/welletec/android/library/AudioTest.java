/*
 * Drives the audio classes through the activity's lifecycle: pool tracks only while resumed,
 * sound-effect edge cases, music keeping its place over a pause, and the queue moving between
 * stages. Audio runs on threads of its own, so checks poll with await while the main looper idles.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

public class AudioTest extends AppTestCase {
	/**
	 * Silent samples; the tests check voice state and timing, never what is heard.
	 */
	private static final short[] SOUND = new short[20000];

	@Before
	public void gameAndAudioReady() throws Exception {
		// Every source reports 400 ms with no preparation delay, so any asset prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		// One frame makes the game count as ready, which the audio engine waits for before it
		// activates pools.
		frame();
	}

	/** Waits up to two seconds for the audio threads, running the main thread meanwhile. */
	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Idling between the 10 ms tries runs main-thread work that the audio threads wait on.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(what, condition.getAsBoolean());
	}

	private SoundInterfaceAT sounds(int voices) throws Exception {
		SoundInterfaceAT sounds = (SoundInterfaceAT) ((Class<?>) NativeGateway.getSoundInterfaceClass())
				.getDeclaredConstructor(int.class, int.class, int.class).newInstance(voices, 2, 0);
		sounds.bufferData(1, SOUND, "sound");
		idle();
		return sounds;
	}

	private static int play(SoundInterfaceAT sounds) {
		int voice = sounds.obtainUnusedPlayer();
		assertTrue(sounds.play(voice, 1));
		return voice;
	}

	@Test
	public void voicesSoundOnlyWhileTheActivityIsResumed() throws Exception {
		final SoundInterfaceAT sounds = sounds(1);
		final int first = play(sounds);
		// hasStopped turns true once the voice has ended, which takes a track from the activated
		// pool.
		await("sounded on a track of the activated pool", () -> sounds.hasStopped(first));

		controller.pause();
		final int second = play(sounds);
		// With the activity paused no track is handed out, so after 100 ms the voice is still
		// waiting.
		Thread.sleep(100);
		assertFalse("no track while paused", sounds.hasStopped(second));
		controller.resume();
		frame();
		await("sounds again after resume", () -> sounds.hasStopped(second));

		final AudioTrack[] held = { null };
		// Retries because tracks may still be fading out from earlier voices; the one-slot array
		// lets the lambda keep the track it got.
		await("a track to hold", () -> held[0] != null || (held[0] = sounds.mTrackPool.acquireTrack()) != null);
		controller.pause().stop().destroy();
		// Destroying the activity releases the engine's pools and their tracks, including one the
		// test still holds.
		assertEquals("released with the engine", AudioTrack.STATE_UNINITIALIZED, held[0].getState());
	}

	@Test
	public void soundEffects() throws Exception {
		final SoundInterfaceAT sounds = sounds(2);
		int bad = sounds.obtainUnusedPlayer();
		// Sound ids 0 and 2 have no buffer yet, so play fails and the voice stays stopped.
		assertFalse(sounds.play(bad, 0));
		assertFalse(sounds.play(sounds.obtainUnusedPlayer(), 2));
		assertTrue(sounds.hasStopped(bad));
		// Runs on a daemon thread, so a hang shows as a failed join rather than stalling the run.
		Thread empty = new Thread(() -> sounds.bufferData(2, new short[0], "empty"));
		empty.setDaemon(true);
		empty.start();
		empty.join(2000);
		assertFalse("an empty sound is taken", empty.isAlive());

		final int looping = sounds.obtainUnusedPlayer();
		sounds.setLooping(looping, true);
		sounds.setVolume(looping, 0.5f);
		assertTrue(sounds.play(looping, 1));
		final int other = play(sounds);
		assertEquals("all voices busy", -1, sounds.obtainUnusedPlayer());
		await("the other voice ends", () -> sounds.hasStopped(other));
		assertFalse("a looping voice goes on", sounds.hasStopped(looping));

		sounds.setRate(looping, 1000f);
		assertEquals(Math.max(1, SoundInterfaceAT.g_MaxPlaybackRateInHz), sounds.players[looping].track.rate);
		sounds.setRate(looping, 0f);
		assertEquals(1, sounds.players[looping].track.rate);
		sounds.pause(looping);
		assertFalse(sounds.players[looping].resumed);
		sounds.resume(looping);
		sounds.stop(looping);
		assertTrue(sounds.hasStopped(looping));

		sounds.finalise();
		// The pool is released on other threads; mTrackPool is null only once that ends.
		await("pool released", () -> sounds.mTrackPool == null);
	}

	@Test
	public void musicPlaysPausesAndKeepsItsPlaceOverAPause() throws Exception {
		MusicPlayer music = (MusicPlayer) NativeGateway.getMusicPlayer();
		music.newPlayer("Default.png");
		music.play();
		assertTrue(music.isPlaying());
		music.setTime(0.25);
		idle();
		assertEquals(0.25, music.getTime(), 1e-6);
		music.pause();
		assertFalse(music.isPlaying());
		music.stop();
		assertEquals(0, music.getTime(), 0);
		music.setLoops(true);
		music.setVolume(0.5f);

		music.setTime(0.3);
		music.play();
		idle();
		controller.pause();
		// Pausing the activity keeps the place, and after resume and a frame playback goes on from
		// it.
		assertEquals(0.3, music.getTime(), 1e-6);
		controller.resume();
		frame();
		assertTrue(music.isPlaying());
		idle();
		assertEquals(0.3, music.getTime(), 1e-6);
		music.release();
		assertFalse(music.isPlaying());
	}

	@Test
	public void adaptiveMusicMovesTowardTheStageCap() throws Exception {
		final MusicQueuePlayer queue = (MusicQueuePlayer) ((Class<?>) NativeGateway.getMusicQueuePlayerClass())
				.getDeclaredConstructor().newInstance();
		queue.prepare(new String[] { "Default.png", "Default.png", "Default.png" }, 0.8f, 0);
		queue.play();
		idle();
		assertTrue(queue.mPlaying);
		assertEquals(0, queue.mPlayingSegment);
		// Moves from stage 0 to stage 1 by itself; selectStage(0) then brings it straight back.
		await("the decision and lead-in move to stage 1", () -> queue.mPlayingSegment == 1);
		queue.selectStage(0);
		queue.setVolume(0.3f);
		await("straight back to the selected stage", () -> queue.mPlayingSegment == 0);
		queue.setStageCap(5);
		idle();
		// A cap of 5 is held to 2 with three segments.
		assertEquals(2, queue.mSegmentChoiceCap);
		queue.pause();
		idle();
		assertFalse(queue.mPlaying);
		MediaPlayer head = queue.mPlayers[0];
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(head).getState());
		queue.release();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(head).getState());

		MusicQueuePlayer unprepared = new MusicQueuePlayer();
		unprepared.release();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(unprepared.mPlayers[0]).getState());
		MusicQueuePlayer missing = new MusicQueuePlayer();
		missing.prepare(new String[] { "missing.ogg" }, 0.8f, 0);
		missing.play();
		idle();
		assertFalse("nothing to play", missing.mPlaying);
		missing.release();
	}
}
