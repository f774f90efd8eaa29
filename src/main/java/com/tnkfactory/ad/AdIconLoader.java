package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads app icons into the list's image views on a worker thread: from AdIconCache (memory, then
 * file) and else from the ad server. While paused, requests wait.
 */
class AdIconLoader implements Runnable {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The icon each view waits for: app id and update time. */
	private final Map<ImageView, long[]> requests = new LinkedHashMap<ImageView, long[]>();

	/** The app each view shows now; a late icon for a view bound since to another app is dropped. */
	private final Map<ImageView, Long> bound = new WeakHashMap<ImageView, Long>();

	private boolean paused = true;
	private boolean stopped = false;
	private Thread worker = null;

	public AdIconLoader(Context context) {
		this.context = context;
	}

	public void loadPhoto(ImageView view, long appId, long updateTime) {
		bound.put(view, appId);
		Bitmap bm = AdIconCache.getInstance().getImage(appId);
		synchronized (requests) {
			if (bm != null) {
				requests.remove(view);
				view.setImageBitmap(bm);
				return;
			}
			view.setImageDrawable(null);
			requests.put(view, new long[] { appId, updateTime });
			requests.notifyAll();
		}
	}

	public void resume() {
		synchronized (requests) {
			paused = false;
			if (worker == null && !stopped) {
				worker = new Thread(this, "tnkad-icons");
				worker.setDaemon(true);
				worker.start();
			}
			requests.notifyAll();
		}
	}

	public void pause() {
		synchronized (requests) {
			paused = true;
		}
	}

	public void stop() {
		synchronized (requests) {
			stopped = true;
			requests.clear();
			requests.notifyAll();
		}
	}

	public void run() {
		while (true) {
			long[] request;
			synchronized (requests) {
				while (!stopped && (paused || requests.isEmpty())) {
					try {
						requests.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (stopped) {
					return;
				}
				request = requests.values().iterator().next();
			}
			final long appId = request[0];
			Bitmap bm = AdIconCache.getInstance().getImage(context, appId, request[1]);
			if (bm == null) {
				try {
					byte[] bytes = TnkCore.getInstance(context).serviceTask().getLogoImage(appId);
					bm = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} catch (PacketException e) {
					Logger.e("icon load error : " + e.toString());
				}
				if (bm != null) {
					AdIconCache.getInstance().setImage(context, appId, bm);
				}
			}
			final Bitmap icon = bm;
			synchronized (requests) {
				// Views waiting for this app get the icon, if it could be had.
				final Map<ImageView, Bitmap> done = new LinkedHashMap<ImageView, Bitmap>();
				for (Iterator<Map.Entry<ImageView, long[]>> it = requests.entrySet().iterator(); it.hasNext();) {
					Map.Entry<ImageView, long[]> e = it.next();
					if (e.getValue()[0] == appId) {
						done.put(e.getKey(), icon);
						it.remove();
					}
				}
				handler.post(new Runnable() {
					public void run() {
						for (Map.Entry<ImageView, Bitmap> e : done.entrySet()) {
							if (e.getValue() != null && Long.valueOf(appId).equals(bound.get(e.getKey()))) {
								e.getKey().setImageBitmap(e.getValue());
							}
						}
					}
				});
			}
		}
	}
}
