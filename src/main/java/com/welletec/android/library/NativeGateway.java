/*
 * Static bridge that hands out service objects and reaches into the current activity for device
 * facts, preferences, analytics, network state and dialogs. Preference setters only stage changes
 * on a shared editor, which CommitPrefs writes out. Getters read stored values with fixed
 * defaults. Analytics go through a tracker built by OmnitureInit and through the static event
 * agent. Every dialog is built inside a Runnable posted with Gateway.postToActivity, not on the
 * calling thread.
 */
package com.welletec.android.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import unnamed.OmnitureTracker;

class NativeGateway
{
	/**
	 * Setters write into gPrefsEditor, and nothing is stored until CommitPrefs.
	 */
	public static SharedPreferences gPrefs;
	public static SharedPreferences.Editor gPrefsEditor;
	/**
	 * Null until OmnitureInit succeeds and again after OmnitureShutdown, and both tracking methods
	 * do nothing while it is null.
	 */
	private static OmnitureTracker gAppMes;
	/**
	 * Refreshes the input handler when issued. It skips the refresh if there is no
	 * activity.
	 */
	private static ActionNotifier gInputEnableNotification = new ActionNotifier() { public void Action() {
			 FatAppActivity Act = Gateway.getActivity();
			 if (null != Act)
			 {
				 Act.inputHandler.poll();
			 }
		}};
	
	/**
	 * These return Class objects typed as Object. The factories below build a new instance on each
	 * call, except the one that goes through getInstance.
	 */
	public static Object getSoundInterfaceClass() { return (SoundInterfaceAT.class); }	
	public static Object getMusicQueuePlayerClass() { return MusicQueuePlayer.class; }
	public static Object getReviewDialogClass() { return RequestReview.class; }
	
	public static Object getDownloadManager() { return new DownloadManager(); }
	
	public static Object getFacebookManager() { 
		return FacebookManager.getInstance(); 
	}
	
	public static Object getMusicPlayer() { 
		return new MusicPlayer(); 
	}
	
	public static Object getResourceManager() { return new ResourceAccess(); }
	
	public static boolean IsAOnTablet() {
		int phoneType;
		
		TelephonyManager telephonyManager = (TelephonyManager) Gateway.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		
		phoneType = telephonyManager.getPhoneType();
		
		// A phone type of none means no telephony radio, which is taken as a tablet.
		return (phoneType == TelephonyManager.PHONE_TYPE_NONE);
		
	}
	
