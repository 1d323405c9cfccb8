package com.valmetec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmetec.standin.StandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: the backend stand-in runs in this JVM and the app reaches it as its proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StandIn standIn;

	@Before
	public void startStandIn() {
		standIn = StandIn.startForTests();
	}

	/** Runs the main looper until cond holds: the app's requests answer on a background thread. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			sleep(20);
		}
	}

	/** Runs the main looper for a while, for answers that leave nothing to wait for. */
	protected static void settle() {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
