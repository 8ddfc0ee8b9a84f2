package com.vellefen;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README: mvn test -Pstart): launches the launcher activity, lets the splash's 5 s pass,
 * follows to the screen it opens and saves a screenshot of each screen in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity splash = AppDriver.launch();
		System.out.println("started " + splash.getClass().getName() + " -> " + AppDriver.screenshot(splash, "1-start"));
		AppDriver.idle(5000);
		Activity next = AppDriver.follow(splash);
		System.out.println("opened " + next.getClass().getName() + " -> " + AppDriver.screenshot(next, "2-" + next.getClass().getSimpleName()));
	}
}