	public static boolean IsAHighDefScreen() {
		 // True for the large and extra-large screen size classes.
		 return (Gateway.getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				 >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public static String getUniqueID() {
		String uuid;
		
		// Created once with a random UUID and committed at once, so later calls return the same
		// value. The commit also writes any other changes pending on the shared editor.
		uuid = GetPrefString("UniqueUserID");
		if (null == uuid)
		{
			uuid = UUID.randomUUID().toString();
			SetPrefString("UniqueUserID", uuid);
			CommitPrefs();
		}
		
		return uuid;
	}
	
	public static String getVersionString() { return Gateway.getActivity().getVersionName(); }

	public static String getProductName() {
		return Gateway.getActivity().appName;
	}
	
	public static int getPerforceVersion() {
		return Gateway.getActivity().getPerforceNumber();
	}
	
	public static void SetPrefString(String key, String value) {
		gPrefsEditor.putString(key, value);
	}
	
	public static String GetPrefString(String key) {
		// Missing keys give null, 0, false or 0.0 from these getters.
		return gPrefs.getString(key, null);
	}
	
	public static void SetPrefInteger(String key, int value) {
		gPrefsEditor.putInt(key,value);
	}
	
	public static int GetPrefInteger(String key) {
		return gPrefs.getInt(key, 0);		
	}

	public static void SetPrefDouble(String key, double value) {
		// Stores the raw IEEE bits in a long, so the value reads back exactly. A missing key reads
		// as bits 0, which is 0.0.
		gPrefsEditor.putLong(key, Double.doubleToRawLongBits(value));
	}
	
	public static double GetPrefDouble(String key) {
		long bits = gPrefs.getLong(key, 0);
		return Double.longBitsToDouble(bits);
	}
	
	public static void SetPrefBool(String key,boolean value) {
		gPrefsEditor.putBoolean(key, value);
	}
	
	public static boolean GetPrefBool(String key) {
		return gPrefs.getBoolean(key, false);		
	}

	public static void RemovePref(String key) {
		gPrefsEditor.remove(key);
	}
	
	public static boolean ContainsPref(String key) {
		return gPrefs.contains(key);
	}
	
	public static void CommitPrefs() {
		gPrefsEditor.commit();
		// A new editor replaces the committed one, so later setters start from an empty set of
		// changes.
		gPrefsEditor = gPrefs.edit();
	}
	
	public static void OmnitureInit(String account, String reportSuite, boolean ssl) {
		try {
			final FatAppActivity Act = Gateway.getActivity();
			gAppMes = new OmnitureTracker(Act.getApplication());
			gAppMes.account = account;
			gAppMes.reportSuite = reportSuite;
			gAppMes.currency = "USD";
			gAppMes.trackServer = "metrics.tracking.example";
			gAppMes.secureTrackServer = "smetrics.tracking.example";
			// If any step throws, the error is only logged. A failure in the constructor leaves
			// gAppMes null, which turns tracking off.
			gAppMes.ssl = ssl;
		} catch(Exception e) {
			Log.e("Omniture", "Failed to setup");
		}
	}

	public static void OmnitureShutdown() {
		gAppMes = null;
	}
	
	public static void OmnitureTrack(String name, String cmd) {
		try {
			if (gAppMes != null) {
				// Needs at least three colon-separated parts in total. For name "a:b" and cmd "c":
				// siteSection is "a", siteSectionFull "a:b", pageSection "b", pageNameFull "b:c",
				// and pipeName "a|b|c". With fewer parts the index throws, the catch logs, and
				// nothing is sent.
				String pname = name + ":" + cmd;
				String parts[] = pname.split(":");
				
				gAppMes.eventName = "event1";
				gAppMes.eventKey = pname;
				
				gAppMes.pageSection = parts[1];
				gAppMes.pageNameFull = parts[1] + ":" + parts[2];
				gAppMes.manufacturer = Build.MANUFACTURER;
				gAppMes.model = Build.MODEL;
				
				gAppMes.networkName = GetNetworkName();
				gAppMes.platformType = "app";
				gAppMes.siteSection = parts[0];
				gAppMes.siteSectionFull = parts[0] + ":" + parts[1];
				
				gAppMes.pageNameProp = "D=pageName";
				gAppMes.channelProp= "D=ch";
				gAppMes.prop5 = "D=c5";
				gAppMes.prop6 = "D=c6";
				gAppMes.prop17 = "D=c17";
				gAppMes.prop18 = "D=c18";
				gAppMes.prop22 = "D=c22";
				
				gAppMes.pipeName = pname.replace(":", "|");
				gAppMes.buildRequest();
				gAppMes.send();
			}
		} catch(Exception e) {
			Log.e("Omniture", "failed to track");
		}
	}
	
	public static void OmnitureTrackLink(String type, String url, String name)
	{
			try {
				if (gAppMes != null) {			
					gAppMes.linkName = name;
					gAppMes.linkUrl = url;
					gAppMes.linkType = type;
					gAppMes.buildRequest();
					gAppMes.send();
				}
			} catch(Exception e) {
				Log.e("Omniture", "failed to track link");
			}
	
	}
	
	public static void FlurryLogEvent( String event , String[] keys , boolean timed )
	{
		Log.i("FlurryAgent","New flurry event - EVENT NAME: " + event + " TIMED: " + timed);
		
		Map<String, String> params = new HashMap<String,String>();
		// keys alternates key, value. Reading stops at an unpaired final key or at the first empty
		// key or value, and the pairs after it are dropped. For example, ["a","1","","2","b","3"]
		// sends only a=1.
		for(int i=0;i<keys.length;i+=2)
		{
			if( (i+1) >= keys.length )
			{
				break;
			}
			
			if( keys[i].length() == 0 || keys[i+1].length() == 0 )
			{
				break;
			}
			
			Log.i("FlurryAgent","param key - " + keys[i]  + " value - " + keys[i+1]);
			params.put( keys[i] , keys[i+1] );
		}
		
		com.flurry.android.FlurryAgent.logEvent(event, params, timed);
	}

	public static void FlurryEndTimedEvent( String event , String[] keys )
	{
		Log.w("FlurryAgent","End of FlurryEndTimedEvent - EVENT NAME: " + event + " IGNORING PARAMETERS (don't know whether FlurryAgent.endTimedEvent accepts any)");
		
		// The keys argument is not passed on.
		com.flurry.android.FlurryAgent.endTimedEvent(event);
	}

	//
	// returns the active network's type (1 = WIFI),
	// or -1 when there is no connected network
	//
	public static int GetNetworkType()
	{
		ConnectivityManager connectivity = (ConnectivityManager) Gateway.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		
		if( activeNetwork != null && activeNetwork.isConnected() )
		{
			return activeNetwork.getType();
		}
		Log.i("NetworkDetect","no active network connection");
		return -1;
	}
	
	// return the wireless networkname
	public static String GetNetworkName()
	{
		int Type = GetNetworkType();
		
		// With no connected network the name is also "wifi".
		if( Type == -1 )
		{
			return "wifi"; 
		}
		
		if( Type != 1 )
		{
			// Any non-wifi network is reported by the carrier's operator name.
			TelephonyManager tm = (TelephonyManager)Gateway.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getNetworkOperatorName();
		}
		
		return "wifi";
	}
	
	public static void ShowNotification(final String title,final String notif,final String url)
	{
		Gateway.postToActivity( new Runnable() { 
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder( Gateway.getActivity() ).create();
				dialog.setTitle(new String(title));
				dialog.setMessage(new String(notif));
				// With a non-empty url, the dialog gets View and Cancel buttons instead of Ok.
				// View passes the url to openURL, which only shows it in another dialog.
				if( url != null && url.length() > 0 )
				{
					dialog.setButton( AlertDialog.BUTTON_POSITIVE, "View", new DialogInterface.OnClickListener ()
						{
			    			public void onClick(DialogInterface dialog, int which)
			    			{
			    				NativeGateway.openURL(url);
			    			}
						}
					);
					dialog.setButton( AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener ()
						{
			    			public void onClick(DialogInterface dialog, int which)
			    			{
			    				
			    			}
						}
					);
				}
				else
				{
					// Dialog buttons dismiss the dialog themselves, so an empty listener is
					// enough.
					dialog.setButton("Ok", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int which) {
						   return;
						   } });
				}
				dialog.show();   		
			}
		});
	}
	
	public static void ShowComingSoonToast()
	{
		Gateway.postToActivity( new Runnable() { 
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder( Gateway.getActivity() ).create();
				dialog.setTitle("Ahem...");
				dialog.setMessage("This feature is not yet available, coming soon!");
				dialog.setButton("Ok", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
					   return;
					   } });
				dialog.show();   		
			}
		});
	}
	
	public static String GetUniqueBuildID()
	{
		return Gateway.getActivity().getVersionString();
	}
	
	public static void SetInLoadingScreen(boolean InLoading)
	{
		Gateway.getActivity().setLoadingScreen(InLoading);
	}
	
	public static void SetCoverName(String CoverName)
	{
		Gateway.getActivity().splashImage = CoverName;
	}
	
	public static void setInputEnable(boolean Enabled)
	{
		FatAppActivity App = Gateway.getActivity();
		App.inputHandler.touchEnabled=Enabled;
		// The flag is set before the notification is issued, so the refresh it triggers reads the
		// new value.
		gInputEnableNotification.issue();
	}
	
	public static void requestToExit(boolean requestReview)
	{
		// quit app
		if(requestReview)
		{
			// With a review request the activity is not finished here; askForReview takes over
			// from this point.
			RequestReview.askForReview();
			return;
		}
		Gateway.getActivity().finish();
	}
	
	public static void openMarket(final String
			url) {
		// Shows the given string in a dialog titled Market; nothing else is done with it.
		Gateway.postToActivity( new Runnable() { 
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder( Gateway.getActivity() ).create();
				dialog.setTitle("Market");
				dialog.setMessage(url);
				dialog.show();   		
			}
		});
	}
	
	public static void openURL(final
			String url) {
		// Like openMarket, this only shows the string in a dialog, titled URL.
		Gateway.postToActivity( new Runnable() { 
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder( Gateway.getActivity() ).create();
				dialog.setTitle("URL");
				dialog.setMessage(url);
				dialog.show();   		
			}
		});
	} 
}
