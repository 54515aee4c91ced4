/*
 * Plays one asset file at a time through a wrapper object that holds the file descriptor, an
 * optional MediaPlayer, a stored position and a play state. The public synchronized methods act on
 * the base wrapper. pauseOutput releases the active wrapper, resumeOutput prepares it again, and
 * mResumed records which of the two ran last. When the wrapper has no player, seeks and play state
 * are kept only in its fields.
 */
package com.welletec.android.library;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicPlayer {
	/**
	 * The base wrapper holds the loaded file. The active wrapper is whichever one currently owns
	 * output; chooseActiveState sets it to the base wrapper.
	 */
	private MediaPlayerWrapper	mBaseState = null;
	private MediaPlayerWrapper	mActiveState = null;
	/**
	 * True between resumeOutput and pauseOutput. While it is false, chooseActiveState and
	 * clearActiveState skip prepare and release, because pauseOutput has already released the
	 * active wrapper.
	 */
	private boolean mResumed = false;
	protected MediaPlayer mPlayer = null;
	private final AssetManager mAssets;

	public MusicPlayer() {
		mAssets = Gateway.getActivity().getResources().getAssets();
		Gateway.getActivity().addResumeCallbacks(
				new MusicPlayerResumeTask(this),
				new MusicPlayerPauseTask(this));
	}

	/**
	 * Clears the active state first when it is the base wrapper, so that wrapper is released
	 * before its descriptor is closed. A close failure is only printed, and the base wrapper is
	 * dropped either way.
	 */
	private void destroyBaseState() {
		if (mBaseState != null) {
			if (mActiveState == mBaseState) {
				clearActiveState();
			}
			if (mBaseState.descriptor != null) {
				try {
					mBaseState.descriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mBaseState = null;
		}
	}
	
	/**
	 * Builds a player over the descriptor's byte range (start offset and length inside the asset)
	 * and prepares it synchronously. Any of the three exceptions is printed and the player is
	 * still returned.
	 */
	static MediaPlayer newMediaPlayer(AssetFileDescriptor descriptor) {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(descriptor.getFileDescriptor(), 
					descriptor.getStartOffset(),
					descriptor.getLength());
			mp.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mp;
	}
	
	/**
	 * Synchronized like the public methods, so a release cannot interleave with a play or seek.
	 */
	final synchronized void pauseOutput() {
		mResumed = false;
		if (mActiveState != null) {
			mActiveState.release();
		}
	}
		
	/**
	 * Prepares before setting mResumed.
	 */
	final synchronized void resumeOutput() {
		if (mActiveState != null) {
			mActiveState.prepare();
		}
		
		mResumed = true;
	}
	
	/**
	 * Does nothing audible until resumed, so a player loaded while paused is prepared later by
	 * resumeOutput.
	 */
	protected void chooseActiveState() {
		mActiveState = mBaseState;
		
		if (mResumed && (mActiveState != null)) {
			mActiveState.prepare();
		}
	}
	
	/**
	 * Only releases when resumed, since pauseOutput has already released the active wrapper
	 * otherwise.
	 */
	protected void clearActiveState() {
		if (mActiveState != null) {
			if (mResumed) {
				mActiveState.release();
			}
			mActiveState = null;
		}
	}
	
	public synchronized void deletePlayer() {
		destroyBaseState();
	}

	/**
	 * Reads the live player position if there is one, else the stored position, both in
	 * milliseconds. For example, 2500 ms returns 2.5. The float division result is widened to
	 * double.
	 */
	public synchronized double getTime() {
		if (mBaseState != null) {
			// positions are held in milliseconds
			final boolean player = (mBaseState.player != null);
			return (player ? mBaseState.player.getCurrentPosition() : mBaseState.position)/1000.f;
		} else {
			return 0;
		}
	}

	// state: 0 = stopped, 1 = playing, 2 = paused
	public synchronized boolean isPlaying() {
		if (mBaseState != null) {
			// if we're playing, but reached the end of the file
			if ((mBaseState.player != null) && (mBaseState.state == 1) && !(mBaseState.player.isPlaying())) {
				// Writing the state back means later calls and getTime's caller see the track as
				// stopped, not only this return value.
				mBaseState.state = 0;		
			}
			return (mBaseState.state == 1);
		} else {
			return false;
		}
	}

	public synchronized void newPlayer(String fp) {
		// Any previous file is closed first. If openFd fails, the base wrapper stays null and
		// every later public call does nothing.
		destroyBaseState();
			try {
				final AssetFileDescriptor afd = mAssets.openFd(fp);
				mBaseState = new MediaPlayerWrapper(afd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		// After destroyBaseState the active wrapper is null whenever it was the base wrapper, so
		// this normally selects the new file.
		if (mActiveState == null) {
			chooseActiveState();
		}
	}

	public synchronized void pause() {
		if (mBaseState != null) {
			if (mBaseState.player != null) {
				mBaseState.player.pause();
			}
			mBaseState.state = 2;
		}
	}

	public synchronized void play() {
		if (mBaseState != null) {
			if (mBaseState.player != null) {
				mBaseState.player.start();
			}
			mBaseState.state = 1;
		}
	}

	public synchronized void release() {
		destroyBaseState();
	}

	public synchronized void setLoops(boolean looping) {
		if (mBaseState != null) {
			mBaseState.setLooping(looping);
		}
	}

	public synchronized void setTime(double time) {
		if (mBaseState != null) {
			// Seconds are truncated to whole milliseconds, so 1.2345 becomes 1234. Without a
			// player, the value is only stored in position.
			final int timeAsInt = (int)(time * 1000.0);
			if (mBaseState.player != null) {
				mBaseState.player.seekTo(timeAsInt);
			} else {
				mBaseState.position = timeAsInt;
			}
		}
	}

	public synchronized void setVolume(float volume) {
		if (mBaseState != null) {
			mBaseState.setVolume(volume);
		}
	}

	/**
	 * Without a player, only the state and position fields are reset. With one, the player is
	 * released and re-prepared around that reset, and state and position are zeroed in between.
	 */
	public synchronized void stop() {
		if (mBaseState != null) {
			final boolean player = (mBaseState.player != null);
			if (player) {
				mBaseState.release();
			}
			mBaseState.state = 0;
			mBaseState.position = 0;
			if (player) {
				mBaseState.prepare();
			}
		}
	}
}
