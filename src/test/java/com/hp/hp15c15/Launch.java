package com.hp.hp15c15;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command's host part, run only when named (-Dtest=Launch): builds the calculator under
 * Robolectric, turned first with -Dorientation=land, touches each key of -Dkeys (KeyboardInput's
 * numbers) and prints what the LCD shows after each. The tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		if ("land".equals(System.getProperty("orientation")))
			RuntimeEnvironment.setQualifiers("+land");
		calculator calc = start();
		System.out.println("LCD: " + lcd(calc));
		for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
			if (!key.isEmpty()) {
				touch(calc, Integer.parseInt(key));
				System.out.println("key " + key + " LCD: " + lcd(calc));
			}
		}
	}

	/** Builds, starts and resumes the calculator, as the host does. */
	static ActivityController<calculator> launch() {
		ActivityController<calculator> controller = Robolectric.buildActivity(calculator.class).setup();
		settle(controller.get());
		return controller;
	}

	static calculator start() {
		return launch().get();
	}

	/** Touches a key at the centre of its rectangle: down, then up. */
	static void touch(calculator calc, int key) {
		KeyboardInput keypad = calc.keypad;
		Rect r = calc.isLandscape() ? keypad.landscapeKeyRects[key] : keypad.portraitKeyRects[key];
		touchAt(calc, r.exactCenterX(), r.exactCenterY());
	}

	/** Sends a touch to the keypad's own touch listener, through the keypad's frame. */
	static void touchAt(calculator calc, float x, float y) {
		calc.keypad.inputLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		calc.keypad.inputLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		settle(calc);
	}

	/** Lets the calc thread take every waiting key and wait again, then runs the main looper. */
	static void settle(calculator calc) {
		CalcThread thread = calc.calcThread;
		long since = System.nanoTime();
		while (thread != null && thread.isAlive()
				&& !(thread.isBufferEmpty() && thread.getState() == Thread.State.WAITING))
			pause(since);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One step of a wait for another thread; fails after ten seconds, so that a stuck thread ends the run. */
	static void pause(long since) {
		if (System.nanoTime() - since > 10_000_000_000L)
			throw new AssertionError("another thread did not get there in ten seconds");
		Thread.yield();
	}

	/** What the LCD draws: its text, then the label of each lit annunciator. */
	static String lcd(calculator calc) throws ReflectiveOperationException {
		StringBuilder shown = new StringBuilder((String) lcdField("displayText").get(null));
		String flags = (String) lcdField("annunciators").get(null);
		for (int i = 0; i < flags.length(); i++) {
			if (flags.charAt(i) == '1')
				shown.append(' ').append(calc.lcd.labels[i]);
		}
		return shown.toString();
	}

	static Field lcdField(String name) throws NoSuchFieldException {
		Field field = LcdView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
