/*
 * Turns GCM pushes into a toast and a status-bar notification, while registration, unregistration
 * and error callbacks only log. onMessage looks up the package of the task in front and drops the
 * push when this app is in front and GCMPushDialogActivity.sInstance is null. Otherwise it stores
 * the "message" extra in strGcmMsg and calls GET_GCM. GET_GCM shows a toast only when the screen
 * is on and neither the home launcher nor this app is in front, then posts a notification in every
 * case. strGcmMsg is shared state read by setNotification and the toast handler, so it must be
 * assigned before GET_GCM runs.
 */
package com.dorrotro.HHBREADJP;

import java.util.List;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Compared with the front package to tell whether this app is showing, and used to get the
	 * launch intent for the notification.
	 */
	String fashioncityPkgName = "com.dorrotro.HHBREADJP";
	String strGcmMsg;
	
	     public GCMIntentService() {
	          // The base class receives HHBread.PROJECT_ID as the GCM sender id.
	          super(HHBread.PROJECT_ID);
	     }
	     @Override
	     protected void onRegistered(Context context, String registrationId) {
	          Log.i("HHBREAD", "push test:" + registrationId);
	     }
	     @Override
	     protected void onUnregistered(Context context, String registrationId) {
	          Log.i("HHBREAD", "push test ID:" + registrationId);
	     }
	     @Override
	     protected void onMessage(Context context, Intent intent) {
	         String topPkgName = "";
	    	 
	    	//포그라운드 상태 감지 로직
	    	ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
	        // getRunningTasks(1) returns at most the task in front, and get(0) below relies on
	        // that list holding an entry.
	        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
	        topPkgName = taskInfo.get(0).topActivity.getPackageName();
	    	 
	    	Log.i("HHBREAD", "push test on message-----------------------------------------------");
	    	Log.i("HHBREAD", "push test  top pkg" + topPkgName + ",FCpkgName" + fashioncityPkgName);

	    	// For example, with the launcher in front the test fails and the push is shown; with
	    	// this app in front and sInstance null, it is only logged.
	    	if(fashioncityPkgName.equals(topPkgName) && GCMPushDialogActivity.sInstance == null) 
	    	{
	    		 Log.i("HHBREAD", "push test Fashioncity_APP RUN: TRUE");
	    	}
	    	else {
	    		Log.i("HHBREAD", "push test Fashioncity_APP RUN: FALSE");

		    	if(strGcmMsg!=null)
		    		strGcmMsg = null;
		    	
		    	// This is set before GET_GCM because both the notification and the handler's toast
		    	// read the field, not a parameter.
		    	strGcmMsg = intent.getExtras().getString("message");
		        Log.i("HHBREAD", "push test message :" + strGcmMsg);
		    	GET_GCM(context,intent);
	    	}	     
	     }
	     
	     public void GET_GCM(Context context, Intent intent) {
	    	 String launcherName = findLauncherPackageName();
	    	
	    	 String topPkgName = "";
	    	 //포그라운드 상태 감지 로직
		    	ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
		        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		        topPkgName = taskInfo.get(0).topActivity.getPackageName();
	    	    
		    //화면 ON/OFF 감지 로직    
	    	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE); 
	         
	        // With the screen off, the toast is skipped but the notification below is still
	        // posted; the same holds while the launcher or this app is in front.
	        if(pm.isScreenOn() && !launcherName.equals(topPkgName) && !fashioncityPkgName.equals(topPkgName))
	        {
	        	Log.i("HHBREAD", "push test  FALSE");
		    	showToast();	         	
	        }
	        
	    	setNotification();		    	
	     }  

	     private void setNotification() {
	    	    NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    	    // The push text also serves as the ticker text, timestamped with the current time.
	    	    Notification notification = new Notification(R.drawable.icon_new, strGcmMsg, System.currentTimeMillis());
	    	    //해당 Notification Item에서 Default Click이벤트가 되면 현재 Notification Remove되는 코드 
	    	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    	    //가동 진동주기 설정하는 코드   
	    	    notification.vibrate = new long []{0,200};
	    	    PackageManager pm = this.getBaseContext().getPackageManager();
	    	    // Tapping the notification starts this package's launcher activity through the
	    	    // PendingIntent below.
	    	    Intent notificationIntent = pm.getLaunchIntentForPackage(fashioncityPkgName);

	    	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);  

	    	    //해당 String Resource를 사용하는 경우  
	    	    String notiTitle = getResources().getString(R.string.app_name);

	    	    notification.setLatestEventInfo(this, notiTitle, strGcmMsg, pendingIntent);
	    	    
	    	    notification.number = 0;
	    	    // Each push takes the current NOTIFY_ID_LAST and then increments it, so successive
	    	    // pushes appear as separate entries instead of replacing one another.
	    	    manager.notify(HHBread.NOTIFY_ID_LAST, notification);
	    	    HHBread.NOTIFY_ID_LAST++;
	     }
	     
	     	     
	     /**
	      * The Handler binds to the looper of the thread that builds the service, which for a
	      * service is the main thread, so handleMessage can show a Toast.
	      */
	     private Handler handler = new Handler() {
	     	@Override
	     	public void handleMessage(Message msg) {

	     		Context mContext = getApplicationContext();
	     		Toast toast = Toast.makeText(mContext, strGcmMsg, Toast.LENGTH_LONG);
	     		toast.show();
	     		
	     		Log.i("HHBREAD", "push test message toast :" + strGcmMsg);
	     	}
	     };
	     
	     private void showToast() {
	     	Thread thread = new Thread(new Runnable() {
	     		@Override
	     		public void run() {
	     			// The worker thread only queues an empty message, and the toast itself is made
	     			// in handleMessage on the handler's thread.
	     			handler.sendEmptyMessage(0);
	     		}
	     	});
	     	thread.start();
	     }	           

	     private void showDialog(Context context, Intent intent) {
	          Bundle extras = intent.getExtras();
	          Context baseContext = getBaseContext();
	          Intent pushDialog = new Intent(baseContext, GCMPushDialogActivity.class);
	          pushDialog.putExtras(extras);
	          pushDialog.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
	                          | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	          pushDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	          baseContext.startActivity(pushDialog);
	     }

	     @Override
	     protected void onError(Context context, String errorId) {
	          Log.i("HHBREAD", "push test error :" + errorId);
	     }
	    
	     // Find Launcher
	     private String findLauncherPackageName()
	     {
	        Intent localIntent = new Intent("android.intent.action.MAIN");
	        localIntent.addCategory("android.intent.category.HOME");
	        // This resolves the default HOME activity, and GET_GCM compares its package with the
	        // front package to detect the home screen.
	        ResolveInfo localResolveInfo = getPackageManager().resolveActivity(localIntent, 0);
	        Log.e("ANDRO_ASYNC", String.format("findLauncherPackageName()%s", new Object[] { localResolveInfo.activityInfo.packageName }));
	        return localResolveInfo.activityInfo.packageName;   
	     }
	}
