/*
 * Ties the platform lifecycle to native code, rendering, audio and input for a native game.
 * onCreate registers the activity with Gateway, builds the input handler, audio engine and
 * ViewManager, lets subclasses configure through setUp and then notifies native code. Each
 * lifecycle or readiness change sets a flag and calls updateState. updateState compares resumed,
 * window focus, gameReady, audioReady and the loading-screen flags with what has already been
 * done. It then resumes or pauses input, audio, the registered callback pairs, the cover image and
 * rendering, each guarded by a flag so it runs once per transition.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;

import com.flurry.android.FlurryAgent;
import com.welletec.android.library.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.Iterator;

public class FatAppActivity extends Activity {
	/*
	 * Things that must be run in resume / pause.
	 */
	private ArrayList<Runnable> resumeRunnables;
	private ArrayList<Runnable> pauseRunnables;
	private AlertDialog licenseDialog;
	/**
	 * True between running the resume callbacks and running the pause callbacks, so neither set
	 * runs twice in a row.
	 */
	private boolean runnablesPosted;

	private SensorManager sensorManager;

	private boolean loadingScreenOn;
	/**
	 * True while the cover image is shown and waiting for gameReady to hide it.
	 */
	private boolean loadingPending;

	/**
	 * True once rendering has resumed after the window gains focus; cleared when rendering is
	 * paused.
	 */
	private boolean loadingScreenShown;
	private boolean initialLoadingScreen = true;
	/**
	 * updateState clears this whenever it pauses rendering, so after each such pause it must be
	 * set again before the cover hides and the callbacks run.
	 */
	public boolean gameReady;

	private boolean audioReady;

	protected boolean destroyed;
	public boolean resumed;
	private boolean hasWindowFocus;
	/**
	 * Tracks whether native input was last told it resumed, so each pause and resume is reported
	 * once.
	 */
	private boolean inputResumed;
	public InputHandler inputHandler;
	public ViewManager viewManager;

	String appName;
	public ArrayList listeners;
	protected String splashImage;
	protected unnamed.AudioEngine audioEngine;
	private String flurryApiKey;
	
	public ActionNotifier stateUpdater;

	public FatAppActivity() {
		this.splashImage = "Default.png";
		this.listeners = new ArrayList();
		this.resumeRunnables = new ArrayList<Runnable>();
		this.pauseRunnables = new ArrayList<Runnable>();
		this.resumed = false;
		this.hasWindowFocus = false;
		this.destroyed = false;
		this.loadingScreenOn = false;
		this.gameReady = false;
		this.inputHandler = null;
		this.viewManager = null;
		this.audioEngine = null;
		this.appName = null;
		this.flurryApiKey = null;
		this.stateUpdater = new UpdateStateAction(this);
	}

	final void updateState() {
		if (this.resumed) {
			// Native input resumes at once, whether or not the game and audio are ready.
			if (this.inputResumed == false) {
				Gateway.inputActivityPauseResume(false);
				this.inputResumed = true;
			}
			if (this.runnablesPosted == false && this.gameReady
					&& this.audioReady) {
				this.audioEngine.activate();
				Iterator<Runnable> iter = this.resumeRunnables.iterator();
				while (iter.hasNext()) {
					iter.next().run();
				}
				this.runnablesPosted = true;
			}
			if (this.loadingScreenShown == false) {
				// The cover is shown only while the loading-screen flag is off, and only once per
				// resume because of loadingPending.
				if (this.loadingScreenOn == false && this.loadingPending == false) {
					this.viewManager.showCover(this.splashImage);
					this.loadingPending = true;
				}
				// Rendering resumes only once the window has focus, which may arrive after
				// onResume through onWindowFocusChanged.
				if (this.hasWindowFocus) {
					this.viewManager.resumeRendering();
					this.loadingScreenShown = true;
				}
			}
			// Example: a resume with focus but gameReady false shows the cover and resumes
			// rendering; a later call with gameReady true hides the cover.
			if (this.loadingPending && this.gameReady) {
				this.viewManager.hideCover();
				this.loadingPending = false;
			}
		} else {
			// With the loading screen on, rendering keeps running through a pause and gameReady is
			// kept.
			if (this.loadingScreenShown && !this.loadingScreenOn) {
				this.viewManager.pauseRendering();
				this.gameReady = false;
				this.loadingScreenShown = false;
			}

			// Input is paused only after rendering has been paused, so a pause with the loading
			// screen on leaves native input resumed.
			if (this.inputResumed == true && !this.loadingScreenShown) {
				Gateway.inputActivityPauseResume(true);
				this.inputResumed = false;
			}
			if (this.runnablesPosted == true) {
				Iterator<Runnable> iter = this.pauseRunnables.iterator();
				while (iter.hasNext()) {
					iter.next().run();
				}
				this.audioEngine.deactivate();
				this.runnablesPosted = false;
			}
		}
	}

	/**
	 * Derived classes can register their API keys etc.
	 */
	protected void setUp() {
	}

	public final void addResumeCallbacks(Runnable resumeRun, Runnable pauseRun) {
		// If the resume callbacks have already run, the new one runs now, so the next pause, which
		// runs pauseRun, stays balanced.
		if (this.runnablesPosted == true) {
			resumeRun.run();
		}
		this.resumeRunnables.add(resumeRun);
		this.pauseRunnables.add(pauseRun);
	}

	protected final void setAppName(String pAppName) {
		this.appName = pAppName;
	}

	public final void setLoadingScreen(boolean loadingScreenOn) {
		Log.i("rar", "set loading screen on  - " + loadingScreenOn);
		// An unchanged value issues no update.
		if (this.loadingScreenOn != loadingScreenOn) {
			this.loadingScreenOn = loadingScreenOn;
			this.stateUpdater.issue();
		}
	}

	public final String getVersionString() {
		String pkgName = this.getPackageName();
		Resources res = this.getResources();
		int pnumId = res.getIdentifier("Perforce_Number", "string", pkgName);
		int svnId = res.getIdentifier("SVN_Number", "string", pkgName);
		// Placeholders for absent resources; getIdentifier returns 0 then, giving "Ver P-?????
		// S-?????" when both are missing.
		String pf = "P-?????";
		String sf = "S-?????";
		if (pnumId != 0) {
			pf = res.getString(pnumId);
		}
		if (svnId != 0) {
			sf = res.getString(svnId);
		}
		return "Ver " + pf + " " + sf;

	}

	public final void removeResumeCallbacks(Runnable resumeRun,
			Runnable pauseRun) {
		// A pair removed while active runs its pause callback first, so no resume is left without
		// a pause.
		if (this.runnablesPosted == true) {
			pauseRun.run();
		}
		// ArrayList.remove drops only the first equal entry.
		this.resumeRunnables.remove(resumeRun);
		this.pauseRunnables.remove(pauseRun);
	}

	/**
	 * 
	 * This needs to be accessible from the native code.
	 * 
	 * @param apiKey
	 */
	protected final void setFlurryApiKey(String apiKey) {
		this.flurryApiKey = apiKey;
	}

	public final void setAudioReady(boolean readiness) {
		Log.i("FatApps", "Audio readiness " + readiness);
		this.audioReady = readiness;
		this.updateState();
	}

	public final int getPerforceNumber() {
		String pkgName = this.getPackageName();
		Resources res = this.getResources();
		int pnumId = res.getIdentifier("Perforce_Number", "string", pkgName);
		String pf = "P-0";
		if (pnumId != 0) {
			// The resource text must be digits after "P-", or parseInt throws
			// NumberFormatException.
			pf = res.getString(pnumId);
		}
		// For example "P-1234" gives 1234. Without the resource the number is 0.
		int p = Integer.parseInt(pf.replaceAll("P-", ""));
		return p;
	}

	public final String getVersionName() {
		String ret = "";
		String pkgName = this.getPackageName();
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(pkgName, 0);
			ret = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Hands the back button to the native code.
	 */
	@Override
	public void onBackPressed() {
		Gateway.inputBackButtonPress(SystemClock.uptimeMillis());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Needs the viewManager built in onCreate.
		this.viewManager.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Let the volume buttons control the specific music volume.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Set up accelerometer handling.
		this.sensorManager = (SensorManager) this
				.getSystemService(SENSOR_SERVICE);
		// Create the input handler.
		this.inputHandler = new InputHandler();
		// This must come before the license dialog is built, because the dialog reads the activity
		// back from Gateway. It also opens the preferences stored in NativeGateway.
		Gateway.setActivity(this);

		this.audioEngine = new unnamed.AudioEngine();

		// Setup the application.
		this.viewManager = new ViewManager(this.getResources()
				.getConfiguration());

		// Lets derived classes register their API keys.
		this.setUp();

		// setUp runs before this, so subclass settings such as the app name and analytics key
		// exist before onStart reads them.
		this.setContentView(this.viewManager);
		this.viewManager.showSplash();

		// Built here, but no code in this class shows it.
		licenseDialog = new AlertDialog.Builder(Gateway.getActivity()).create();
		licenseDialog.setTitle("Application not licensed");
		licenseDialog
				.setMessage("This application is not licensed. Please purchase it from Android Market.");
		licenseDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Retry",
				new RetryClickListener());
		licenseDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Exit",
				new ExitClickListener(this));
		licenseDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Buy app",
				new BuyAppClickListener());

		// This is the last step, after every field above is set.
		Gateway.notifyActivityCreated();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.licenseDialog.dismiss();

		// Rendering is paused here only if updateState left it running.
		if (this.loadingScreenShown) {
			this.viewManager.pauseRendering();
			this.loadingScreenShown = false;
		}

		this.audioEngine.release();
		// Static call; it does nothing when billing was never initialised.
		BillingManager.Release();
		// This clears Gateway's activity and preferences, so it comes after the other teardown
		// calls.
		Gateway.notifyActivityDestroyed();
		this.destroyed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The sensor listener is removed on every pause and registered again in onResume.
		this.sensorManager.unregisterListener(this.inputHandler);
		this.audioEngine.pause();
		this.resumed = false;
		this.updateState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Gateway.inputOptionsButtonPress(SystemClock.uptimeMillis());
		// Returning false keeps the platform options menu from showing; the press goes only to
		// native code.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.sensorManager.registerListener(this.inputHandler,
				this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		this.audioEngine.resume();

		this.resumed = true;
		this.updateState();
	}

	@Override
	public void onStart() {
		super.onStart();

		// A GL view is created on every start.
		viewManager.createGLView();
		this.inputHandler.setInputEnabled(this.initialLoadingScreen);
		
		this.inputHandler.setInputEnabled(true);
		// The key is set only when a subclass calls setFlurryApiKey.
		if (this.flurryApiKey != null) {
			FlurryAgent.onStartSession(this, this.flurryApiKey);
			FlurryAgent.a();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (this.flurryApiKey != null) {
			FlurryAgent.onEndSession(this);
		}
		this.inputHandler.setInputEnabled(false);
		
		this.viewManager.nextSplashId();

		// Audio is stopped through the static method, while onPause pauses this instance's engine.
		unnamed.AudioEngine.stop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Window focus gates resumeRendering in updateState.
		this.hasWindowFocus = hasFocus;
		this.updateState();
	}
}
