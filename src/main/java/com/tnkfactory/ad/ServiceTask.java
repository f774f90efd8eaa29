package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.tnkfactory.framework.vo.ValueObject;

import java.io.InputStream;
import java.net.URL;

/**
 * The calls to the ad server. Each runs on its own thread; its result goes to the callback on
 * the main thread, and a failure shows the error alert instead.
 */
class ServiceTask {

	private final SessionInfo sessionInfo;
	private final PacketService packetService;

	ServiceTask(SessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
		this.packetService = new PacketService(sessionInfo, new ConcurrentInvokeControl());
	}

	private abstract static class Job {
		abstract Object run() throws Exception;
	}

	private void execute(final Context context, final ServiceCallback callback, final Job job) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					final Object result = job.run();
					handler.post(new Runnable() {
						public void run() {
							callback.onReturn(context, result);
						}
					});
				} catch (final Exception e) {
					Logger.e("service error : " + e.toString());
					handler.post(new Runnable() {
						public void run() {
							Utils.showAlert(context, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private void invoke(Context context, final String service, final String method, final Object[] args, ServiceCallback callback) {
		execute(context, callback, new Job() {
			Object run() {
				return packetService.invoke(service, method, args);
			}
		});
	}

	/**
	 * The offers for this device: a list of rows with a header_msg field.
	 */
	public void getOfferList(Context context, ServiceCallback callback) {
		invoke(context, Constants.SERVICE_PUBLISHER, Constants.METHOD_GET_OFFER_LIST, new Object[] { sessionInfo.getSessionVO() }, callback);
	}

	/**
	 * The details of one offer. Asked with needIcon, the answer carries the icon, which goes to
	 * AdIconCache.
	 */
	public void getActionInfo(final Context context, final long appId, final boolean needIcon, ServiceCallback callback) {
		execute(context, callback, new Job() {
			Object run() {
				ValueObject vo = (ValueObject) packetService.invoke(Constants.SERVICE_ADVERTISER, Constants.METHOD_GET_ACTION_INFO, new Object[] { appId, needIcon });
				Object icon = vo == null ? null : vo.get(Constants.Columns.APP_IMAGE);
				if (icon instanceof byte[]) {
					byte[] bytes = (byte[]) icon;
					Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (bm != null) {
						AdIconCache.getInstance().setImage(context, appId, bm);
					}
				}
				return vo;
			}
		});
	}

	/**
	 * Asks the server to pay for an installed app; the answer has ret_cd and the paid points.
	 */
	public void payForInstall(Context context, long appId, ServiceCallback callback) {
		invoke(context, Constants.SERVICE_TRANSACTION, Constants.METHOD_REQ_PAY_FOR_INSTALL, new Object[] { appId }, callback);
	}

	/**
	 * Tells the server that the user takes up an offer; the answer has ret_cd.
	 */
	public void requestAction(Context context, long appId, ServiceCallback callback) {
		invoke(context, Constants.SERVICE_TRANSACTION, Constants.METHOD_REQ_ACTION, new Object[] { appId }, callback);
	}

	/**
	 * Loads an offer's screenshot from its address; the callback gets the Bitmap.
	 */
	public void getScreenImage(Context context, long appId, final String url, ServiceCallback callback) {
		execute(context, callback, new Job() {
			Object run() throws Exception {
				InputStream in = new URL(url).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
		});
	}

	/**
	 * The icon of an app as image bytes, or null. It runs on the calling thread.
	 */
	public byte[] getLogoImage(long appId) {
		Object image = packetService.invoke(Constants.SERVICE_ADVERTISER, Constants.METHOD_GET_LOGO_IMAGE, new Object[] { appId });
		// an ended offer is answered with a ret_cd record
		return image instanceof byte[] ? (byte[]) image : null;
	}
}
