// The start command: not part of the app; it plays Android's part on the JVM (see the class comment).
package com.valmetec.standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app as Android would, on the JVM: the backend stand-in in this process, then the launcher
 * activity of the manifest under Robolectric (StartApp), printing what each screen it reaches shows.
 */
public class Launcher {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		StandIn.startForTests();
		Result result = new JUnitCore().run(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
