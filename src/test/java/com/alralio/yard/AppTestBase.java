package com.alralio.yard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.alralio.yard.server.StubServer;

/**
 * Starts a fresh stub server for each test on a free loopback port and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0);
		server.start();
		Constant.HTTP_URL = "http://127.0.0.1:" + server.getPort();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the main looper, 100 ms of its clock at a time, until the condition holds (the app's
	 * requests answer on it, some after a delay).
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in time");
	}

	/** Lets the requests in flight answer. */
	public static void settle() {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
