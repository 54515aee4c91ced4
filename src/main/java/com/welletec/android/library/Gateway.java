/*
 * Static bridge between Java and the native library. The class keeps the current activity in an
 * ActivityHolder and offers posting and cancelling of runnables on it. setActivity must run before
 * notifyActivityCreated, which passes the held activity to native code. notifyActivityDestroyed
 * tears this down in reverse, clearing the preferences and the holder. The remaining native
 * methods are called from other classes, such as the input calls made by FatAppActivity.
 */
package com.welletec.android.library;

import android.content.Context;

public class Gateway {
	// Fields
	public static ActionNotifier platform;
	private static ActivityHolder activityHolder;
	
	static {
		// Runs once, when the class is first used, so the library is loaded before any native
		// method here is called.
		System.loadLibrary("FatApp");
	
		Gateway.platform = new MainThreadUpdateAction();
		Gateway.activityHolder = new ActivityHolder();
	}
	//Getters/setters
	public static FatAppActivity getActivity() {
		return Gateway.activityHolder.getActivity();
	}
	public static void setActivity(FatAppActivity activity) {
		Gateway.activityHolder.setActivity(activity);
		// The preferences and their editor live in static NativeGateway fields and follow the
		// activity set here.
		NativeGateway.gPrefs = activity.getPreferences(Context.MODE_PRIVATE);
        NativeGateway.gPrefsEditor = NativeGateway.gPrefs.edit();
	}
	
	//Statics
	public static void postToActivity(Runnable runnable) {
		Gateway.activityHolder.post(runnable);
	}
    public static void notifyActivityCreated() {
    	// Passes the NativeGateway class along with the held activity, so setActivity must have
    	// run first.
    	Gateway.nativeActivityCreate(NativeGateway.class, Gateway.activityHolder.getActivity());
    }
    
    public static void cancelPosted(Runnable runnable) {
        Gateway.activityHolder.cancel(runnable);
    }
    
    public static void notifyActivityDestroyed() {
    	// The native side is told first; the preferences and the holder are cleared after it
    	// returns.
    	Gateway.nativeActivityDestroy();
    	NativeGateway.gPrefs = null;
        NativeGateway.gPrefsEditor = null;
        Gateway.activityHolder.clear();
    }
	
	//Native calls
	public native static String getBuyAppURL();
	public native static void inputAccelerometerUpdate(float x, float y, float z);
	public native static void inputActivityPauseResume(boolean pause);
	/**
	 * FatAppActivity passes SystemClock.uptimeMillis values here, converted to float.
	 */
	public native static void inputBackButtonPress(float timestamp);
	public native static void inputOptionsButtonPress(float timestamp);
	public native static void inputResponseToAskForReview(int response);
	public native static void inputTouchEvent(float timestamp, int action, float x, float y);
	native static void mainThreadUpdate();
	
	private native static void nativeActivityCreate(Class nativeGatewayClass, Object activity);
	private native static void nativeActivityDestroy();
	
	public native static boolean onRenderDrawFrame();
	public native static void onRenderSurfaceChanged(int width, int height, int rotation);
	public native static void onRenderSurfaceCreated();
}
