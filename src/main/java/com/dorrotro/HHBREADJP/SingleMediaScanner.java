package com.dorrotro.HHBREADJP;

import android.media.MediaScannerConnection;
import android.util.Log;

/**
 * Has the media store scan one file, so that a picture the game saved shows in the gallery.
 */
public class SingleMediaScanner {

	/**
	 * Starts the scan of pathName with the application context and returns at once; false when
	 * there is no context yet.
	 */
	public boolean scanFile(String pathName)
	{
		if (HHBread.mContext == null)
			return false;
		MediaScannerConnection.scanFile(HHBread.mContext, new String[] { pathName }, null, null);
		Log.d("SingleMediaScanner", "scan " + pathName);
		return true;
	}
}
