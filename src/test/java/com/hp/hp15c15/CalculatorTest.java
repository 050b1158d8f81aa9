/*
 * Drives the whole activity through keypad touches, hardware key events, rotation and lifecycle
 * changes, reading the LCD after each step. keys and turn are shared with the menu and settings
 * tests; both end in a settle, so every assert sees the calc thread idle and the main looper run.
 */
package com.hp.hp15c15;

import static com.hp.hp15c15.Launch.launch;
import static com.hp.hp15c15.Launch.lcd;
import static com.hp.hp15c15.Launch.settle;
import static com.hp.hp15c15.Launch.start;
import static com.hp.hp15c15.Launch.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	static void keys(calculator calc, int... keys) {
		for (int key : keys)
			touch(calc, key);
	}

	static void turn(ActivityController<calculator> controller, String orientation) {
		// The leading plus adds the orientation to the current qualifiers instead of replacing all
		// of them.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		// configurationChange hands the new configuration to the running activity; the rotation
		// test shows the same instance survives it.
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		settle(controller.get());
	}

	@Test
	public void startsShowingTheRestoredDisplay() throws Exception {
		assertEquals("0.0000", lcd(start()));
	}

	@Test
	public void portraitKeysCompute() throws Exception {
		calculator calc = start();
		keys(calc, 26, 25, 27, 39);
		assertEquals("3.0000", lcd(calc));
		keys(calc, 6, 25, 36, 9);
		assertEquals("Error 0", lcd(calc));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeKeypadComputesAndLightsShifts() throws Exception {
		calculator calc = start();
		assertSame(calc.findViewById(R.id.lcdViewLand), calc.lcd);
		keys(calc, 16, 25, 17, 19);
		assertEquals("20.0000", lcd(calc));
		touch(calc, 31);
		// Key 31 lights the f annunciator; key 32 then shows g alone, so the second shift replaces
		// the first.
		assertEquals("20.0000 f", lcd(calc));
		touch(calc, 32);
		assertEquals("20.0000 g", lcd(calc));
	}

	@Test
	@Config(qualifiers = "land")
	public void hardwareKeysReachTheEngineInLandscape() throws Exception {
		calculator calc = start();
		int[] codes = { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_ENTER,
				KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_U };
		// Each code gets a down event, an up event and a settle, so the engine takes the keys one
		// at a time and in order.
		for (int code : codes) {
			calc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			calc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			settle(calc);
		}
		assertEquals("5.5000", lcd(calc));
	}

	@Test
	public void rotationRebuildsTheKeypadAndKeepsTheValue() throws Exception {
		ActivityController<calculator> controller = launch();
		calculator calc = controller.get();
		keys(calc, 16, 25);
		turn(controller, "land");
		// The activity is not recreated, yet lcd now points at the landscape view, so the keypad
		// and display are rebuilt in place while the engine keeps 4.0000.
		assertSame(calc, controller.get());
		assertSame(calc.findViewById(R.id.lcdViewLand), calc.lcd);
		assertEquals("4.0000", lcd(calc));
		keys(calc, 17, 19);
		turn(controller, "port");
		assertSame(calc.findViewById(R.id.lcdView), calc.lcd);
		assertEquals("20.0000", lcd(calc));
	}

	@Test
	public void pauseAndResumeKeepTheEngineState() throws Exception {
		ActivityController<calculator> controller = launch();
		calculator calc = controller.get();
		keys(calc, 27, 25);
		controller.pause().resume();
		settle(calc);
		assertEquals("2.0000", lcd(calc));
		keys(calc, 27, 39);
		assertEquals("4.0000", lcd(calc));
		// A freshly started activity still shows 4.0000 after destroy, so the engine state
		// outlives the activity instance.
		controller.pause().stop().destroy();
		assertEquals("4.0000", lcd(start()));
	}
}
