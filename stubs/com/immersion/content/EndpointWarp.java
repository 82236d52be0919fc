// Stand-in for the haptic SDK's device endpoint, which can't be had here: it keeps what it is sent,
// in order.
package com.immersion.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EndpointWarp {
	/** Each payload sent, cut to its length, in the order sent. */
	public final List<byte[]> sent = new ArrayList<byte[]>();
	private volatile boolean open;

	public void open() {
		open = true;
	}

	/** Whether the device is open and ready to play. */
	public boolean b() {
		return open;
	}

	public synchronized void a(byte[] payload, int length, long delay, int offset) {
		sent.add(Arrays.copyOf(payload, length));
	}
}
