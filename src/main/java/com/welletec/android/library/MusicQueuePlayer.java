/*
 * Plays a list of looping audio segments and moves between them at the end of a pass. Two
 * MediaPlayers alternate: index 0 is the one heard, index 1 is loaded with the next segment, and
 * startNext swaps them. A Timer drives each pass. A decision 3000 ms before the end picks the next
 * segment and starts loading it. A lead-in 125 ms before the end then switches players or rewinds.
 * The public methods only post tasks through Gateway; the state changes live in the methods ending
 * in Method. Output starts only once mReadyToPlay, mRequestToPlay and mResumed are all true.
 */
package com.welletec.android.library;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MusicQueuePlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	/**
	 * mReadyToPlay means player 0 has finished preparing. mRequestToPlay means play was asked for.
	 * mPlaying means player 0 is running with timers armed. mResumed means output is allowed.
	 */
	boolean	mReadyToPlay, mRequestToPlay, mPlaying, mResumed;
	AssetFileDescriptor[]	mAssets;
	MediaPlayer[]	mPlayers;
	TimerTask	mDecisionTimer, mLeadInTimer;
	Timer	mTimer;
	/**
	 * mPlayingSegment is the asset index in player 0. mNextSegmentChoice is the index queued in
	 * player 1 when it differs. mSegmentChoice is the working pick. mSegmentChoiceCap is the
	 * highest index a decision may step up to. -1 means none.
	 */
	int	mPlayingSegment = -1;
	int	mSegmentChoice = -1;
	int	mNextSegmentChoice = -1;
	int	mSegmentChoiceCap = -1;
	/**
	 * While playing, this is the uptime at which the current pass began. While paused it holds the
	 * elapsed milliseconds instead: playerPause and onPlayerReady convert between the two forms.
	 */
	long	mStartTime;
	Runnable	mResumeTask, mPauseTask;
	
	final static int	sg_DecisionInterval = 3000;
	final static int	sg_LeadInInterval = 125;
	
	public MusicQueuePlayer() {
		mPlayers = new MediaPlayer[] {new MediaPlayer(), new MediaPlayer()};
		mPlayers[0].setOnErrorListener(this);
		mPlayers[0].setOnPreparedListener(this);
		mPlayers[1].setOnErrorListener(this);
		mPlayers[1].setOnPreparedListener(this);
		mResumeTask = new MusicQueueResumeTask(this);
		mPauseTask = new MusicQueuePauseTask(this);
		FatAppActivity a = Gateway.getActivity();
		a.addResumeCallbacks(mResumeTask, mPauseTask);
	}
	
	/**
	 * Here player 1 already holds the queued segment. If it differs, player 0 is stopped, player 1
	 * starts, the players are swapped, and the old one is reset for reuse. Otherwise the same
	 * segment rewinds and its pass timing restarts.
	 */
	final void atLeadInTime() {
		Log.d("MQP", "currentTime " + (int)(SystemClock.uptimeMillis() - mStartTime) + " head position " + mPlayers[0].getCurrentPosition());
		if (mNextSegmentChoice != mPlayingSegment) {
			Log.d("MQP", "starting next");
			mPlayers[0].stop();
			startNext();
			mPlayers[1].reset();
		} else {
			mStartTime = SystemClock.uptimeMillis();
			mPlayers[0].seekTo(0);
		}
		setDecisionTimer();
	}

	private void cancelDecisionTimer() {		
		if (mDecisionTimer != null) {
			mDecisionTimer.cancel();
			mDecisionTimer = null;
		}
	}
	
	private void cancelLeadInTimer() {
		if (mLeadInTimer != null) {
			mLeadInTimer.cancel();
			mLeadInTimer = null;
		}
	}
	
	/**
	 * Moves one step per decision toward the cap. With choice 1 and cap 3 it becomes 2. With
	 * choice 3 and a cap lowered to 1 it drops straight to 1. A choice equal to the cap is kept.
	 */
	final void makeDecision() {
		Log.d("MQP", "Making decision");
		
		if (mSegmentChoice + 1 <= mSegmentChoiceCap) {
			++mSegmentChoice;
		} else if (mSegmentChoice > mSegmentChoiceCap) {			
			mSegmentChoice = mSegmentChoiceCap;
		}
		
		setLeadInTimer();
		
		mNextSegmentChoice = mSegmentChoice;
		if (mNextSegmentChoice != mPlayingSegment) {
			// Loading begins at decision time, about 3000 - 125 = 2875 ms before the lead-in
			// switch.
			preparePlayer(mPlayers[1], mNextSegmentChoice);
		}
	}
	
	final void pauseMethod() {
		Log.d("MQP", "pause requested");
		mRequestToPlay = false;
		if (mPlaying) {
			playerPause();
		}
	}
	
	final void playMethod() {
		Log.d("MQP", "play requested");
		mRequestToPlay = true;
		if (mReadyToPlay) {
			onPlayerReady();
		}
	} 
	
	private void playerPause() {
		Log.d("MQP", "pause requested");
		mPlaying = false;
		mPlayers[0].pause();
		// Converts the pass start into elapsed time. For example, a start at 10000 and a pause at
		// 14000 store 4000.
		mStartTime = SystemClock.uptimeMillis() - mStartTime;
		cancelDecisionTimer();
		cancelLeadInTimer();	
	}
	
	final void prepareMethod(AssetFileDescriptor[] assets, float volume, int initialStage) {
		// A cancelled Timer cannot take new tasks, so a fresh one replaces it. Cancelling it also
		// drops any pending decision or lead-in task.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mDecisionTimer = null;
		mLeadInTimer = null;
		mTimer = new Timer();
		mRequestToPlay = mPlaying = mReadyToPlay = false;
		mPlayers[0].reset();
		mPlayers[1].reset();		
		mStartTime = 0;
		mPlayingSegment = -1;
		mSegmentChoice = mNextSegmentChoice = -1;		
		mAssets = assets;
		
		mPlayers[0].setVolume(volume,  volume);
		mPlayers[1].setVolume(volume, volume);
		
		// An initialStage outside 0..cap falls back to the last segment, so with 3 assets both 5
		// and -1 give index 2. With no assets nothing is prepared and mReadyToPlay stays false.
		if (mAssets.length > 0) {
			mSegmentChoiceCap = mAssets.length - 1;
			mSegmentChoice = initialStage;
			if (mSegmentChoice > mSegmentChoiceCap || mSegmentChoice < 0) {
				mSegmentChoice = mSegmentChoiceCap;
			}
			mNextSegmentChoice = mSegmentChoice;
			preparePlayer(mPlayers[0], mNextSegmentChoice);
			mPlayingSegment = mNextSegmentChoice;
		} 				
	}
	
	private void preparePlayer(MediaPlayer mp, int index) {		
		Log.d("MQP", "preparing player using asset index " + index);
		AssetFileDescriptor a = mAssets[index];		
		if (a == null) {
			// The asset failed to open in prepare, which printed the error; the player stays idle.
			return;
		}
		try {
			mp.setDataSource(a.getFileDescriptor(), a.getStartOffset(), a.getLength());
			// Preparation is asynchronous and ends in onPrepared. Every segment is set to loop, so
			// a late switch repeats the segment instead of going silent.
			mp.prepareAsync();
			mp.setLooping(true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Raises or lowers both the cap and the current choice, so the next decision keeps this stage
	 * instead of stepping toward it. Values beyond the last asset are clamped down to it.
	 */
	final void selectStageMethod(int stage) {
		mSegmentChoiceCap = stage;
		if (mSegmentChoiceCap >= mAssets.length) {
			mSegmentChoiceCap = mAssets.length - 1;
		}
		mSegmentChoice = mSegmentChoiceCap;
	}
	
	/**
	 * Schedules relative to the current pass. With a 20000 ms segment and 5000 ms elapsed, 15000
	 * remain and the task runs in 12000 ms. With 3000 ms or less left, the decision runs at once.
	 * A duration of 250 ms or less is only logged and schedules nothing, which ends the timer
	 * chain.
	 */
	private void setDecisionTimer() {
		int dur = mPlayers[0].getDuration();
		int timeToEvent = dur - (int)(SystemClock.uptimeMillis() - mStartTime);
		if (timeToEvent > sg_DecisionInterval) {
			mDecisionTimer = new DecisionTimerTask(this);
			mTimer.schedule(mDecisionTimer, timeToEvent - sg_DecisionInterval);
		} else if (dur <= 250) {
			Log.d("MQP", "MediaPlayer breakdown detected in setDecisionTimer()");
		} else {
			makeDecision();
		}
	}
	
	/**
	 * Same arithmetic as setDecisionTimer with the 125 ms margin. When too little time is left, it
	 * calls atLeadInTime directly.
	 */
	private void setLeadInTimer() {		
		int dur = mPlayers[0].getDuration();
		int timeToEvent = dur - (int)(SystemClock.uptimeMillis() - mStartTime);
		if (timeToEvent > sg_LeadInInterval) {
			mLeadInTimer = new LeadInTimerTask(this);
			mTimer.schedule(mLeadInTimer, timeToEvent - sg_LeadInInterval);
		} else if (dur <= 250) {
			Log.d("MQP", "MediaPlayer breakdown detected in setLeadInTimer()");
		} else {
			atLeadInTime();
		}
	}
	
	final void setStageCapMethod(int cap) {
		mSegmentChoiceCap = cap;
		if (mSegmentChoiceCap >= mAssets.length) {
			mSegmentChoiceCap = mAssets.length - 1;
		}
	}
	
	final void setVolumeMethod(float newVolume) {
		mPlayers[0].setVolume(newVolume, newVolume);
		mPlayers[1].setVolume(newVolume, newVolume);
	}
	
	/**
	 * The pass clock restarts before start so timers measure from the new segment. The swap keeps
	 * index 0 as the audible player.
	 */
	private void startNext() {
		mStartTime = SystemClock.uptimeMillis();
		mPlayers[1].start();
		mPlayingSegment = mNextSegmentChoice;
		MediaPlayer swp = mPlayers[0];
		mPlayers[0] = mPlayers[1];
		mPlayers[1] = swp;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}
	
	/**
	 * Shared by prepare completion, play and resume. The !mPlaying check stops a second start when
	 * several of these arrive.
	 */
	public void onPlayerReady() {
		if (mResumed && !mPlaying && mRequestToPlay) {
			if (mNextSegmentChoice != mPlayingSegment) {
				startNext();				
				mPlayers[1].reset();
			} else {
				// Undoes playerPause's conversion. With 4000 ms stored and a resume at uptime
				// 20000, the start becomes 16000, so timers see 4000 ms elapsed. After
				// prepareMethod the stored value is 0, giving the current uptime.
				mStartTime = SystemClock.uptimeMillis() - mStartTime;
				mPlayers[0].start();
			}
			setDecisionTimer();
			mPlaying = true;
		}		
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Only player 0's readiness counts. Player 1 is prepared ahead of the lead-in and is not
		// tracked.
		if (mp == mPlayers[0]) {
			mReadyToPlay = true;
			onPlayerReady();
		}
	}
	
	public void pause() {
		Gateway.postToActivity( new MusicQueuePauseMethodTask(this) );
	}
	
	protected void pauseOutput() {
		mResumed = false;
		if (mPlaying) {
			playerPause();
		}
	}	

	public void play() {
		Gateway.postToActivity( new MusicQueuePlayTask(this) );
	}
	
	/**
	 * The descriptors are opened on the calling thread, and only the finished array is posted.
	 */
	public void prepare(String[] fps, float volume, int initialStage) {
		final AssetManager assets = Gateway.getActivity().getResources().getAssets();
		final AssetFileDescriptor[] newAssets = new AssetFileDescriptor[fps.length];
		for (int i = 0; i < fps.length; ++i) {
			try {
				// A path that fails to open leaves a null slot in the array, which preparePlayer
				// skips.
				newAssets[i] = assets.openFd(fps[i]);
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}
		
		Gateway.postToActivity( new MusicQueuePrepareTask(this, newAssets, volume, initialStage) );
	}
	
	public void release() {
		FatAppActivity a = Gateway.getActivity();
		// The timer is cancelled before the players are released, so no pending task runs on a
		// released player.
		a.removeResumeCallbacks(mResumeTask,mPauseTask);
		if (mTimer != null) {
			// No timer exists before the first prepare has run.
			mTimer.cancel();
		}
		mPlayers[0].release();
		mPlayers[1].release();
	}
	
	protected void resumeOutput() {
		mResumed = true;
		if (mReadyToPlay) {
			onPlayerReady();
		}
	}

	public void selectStage(int stage) {
		Gateway.postToActivity( new MusicQueueSelectStageTask(this,stage) );				
	}

	public void setStageCap(int cap) {
		Gateway.postToActivity( new MusicQueueSetStageCapTask(this,cap) );
	}

	public void setVolume(float newVolume) {
		Gateway.postToActivity( new MusicQueueSetVolumeTask(this, newVolume));
	}
}
