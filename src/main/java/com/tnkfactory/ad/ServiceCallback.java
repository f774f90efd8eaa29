package com.tnkfactory.ad;

import android.content.Context;

/**
 * Receives the result of a {@link ServiceTask} call on the main thread.
 */
abstract class ServiceCallback {

	public abstract void onReturn(Context context, Object result);
}
