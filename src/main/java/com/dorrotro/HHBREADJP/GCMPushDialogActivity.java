/*
 * Shows a dialog that cannot be cancelled and holds the "message" intent extra, waking the screen
 * and turning off the lock screen while it is up. onCreate takes a wake lock and a keyguard lock,
 * adds window flags unless "screen_off" is true, and then builds the dialog. Each of its two
 * buttons finishes the activity. onPause, onStop and onDestroy each release the wake lock at most
 * once, since each sets it to null.
 */
package com.dorrotro.HHBREADJP;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class GCMPushDialogActivity extends Activity {
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null when no instance of this activity
	 * exists.
	 */
	public static GCMPushDialogActivity  sInstance = null;
	private PowerManager.WakeLock wakeLock;
	private KeyguardLock keyguardLock;
	/**
	 * Stays empty when the intent has no extras, and becomes null when there are extras but no
	 * "message".
	 */
	String message = "";
	  
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		sInstance = this;
		
	    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	    keyguardLock =  keyguardManager.newKeyguardLock("MyKeyguardLock");
	    keyguardLock.disableKeyguard();

	    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and ON_AFTER_RELEASE
	    // keeps it lit briefly after release.
	    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
	    wakeLock.acquire();
	    
	    boolean isScreenOff  = getIntent().getBooleanExtra("screen_off", false);
	    
	    // When "screen_off" is true these flags are skipped, and the dialog relies only on the
	    // wake lock and the disabled keyguard.
	    if (!isScreenOff) 
	    {
		    getWindow().addFlags(
		    		  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
		    		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					);

	    	Log.i("HHBREADJP", "push test Dialog SCREEN ON");
	    }
	    else {
	    	Log.i("HHBREADJP", "push test Dialog SCREEN OFF");
	    }
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	message = extras.getString("message");
	    }

	    
	    try
	    {    
	    	 AlertDialog dlg = new AlertDialog.Builder(this).create();
		     dlg.setTitle(getString(R.string.app_name)); 
		     // The back key and outside touches do nothing, so only the two buttons close the
		     // dialog.
		     dlg.setCancelable(false);
		     dlg.setMessage(message);
		     dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Go", new DialogInterface.OnClickListener() 
		     {
		          public void onClick(DialogInterface dialog, int which) 
		          {      	
		        	  Log.i("HHBREADJP", "push test Dialog ACTIVITY click GO");
		        	
		        	  // Gets this package's own launch intent, so "Go" opens its main entry
		        	  // activity.
		        	  Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( "com.dorrotro.HHBREADJP" );
		        	  startActivity( i );
		        	  
		        	  dialog.cancel();
					  finish();
		        	  
		          }
		     });
		     dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "See Later", new DialogInterface.OnClickListener() 
		     {
		          public void onClick(DialogInterface dialog, int which) 
		          {
		        	  Log.i("HHBREADJP", "push test Dialog ACTIVITY click Later");
		        	  
		        	  // Sends the whole task behind other tasks; passing true allows this even
		        	  // when this activity is not the task's root.
		        	  moveTaskToBack(true);
		        	  
	        		  dialog.cancel();
					  finish();
		          }
		     });  
		     
		     dlg.setIcon(R.drawable.icon_new);
		     dlg.show();
			    
			    
	    }
	    catch( Exception e)
	    {
	    	
	    }
	    
	    

	   
	}

	@Override		
	protected void onPause() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
			
			Log.i("HHBREADJP", "push test Dialog wakeLock release");
    	 }		
		
		super.onPause();
	}
	
	@Override		
	protected void onStop() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
			
			Log.i("HHBREADJP", "push test Dialog wakeLock release");
    	 }	
		
		
		super.onStop();
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		
		// The lock screen turned off in onCreate comes back when the dialog ends.
		keyguardLock.reenableKeyguard();
		
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
			
			Log.i("HHBREADJP", "push test Dialog wakeLock release");
    	 }	
		
		
		sInstance = null;
 		
		
	}
	
	
}
