/*
 * Runs playback, start and flush tasks against a client whose work is posted to a main-looper
 * Handler, then idles that looper to run it. Each task is added to the client's pending set and
 * posted, as schedule does. The tests then check what reached client.endpoint.sent, what is still
 * pending, and how often the client's next step ran.
 */
package app.haptic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.immersion.a.a.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HapticTaskTest {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int steps;
	/**
	 * steps counts each run of the client's next step.
	 */
	private final c client = new c(handler, () -> steps++);

	private PlaybackTask schedule(long timestamp, long limit, byte[] payload) {
		PlaybackTask task = new PlaybackTask(client, timestamp, limit, payload, 0, 0);
		client.pending.add(task);
		handler.post(task);
		return task;
	}

	@Test
	public void startedClientPlaysDueTasksAndFlushesTheRest() {
		// Run directly rather than posted, so the client is started before any posted task runs.
		new StartTask(client).run();
		client.position = 40;
		client.duration = 200;
		byte[] payload = {1, 2, 3};
		schedule(10, 10, payload);
		schedule(5, 10, new byte[] {9});
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(client.pending.isEmpty());
		assertEquals(1, client.endpoint.sent.size());
		assertArrayEquals(payload, client.endpoint.sent.get(0));
		assertEquals(40, client.dispatchedPosition);
		assertEquals(200, client.dispatchedDuration);
		// idle() runs the tasks due now without moving the looper clock, so the dispatch time
		// equals the current uptime.
		assertEquals(SystemClock.uptimeMillis(), client.dispatchedAt);
		assertEquals("each task posts the next step", 2, steps);

		schedule(10, 10, payload);
		// The flush runs before idle(), so the task just posted is removed without running:
		// nothing more is sent and steps stays at 2.
		new FlushTask(client).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(client.pending.isEmpty());
		assertEquals(1, client.endpoint.sent.size());
		assertEquals(2, steps);
	}

	@Test
	public void taskOnAStoppedClientDoesNothing() {
		// No StartTask runs here, so the endpoint was never opened.
		PlaybackTask task = schedule(10, 10, new byte[] {1});
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(client.pending.contains(task));
		assertTrue(client.endpoint.sent.isEmpty());
		assertEquals(0, steps);
	}
}
