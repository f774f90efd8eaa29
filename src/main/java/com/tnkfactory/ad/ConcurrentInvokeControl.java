package com.tnkfactory.ad;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps one call of each service method in flight: a second call made while the first runs is
 * dropped.
 */
class ConcurrentInvokeControl {

	private final Set<String> running = new HashSet<String>();

	/**
	 * True when the same method of the same service is already running.
	 */
	public synchronized boolean checkInvoke(String targetId, String method) {
		return running.contains(targetId + "." + method);
	}

	public synchronized void markInvoke(String targetId, String method) {
		running.add(targetId + "." + method);
	}

	public synchronized void clearInvoke(String targetId, String method) {
		running.remove(targetId + "." + method);
	}
}
