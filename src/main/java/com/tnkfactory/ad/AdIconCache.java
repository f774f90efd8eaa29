/*
 * Caches app icon bitmaps in a process-wide map keyed by app id, backed by PNG files named
 * tnk_<id>.png in the app's external Pictures directory. The id-only getter and setter use memory
 * alone, while the context variants also read or write the file. Map access is synchronized on the
 * map itself, and file work runs outside that lock.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class AdIconCache {
	
	private Map<Long, Bitmap> imageCache = new HashMap<Long, Bitmap>();
	
	private static AdIconCache singleInstance;
	
	public static AdIconCache getInstance() {
		if (singleInstance == null) {
			singleInstance = new AdIconCache();
		}
		return singleInstance;
	}
	
	public Bitmap getImage(long id) {
		synchronized (imageCache) {
			return imageCache.get(id);
		}
	}
	
	public void setImage(long id, Bitmap bm) {
		synchronized (imageCache) {
			imageCache.put(id, bm);
		}
	}
    
    public Bitmap getImage(Context context, long appId, long lastModified) {
        Bitmap bm = null;
        synchronized (imageCache) {
            bm = imageCache.get(appId);
        }
        
        if (bm == null) {
            File imageFile = getCacheFile(context, appId);
            // File.lastModified is 0 for a missing file, so with lastModified 1000 a missing file
            // is skipped, and a file older than the given time is treated as stale; when a memory
            // entry exists, the time is not checked at all.
            if (imageFile.lastModified() >= lastModified) {
                bm = BitmapFactory.decodeFile(imageFile.getPath());
                if (bm != null) {
                    setImage(appId, bm);
                }
            }
        }
        return bm;
    }

    public void setImage(Context context, long appId, Bitmap bm) {
        // Memory is updated before the write, so a failed write still leaves the icon cached for
        // this process; write errors are dropped silently.
        synchronized (imageCache) {
            imageCache.put(appId, bm);
        }
        
        File imageFile = getCacheFile(context, appId);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 100 does not change the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
        } finally {
            if (os != null) {
                try { os.close(); } catch (IOException ioe) { }
            }
        }
    }
    
    private File getCacheFile(Context context, long appId) {
        String fileName = "tnk_" + appId + ".png";
        return new File(getCacheDir(context), fileName);
    }

    private File getCacheDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

}
