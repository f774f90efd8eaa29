/*
 * Plays one video file on a SurfaceView and counts down the remaining time in an optional
 * TextView. Surface creation calls playVideo, which builds and prepares a MediaPlayer for the path
 * given to setPath, and surface destruction releases it. Playback starts in startVideoPlayback
 * once both the prepared flag and the size flag are set, whichever callback comes last. A
 * one-second loop between run and mHandler refreshes the label while a player exists, and touches
 * toggle the label's visibility.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

public class MediaView extends SurfaceView implements MediaPlayer.OnBufferingUpdateListener, 
			MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
			SurfaceHolder.Callback, Runnable {
	
	/**
	 * Non-null only between surface creation and destruction. While it is null, the timer loop
	 * stops and seekTo does nothing.
	 */
	private MediaPlayer mMediaPlayer;
	private MediaPlayer.OnCompletionListener completionListener = null;
	private String mediaPath = null;
	private TextView timeView = null;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Both flags must be true before playback starts; doCleanUp resets them before each new
	 * player.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;

	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view. Each
	 * message re-posts run after 1000 ms, and run dispatches a message on every tick, so together
	 * they keep a one-second cycle going.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			postDelayed(MediaView.this, 1000);
		};
	};

	public MediaView(Context context) {
		super(context);
		init(context);
	}
	
	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public MediaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	
	public void setTimeTextView(TextView timeView) {
		this.timeView = timeView;
	}
	
	public void seekTo(int time) {
		if(mMediaPlayer != null){
			mMediaPlayer.seekTo(time);
		}
	}
	
	/**
	 * The path is read only when the surface is created, so call setPath and
	 * setOnCompletionListener before the surface appears.
	 */
	public void setPath(String path) {
		mediaPath = path;
	}
	
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}
	
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
	}
	
    public void surfaceCreated(SurfaceHolder surfaceholder) {
    	playVideo();
    }
    
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    	releaseMediaPlayer();
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("tnkad", "onTouchEvent " + event.getAction());
		
		// Only ACTION_DOWN toggles the label, and returning true consumes every touch. A label
		// that is not INVISIBLE, including GONE, becomes INVISIBLE.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
	    	if(timeView != null) {
	    		Log.d("tnkad", "onTouchEvent ## " + timeView.getVisibility());
	    		if(timeView.getVisibility() == View.INVISIBLE){
	    			timeView.setVisibility(View.VISIBLE);
	    		}else{
	    			timeView.setVisibility(View.INVISIBLE);
	    		}
	    	}
		}
    	return true;
    }
    
    private void playVideo() {
        doCleanUp();
       try
       {
             mMediaPlayer = new MediaPlayer();
             mMediaPlayer.setDataSource(mediaPath);
             mMediaPlayer.setDisplay(getHolder());
             // prepare() blocks until the player is ready. The listeners and the duration below
             // are applied only after it returns.
             mMediaPlayer.prepare();
             mMediaPlayer.setOnBufferingUpdateListener(MediaView.this);
             mMediaPlayer.setOnPreparedListener(MediaView.this);
             mMediaPlayer.setOnVideoSizeChangedListener(MediaView.this);
             mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
             mMediaPlayer.setLooping(false);
             mMediaPlayer.setScreenOnWhilePlaying(true);
             
             // The label first shows the total length; run later replaces it with the remaining
             // time.
             setTimeLength(mMediaPlayer.getDuration());
             
             if(completionListener != null){
            	 mMediaPlayer.setOnCompletionListener(completionListener);
             }
             
             // Starts the countdown one second later. An exception above skips this step.
             mHandler.postDelayed(MediaView.this, 1000);
       }
       catch(Exception e)
       {
           Log.e("tnkad", "1121_070_01 00 001 " + e.getMessage(), e);
       }
    }

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void setTimeLength(int timeMillis) {
		Log.d("tnkad", "setTimeLength ## " + timeMillis);
		
		if(timeView != null){
			if(timeMillis >= 0){
				// Shows whole seconds as m:ss: 125400 ms is 125 s, shown as 2:05. A negative value
				// leaves the label unchanged.
				int totalSeconds = timeMillis / 1000;
				int minute = totalSeconds / 60;
				int second = totalSeconds % 60;
				
				String sSecond = String.valueOf(second);
				
				if(sSecond.length() == 1) sSecond = "0" + sSecond;
				
				timeView.setText(String.valueOf(minute)+":"+sSecond);
			}
		}
	}
	
	private void doCleanUp() {
	    mVideoWidth = 0;
	    mVideoHeight = 0;
	    mIsVideoReadyToBePlayed = false;
	    mIsVideoSizeKnown = false;
	}
	
	private void startVideoPlayback() {
	    SurfaceHolder holder = getHolder();
	    // Fixes the surface buffer to the video's pixel size before start.
	    holder.setFixedSize(mVideoWidth, mVideoHeight);
	    mMediaPlayer.start();
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A zero width or height is logged and ignored, which leaves the size flag unset.
		if(width == 0 || height == 0){
			Log.e("tnkad", "1121_070_01 00 002 " + width + "," + height);
			return;
		}
		
	    mIsVideoSizeKnown = true;
	    mVideoWidth = width;
	    mVideoHeight = height;
	    if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
	        startVideoPlayback();
	    }
	}
	
	
	public void onBufferingUpdate(MediaPlayer player, int percent) {
	}

	public void onPrepared(MediaPlayer mediaplayer) {
	    mIsVideoReadyToBePlayed = true;
	    if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
	        startVideoPlayback();
	    }
	}

	public void run() {
		if(mMediaPlayer != null){
			try{
				// Remaining time is duration minus position: 30000 − 12500 = 17500 ms, shown as
				// 0:17.
				int remainTime = mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition();
				
				setTimeLength(remainTime);
				
				// dispatchMessage runs handleMessage directly on this thread, which schedules the
				// next run. An exception here ends the loop.
				mHandler.dispatchMessage(mHandler.obtainMessage());
			} catch(Exception e) {
				Log.e("tnkad", "1121_070_01 00 002 " + e.getMessage(), e);
				return;
			}
		}
	}
}
