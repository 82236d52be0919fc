/*
 * Runnable that returns at once unless c.l(client) holds. Otherwise it removes itself from
 * c.n(client) while holding the c.m(client) lock, and it finishes by posting c.s(client) to
 * c.b(client).
 */
package app.haptic;

import android.os.SystemClock;

import com.immersion.a.a.c;

public class PlaybackTask implements Runnable {

	private final byte[] payload;
	public final c client;
	private final long delay;
	private final int offset;
	private final long timestamp;
	private final long limit;

	public PlaybackTask(final c client, final long timestamp, final long limit,
			final byte[] payload, final int offset, final long delay) {
		this.client=client;
		this.payload = payload;
		this.timestamp = timestamp;
		this.limit = limit;
		this.offset = offset;
		this.delay = delay;
	}

	@Override
	public void run() {
		if (!c.l(client)) {
			return;
		}
		synchronized (c.m(client)) {
			c.n(client).remove(this);
		}
		// Only once timestamp reaches limit: dispatch runs if c.o(client).b() holds, then c.e, c.f
		// and c.a update client under the c.q(client) lock.
		if (timestamp >= limit) {
			if (c.o(client).b()) {
				dispatch();
			}
			synchronized (c.q(client)) {
				c.e(client, c.g(client));
				c.f(client, c.r(client));
				c.a(client, SystemClock.uptimeMillis());
			}
		}
		c.b(client).post(c.s(client));
	}

	private void dispatch() {
		c.p(client).a(payload, payload.length, delay, offset);
	}

}
