/*
 * Downloads ad images over HTTP and keeps them as files, reusing a cached copy while it is fresh
 * enough or while the server answers not-modified. loadImage and loadFrame each name the file
 * after the URL's last path segment and pass it to readImage, which chooses between the cache and
 * the network. Images go to an internal cache folder that loadImage prunes of week-old files.
 * Frames go to an external pictures folder that is never pruned. All methods are static and keep
 * no state apart from the files.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InterstitialCache {

	public static Bitmap loadFrame(Context context, String url, long validTime) {
		String filename = getFilenameFromUrl(url);
		if(filename == null) {
			return null;
		}
		File cacheFile = getFrameCacheFile(context, filename);
		return readImage(cacheFile, url, validTime);
	}
	
	public static Bitmap loadImage(Context context, String url, long validTime) {
		String filename = getFilenameFromUrl(url);
		if(filename == null) {
			return null;
		}
		File cacheFile = getImageCacheFile(context, filename);
		Bitmap bmp = readImage(cacheFile, url, validTime);
		// Pruning runs after every image load and covers only the internal tnkad folder.
		purgeImageCacheFiles(context);
		return bmp;
	}
	
	private static Bitmap readImage(File cacheFile, String url, long validTime) {
		long fileLastModified = 0;
		if(cacheFile.exists()) {
			fileLastModified = cacheFile.lastModified();
		}
		
		Bitmap bmp = null;
		InputStream in = null;
		HttpURLConnection urlConn = null;
		try {
			// validTime is a millisecond timestamp. The network is used when it is 0 or when the
			// cached file is older than it, and a missing file counts as 0. Example: for a file
			// modified at 5000 and validTime 6000, a request is sent with If-Modified-Since 5000;
			// with validTime 4000, the file is decoded directly.
			if(validTime == 0 || fileLastModified < validTime) {
				URL _url = new URL(url);
				urlConn = (HttpURLConnection)_url.openConnection();
				urlConn.setConnectTimeout(10000);
				urlConn.setReadTimeout(20000);
				urlConn.setIfModifiedSince(fileLastModified);
				// Any status other than 200 or 304 returns null and leaves the cache untouched.
				int responseCode = urlConn.getResponseCode();
				if(responseCode == 200) { // modified
					in = urlConn.getInputStream();
					byte[] bytes = readBytes(in);
					// The bitmap is decoded from memory first, then the bytes rewrite the cache
					// file, which also renews its modified time.
					bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					writeBytes(bytes, cacheFile);
				} else if(responseCode == 304) { // not modified
					in = new FileInputStream(cacheFile);
					bmp = BitmapFactory.decodeStream(in);
				}
			} else { // use cache file
				in = new FileInputStream(cacheFile);
				bmp = BitmapFactory.decodeStream(in);
			}

		} catch(Exception e) {
			// Network, file and decode errors all end here and yield null.
			Logger.e("fad : error reading image " + e.toString());
		} finally {
			if(in != null) {
				try{in.close();}catch(IOException e){}
			}
			if(urlConn != null) {
				urlConn.disconnect();
			}
		}
		
		return bmp;
	}
	
	private static void writeBytes(byte[] bytes, File f) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			out.write(bytes);
		} catch(Exception e) {
			Logger.e("fad : error writing image to cache" + e.toString());
		} finally {
			if(out != null) {
				try{out.close();}catch(IOException e){}
			}
		}
	}
	
	/**
	 * Reads the stream to its end in 32 KB chunks, so the whole image is in memory before it is
	 * decoded and written.
	 */
	private static byte[] readBytes(InputStream in) throws IOException {
	    byte[] buffer = new byte[32768];
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    int len=0;
	    while((len = in.read(buffer)) != -1) {
	      bos.write(buffer, 0, len);
	    }
	    return bos.toByteArray();
	}
	
	private static void purgeImageCacheFiles(Context context) {
		// 604800000 ms equals 7 × 24 × 3600 × 1000.
		long currTime = System.currentTimeMillis();
		// files older than seven days are removed
		long calcTime = currTime - 604800000L;

		File cacheDir = new File(context.getCacheDir(), "tnkad");
		File[] files = cacheDir.listFiles();
		for(File f : files) {
			if(f.exists() && f.isFile() && f.lastModified() < calcTime) {
				f.delete();
			}
		}
	}
	
	/**
	 * Returns the text after the last slash, or the whole string when there is no slash: a/b/c.png
	 * gives c.png. Different URLs that end in the same name share one cache file.
	 */
	private static String getFilenameFromUrl(String url) {
		if(url == null || url.length() <= 0) return null;
		
		int pos = url.lastIndexOf("/");
		return url.substring((pos+1));
	}
	
	private static File getImageCacheFile(Context context, String filename) {
		File cacheDir = new File(context.getCacheDir(), "tnkad");
		if(cacheDir.exists() == false) cacheDir.mkdirs();
		
		return new File(cacheDir, filename);
	}
	
	private static File getFrameCacheFile(Context context, String filename) {
		File cacheDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"tnkad");
		if(cacheDir.exists() == false) cacheDir.mkdirs();
		
		return new File(cacheDir, filename);
	}
	
	
	
}
