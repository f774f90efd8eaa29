/*
 * Runs the Facebook social login and friend-list flow for native game code and reports each result
 * through native callbacks. CPP_facebookLogIn opens a session. Once it is open,
 * FB_SocialGetLocalUser sends the player's name, ID and picture URL to native code and then starts
 * FB_SocialGetFrienList, which sorts friends into game and general lists and ends with
 * JNI_KakaoGetFrienListComplete. The activity sits in a static field set by the private
 * constructor, so sharedKakaoJniMgr must run before any static helper. Dialogs and message sending
 * are posted to the UI thread.
 */
package com.dorrotro.HHBREADJP;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.dorrotro.HHBREADJP.kakao.common.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoJniMgr {
	
	private static KakaoJniMgr _mySingleton;
	/**
	 * Static so the static helpers can reach it; assigned only when the singleton is first built.
	 */
	private static HHBread _HHBreadActivity;
	static String _logTag = "---jdoe---KakaoJniMgr---";
	
	/**
	 * Creates the instance on first call, which also captures HHBread.activity; later calls return
	 * the same object.
	 */
	public static KakaoJniMgr sharedKakaoJniMgr()
    {
        if (_mySingleton == null) 
        	_mySingleton = new KakaoJniMgr();
        
        return _mySingleton;
    }
	
	private KakaoJniMgr( )
    {
		Log.d(_logTag, " ----KakaoJniMgr---- ");
		_HHBreadActivity = HHBread.activity;
    }
    
    public native static void JNI_KakaosendMessageComplete(final String userId, final int type, final String ResultMessage);
	/**
	 * Forwards both tokens to native code unchanged, on the caller's thread.
	 */
	public void kakaoAccessTokenSet(final String KakaotalkAT, final String KakaoMessageAT)
	{
		JNI_KakaoAccessTokenComplete(KakaotalkAT, KakaoMessageAT);	
	}
	
	public native static void JNI_KakaoAccessTokenComplete(final String accessToken, final String refreshToken );
	public native static void JNI_KakaoAddGeneralFriendList(final String Nickname,final String UserId,final String ProfileImage,final String Registered);
	public native static void JNI_KakaoAddGameFriendList(final String Nickname,final String UserId,final String ProfileImage,final String Registered);
	public native static void JNI_KakaoGetFrienListComplete( );
	public native static void JNI_KakaoLogInSuccess( );
	public native static void JNI_KakaoGetLocalUserComplete(final String myNickName, final String socialId, final String profileImage);
	public native static void JNI_KakaoLogoutComplete( );
	public native static void JNI_KakaoUnregisterComplete( );
	
	

    
    // Reuses the active Facebook session, or builds a new one when none is usable
    private static Session createSession() {
        Session activeSession = Session.getActiveSession();
        if( ( null == activeSession || activeSession.getState().isClosed() ) )
        {
        	// The new session is built but not opened; it is registered as the active one so later
        	// getActiveSession calls find it.
        	activeSession = new Session.Builder(KakaoJniMgr._HHBreadActivity).setApplicationId("YOUR_FACEBOOK_APP_ID").build();
        	Session.setActiveSession(activeSession);
        }
        
        return activeSession;
    }
    
    /**
     * Returns true whenever createSession yields a session object; it neither checks that the
     * session is open nor starts a login.
     */
    public static boolean CPP_SocialLogInChk() {
    	Log.d(_logTag, " ----CPP_SocialLogIn---session");
        Session session = createSession();
	    
	    if( null == session )
	    {
	    	Log.d(_logTag, " ----CPP_SocialLogIn---session == null- ");
	    	return false;
	    } 
	    else
	    {    
	    	Log.d(_logTag, " ----CPP_SocialLogIn---세션 오픈.성공.- ");
	    	return true;
	    }
	}
    
	/**
	 * The active session needs these results to finish a login that went through another activity;
	 * with no active session the result is dropped.
	 */
	public void HHB_KakaoOnActivityResult(int requestCode, int resultCode, Intent data)
	{
	
	   if (null != Session.getActiveSession()) {
	       Session.getActiveSession().onActivityResult(KakaoJniMgr._HHBreadActivity, requestCode,
	               resultCode, data);
	   }		
	}
    
	
	/**
	 * Same steps and same result as CPP_SocialLogInChk.
	 */
	public static boolean CPP_KakaoLogInChk() {
		Log.d(_logTag, " ----CPP_SocialLogIn---session");
	    Session session = createSession();
	    
	    if( null == session )
	    {
	    	Log.d(_logTag, " ----CPP_SocialLogIn---session == null- ");
	    	return false;
	    } 
	    else
	    {    
	    	Log.d(_logTag, " ----CPP_SocialLogIn---세션 오픈.성공.- ");
	    	return true;
	    }
	}
	
	public static void CPP_facebookLogIn() {
		Log.d("cocos2d-x debug", "gotoFaceBookLogin:");
		Log.d("cocos2d-x debug", "gotoFaceBookLogin:");
		Log.d("cocos2d-x debug", "gotoFaceBookLogin:");
		Log.d("cocos2d-x debug", "gotoFaceBookLogin:");
		Log.d("cocos2d-x debug", "gotoFaceBookLogin:");

		
		
		// Login UI is allowed; the callback runs on session state changes, and only an opened
		// session goes on to fetch the local user.
		Session.openActiveSession(KakaoJniMgr._HHBreadActivity, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
            	Log.d("session", "session1 = "+session.getState());
            	if (session.isOpened()) {
            		Log.d("", " ----CPP_SocialLogIn---세션 오픈.성공.- ");
            		FB_SocialGetLocalUser();    		            		
            	}
            	else 
            	{ 
            		Log.d("", " ----CPP_SocialLogIn---세션 오픈. 실패.- ");
            	}
			}
		});
	}

    /**
     * With no active session a new, unopened Session is created, so the isOpened check fails and
     * no request is sent.
     */
    private static void FB_SocialGetLocalUser()
    {
    	Log.d("FB_SocialGetLocalUser", " ----FB_SocialGetLocalUser---- ");
    	Session session = Session.getActiveSession();

        if (session == null) {
            session = new Session(KakaoJniMgr._HHBreadActivity);
        }
        if (session != null && session.isOpened()) {
            Request request = Request.newMeRequest(session,
                    new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                             
                            // When user is null, neither the native callback nor the friend-list
                            // fetch happens, so native code hears nothing back.
                            if (user != null) 
                            {
                            	String nickName = user.getName();
                            	String  idValue= user.getId();
                            	// The picture URL is built from the user ID with a fixed 128 by
                            	// 128 size; friend entries use the same pattern.
                            	String profileImage = "http://graph.facebook.com/" + user.getId() + "/picture?" + "width=" + 128 + "&height=" + 128;
                            	Log.d("FB_SocialGetLocalUser", " ----CPP_SocialGetLocalUser---- ["+nickName+"]["+idValue+"]["+profileImage+"]");
                            	JNI_KakaoGetLocalUserComplete(nickName, idValue, profileImage);
                            	// Started only after the local user has been sent, so native code
                            	// always receives the player before the friends.
                            	KakaoJniMgr.FB_SocialGetFrienList();
                            }
                        }
                    });
            request.executeAsync();    		        	
        }        
    }
    
    
    public static void FB_SocialGetFrienList()
    {
    	Log.d("FB_SocialGetFrienList", " ----FB_SocialGetFrienList---- ");

    	Request request;
        Session session = Session.getActiveSession();

        if (session == null) { session = new Session(KakaoJniMgr._HHBreadActivity); }
        
        if (session != null && session.isOpened()) 
        {
        	request = Request.newMyFriendsRequest(Session.getActiveSession(),
                    new Request.GraphUserListCallback() {
                @Override
                public void onCompleted(List<GraphUser> users, 
                        Response response) {
                	try{
	                	GraphObject graphObject = response.getGraphObject();
	                   
	                	// On a response error the parsing is skipped, but the completion call
	                	// below still runs, so native code gets an empty list rather than no
	                	// answer.
	                	if (response.getError() == null)
	                	{
	                		{
	                			JSONObject responseObj = graphObject.getInnerJSONObject();
	                			Log.d("GetFrienList", "GetFrienList = "+responseObj);
	                			   
	                			JSONArray friends = responseObj.getJSONArray("data");
	                			
	                			for(int i=0; i<friends.length(); i++)
	                			{
	                				JSONObject friend = friends.getJSONObject(i);
	                				Log.d("FB_SocialGetFrienList", " ----FB_SocialGetFrienList-object---["+friend+"]["+friend.length());
	                				String idValue = friend.getString("id");
	                				String nickName = friend.getString("name");
	                				String profileImage = "http://graph.facebook.com/" + idValue + "/picture?" + "width=" + 128 + "&height=" + 128;
	                				
	                				// Only entries with three fields carry the "installed" flag
	                				boolean friendInstalled = false;
	                				if( friend.length() == 3)
	                					friendInstalled = friend.getBoolean("installed");
	                				if (true == friendInstalled){ 
	                					// Registered is passed as "false" for every friend; only
	                					// which list is called tells game friends from the others.
	                					JNI_KakaoAddGameFriendList(nickName, idValue, profileImage, "false");
	                				} else {
	                					JNI_KakaoAddGeneralFriendList(nickName, idValue, profileImage, "false");
	                				}
	                			}
	                		}
	                	}
                	} catch (JSONException e) {
                		// A malformed entry ends the loop there; friends added before it stay
                		// added, and completion is still sent.
                		e.printStackTrace();
                	}	                	

                	Log.d("FB_SocialGetFrienList", " ----CPP_SocialGetFrienList- 끝.--- ");
                	
                	// Runs at the end of every callback, after an error or a JSON failure too, so
                	// native code can end its wait.
                	JNI_KakaoGetFrienListComplete();
            
                }
            });
        	
        	// Fields must be set before executeAsync; requesting installed is what lets the loop
        	// tell game friends from the others.
        	Bundle params = request.getParameters();
        	params.putString("fields", "name,installed");
        	request.setParameters(params);
            request.executeAsync();
        }
    }
    
    public static void CPP_KakaoLogOutAlert()
    {
        _HHBreadActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	return;
            }
        });  
    }

    /**
     * Shows a notice dialog on the UI thread; its only button cancels it, and no unregister call
     * is made from here.
     */
    public static void CPP_KakaoUnregisterAlert()
    {
        _HHBreadActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Log.d(_logTag, "----CPP_KakaoUnregister()---");                
	            AlertDialog.Builder builder = new AlertDialog.Builder(
					KakaoJniMgr._HHBreadActivity);
	            builder.setTitle("提醒");
	            builder.setMessage("退出30天後遊戲資訊會自行刪除");
	            builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
	
	            builder.show();
            }
        });  
    }

  	public static void CPP_KakaoLogIn() 
 	{

 	}

 	public static void CPP_KakaoLogOut() 
    {
    		
        _HHBreadActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	return;
            }
        });  	
    }


    public static void CPP_KakaoUnregister() 
    {
        _HHBreadActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {

            }
        });  
    }
    

	private static void CPP_KakaoGetLocalUser()
    {
    	_HHBreadActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {

            }
        });    	
    }
    
    public static void CPP_KakaoGetFrienList()
    {
    	_HHBreadActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {

            }
        });      	
    }
    
    
    /**
     * Posted to the UI thread because WebDialog is a view; friendID and memo are final so the
     * completion listener can use them later.
     */
    public static void CPP_facebookSendMessage(final String friendID, final String message, final int memo)
    {
        _HHBreadActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
              Bundle params = new Bundle();
              params.putString("to", friendID);
              params.putString("message", message);
              params.putString("frictionless", "1");
              

			  new WebDialog.RequestsDialogBuilder(_HHBreadActivity,
			          Session.getActiveSession(),
			          params)
			      .setOnCompleteListener(new WebDialog.OnCompleteListener() {
			
			          public void onComplete(Bundle values,
			              FacebookException error) {
			            	// Cancellation and other errors show different alerts and leave native
			            	// code unnotified; only a success carrying a request ID calls
			            	// JNI_KakaosendMessageComplete, with memo as type and "1" as the
			            	// result.
			            	if(error != null){
			            		if (error instanceof FacebookOperationCanceledException) {
			            			MessageUtil.alert(KakaoJniMgr._HHBreadActivity, "提醒", "訊息傳送取消");
			            		}
			            		else
			            			MessageUtil.alert(KakaoJniMgr._HHBreadActivity, "提醒", "訊息傳送失敗");
			            	}
			            	else {
			            		// A completion with no error and no request ID is treated as a
			            		// failure.
			            		final String requestId = values.getString("request");
			                
			            		if (requestId != null) {
			            			MessageUtil.alert(KakaoJniMgr._HHBreadActivity, "提醒", "訊息傳送成功!");
			            			JNI_KakaosendMessageComplete(friendID, memo, "1");
			            		} else {
			            			MessageUtil.alert(KakaoJniMgr._HHBreadActivity, "提醒", "訊息傳送失敗");
			            		}
			            	}
			            	
			          }
			       })
			      .build()
			      .show();
            }               
        });  
    }
    	
    public static void CPP_KakaoSendMessage(final String UserID, final String message, final int memo)
    {
        _HHBreadActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	    		Map<String, String> android = new HashMap<String, String>();
	            android.put("os", "android");
	            android.put("executeurl", "");
	            list.add(android);
	    		Map<String, String> ios = new HashMap<String, String>();
	            ios.put("os", "ios");
	            ios.put("executeurl", "");
	            list.add(ios);
            }               
        });  
    }

    /**
     * Shows a fixed informational alert on the UI thread.
     */
    public static void CPP_KakaoSendMessageInfoAlert()
    {
        _HHBreadActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {

              MessageUtil.alert(KakaoJniMgr._HHBreadActivity, "提醒", "FaceBookのメッセージは1分おきに送れます。");	    
            }
        });     	
    }


}
