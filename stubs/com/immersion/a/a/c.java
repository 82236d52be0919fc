// Stand-in for the haptic SDK's client class, which can't be had here: only the members that
// app.haptic's tasks call, doing that work on an android.os.Handler and a stand-in endpoint.
package com.immersion.a.a;

import android.os.Handler;

import com.immersion.content.EndpointWarp;

import java.util.HashSet;
import java.util.Set;

public class c {
	private volatile boolean running;
	private final Object pendingLock = new Object();
	/** The playback tasks posted to the handler and not yet run. */
	public final Set<Runnable> pending = new HashSet<Runnable>();
	public final EndpointWarp endpoint = new EndpointWarp();
	private final Object timingLock = new Object();
	/** Where playback stands and how long it lasts; the dispatched values are copied from them. */
	public long position, duration, dispatchedPosition, dispatchedDuration, dispatchedAt;
	private final Handler handler;
	private final Runnable next;

	/** next is the client's next step, posted after each playback task. */
	public c(Handler handler, Runnable next) {
		this.handler = handler;
		this.next = next;
	}

	/** Starts the client and opens its device. */
	public static void c(c client) {
		client.endpoint.open();
		client.running = true;
	}

	/** Flushes the client: the pending tasks are dropped from the set and from the handler. */
	public static void k(c client) {
		synchronized (client.pendingLock) {
			for (Runnable task : client.pending) {
				client.handler.removeCallbacks(task);
			}
			client.pending.clear();
		}
	}

	public static boolean l(c client) {
		return client.running;
	}

	public static Object m(c client) {
		return client.pendingLock;
	}

	public static Set<Runnable> n(c client) {
		return client.pending;
	}

	public static EndpointWarp o(c client) {
		return client.endpoint;
	}

	public static EndpointWarp p(c client) {
		return client.endpoint;
	}

	public static Object q(c client) {
		return client.timingLock;
	}

	public static long g(c client) {
		return client.position;
	}

	public static long r(c client) {
		return client.duration;
	}

	public static void e(c client, long position) {
		client.dispatchedPosition = position;
	}

	public static void f(c client, long duration) {
		client.dispatchedDuration = duration;
	}

	public static void a(c client, long uptime) {
		client.dispatchedAt = uptime;
	}

	public static Handler b(c client) {
		return client.handler;
	}

	public static Runnable s(c client) {
		return client.next;
	}
}
