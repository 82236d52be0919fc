/*
 * Runnable that, when run, only passes its stored client to c.k.
 */
package app.haptic;

import com.immersion.a.a.c;

public class FlushTask implements Runnable {

	public final c client;

	public FlushTask(final c client) {
		this.client = client;
	}

	@Override
	public void run() {
		c.k(client);
	}

}
