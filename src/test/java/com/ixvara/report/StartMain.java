package com.ixvara.report;

import com.ixvara.report.server.StandInServer;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: `mvn -q test-compile exec:java`. Robolectric runs only inside a JUnit runner, so main()
 * runs StartScript through JUnitCore: the stand-in server, then the launcher screen and on to home.
 */
public class StartMain {
	public static void main(String[] args) {
		Result r = new JUnitCore().run(Request.aClass(StartScript.class));
		for (Failure f : r.getFailures()) {
			System.out.println("FAILED " + f + "\n" + f.getTrace());
		}
		StandInServer.stop();
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
