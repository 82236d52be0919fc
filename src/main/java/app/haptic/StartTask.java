/*
 * Runnable that, when run, only passes its stored client to c.c.
 */
package app.haptic;

import com.immersion.a.a.c;

public class StartTask implements Runnable {

	public final c client;

	public StartTask(final c client) {
	    this.client = client;
	}

	@Override
	public void run() {
		c.c(client);
	}

}
