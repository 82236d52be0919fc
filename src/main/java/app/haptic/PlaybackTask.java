package app.haptic;

import android.os.SystemClock;

import com.immersion.a.a.c;
import com.immersion.content.EndpointWarp;

/**
 * Runnable for one scheduled payload. It removes itself from the client's pending set before doing
 * anything else.
 */
public class PlaybackTask implements Runnable {

	private final byte[] payload;
	public final c client;
	private final long delay;
	private final int offset;
	private final long timestamp;
	private final long limit;
	public static int mode=45;
	public static int state=1;
	public static int divisor = 2;


	public PlaybackTask(final c client, final long timestamp, final long limit,
			final byte[] payload, final int offset, final long delay) {
		this.client=client;
		this.payload = payload;
		this.timestamp = timestamp;
		// With the start values, 45*(1+45)%2 = 2070%2 = 0, so the statics stay as they are. Any
		// other result sets mode to 15 and state to 32.
		switch (mode*(state+mode)%divisor)
		{
		case 0:
			break;
			default:
				mode=15;
				state=computeSeed();
		}
		this.limit = limit;
		this.offset = offset;
		this.delay = delay;
	}

	public static int computeSeed() {
		return 32;
	}

	@Override
	public void run() {
		// When this check fails, every step is skipped, including the repost at the end.
		if (!c.l(client)) {
			return;
		}
		synchronized (c.m(client)) {
			c.n(client).remove(this);
		}
		// The payload is dispatched only once timestamp has reached limit. Earlier runs just
		// repost.
		if (timestamp >= limit) {
			if (c.o(client).b()) {
				dispatch();
			}
			synchronized (c.q(client)) {
				c.e(client, c.g(client));
				c.f(client, c.r(client));
				// uptimeMillis does not change when the wall clock is set.
				c.a(client, SystemClock.uptimeMillis());
			}
		}
		// This is reached on every path that passes the first check.
		c.b(client).post(c.s(client));
	}

	private void dispatch() {
		EndpointWarp warp = c.p(client);
		outer:
		while (true)
		{
			inner:
			switch (1)
			{
			case 0:
				continue;
			case 1:
				break;
			default:
				while (true)
				{
					switch (0)
					{
					case 0:
						break inner;
					case 1:
						continue outer;
					default:
						continue;
					}
				}
			}
			warp.a(payload, payload.length, delay, offset);
			break;
		}
	}

}
