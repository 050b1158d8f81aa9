/*
 * Opens the settings dialog from the portrait keypad's toggle corner and checks that each switch
 * or spinner choice takes effect at once, is stored in CalcSettings and, where tested, comes back
 * after a pause and resume. Sound and vibration are replaced through reflection with counting
 * stubs, and the stay-awake test finds the idle thread's check on the main looper and runs it by
 * hand, so the test, not a clock, decides when it runs.
 */
package com.hp.hp15c15;

import static com.hp.hp15c15.CalculatorTest.turn;
import static com.hp.hp15c15.Launch.launch;
import static com.hp.hp15c15.Launch.lcd;
import static com.hp.hp15c15.Launch.pause;
import static com.hp.hp15c15.Launch.settle;
import static com.hp.hp15c15.Launch.start;
import static com.hp.hp15c15.Launch.touch;
import static com.hp.hp15c15.Launch.touchAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemVibrator;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.Switch;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

/** The settings dialog, opened by touching the top right corner of the portrait keypad. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Clicks and haptic pulses seen by the stubs; JUnit makes a new instance for each test, so
	 * both start at zero.
	 */
	int clicks;
	int haptics;

	static AlertDialog openSettings(calculator calc) {
		Rect corner = calc.keypad.toggleRect;
		touchAt(calc, corner.exactCenterX(), corner.exactCenterY());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void flip(AlertDialog settings, int id) {
		((Switch) settings.findViewById(id)).toggle();
	}

	static boolean stored(calculator calc, String setting) {
		return calc.getSharedPreferences("CalcSettings", 0).getBoolean(setting, false);
	}

	static boolean hasWindowFlag(calculator calc, int flag) {
		return (calc.getWindow().getAttributes().flags & flag) != 0;
	}

	/**
	 * A null target sets a static field, as for KeyboardInput's shared audioManager.
	 */
	static void setField(Class<?> owner, Object target, String name, Object value) throws ReflectiveOperationException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** The idle thread's check, waiting on the main looper. */
	static Runnable queuedIdleCheck() throws ReflectiveOperationException {
		// The queue's private head and each message's next link are read by reflection to walk the
		// pending messages in order.
		Field head = MessageQueue.class.getDeclaredField("mMessages");
		Field next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		MessageQueue queue = Looper.getMainLooper().getQueue();
		for (long since = System.nanoTime();; pause(since)) {
			// Holds the queue's own lock while walking, the lock MessageQueue takes when it
			// changes the list, so no link changes mid-walk.
			synchronized (queue) {
				for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
					// The first callback whose class is nested in calculator is taken as the idle
					// check; if none is queued yet, pause yields and the walk repeats, failing
					// after ten seconds.
					if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith("com.hp.hp15c15.calculator$"))
						return m.getCallback();
				}
			}
		}
	}

	@Test
	public void keyClickAndVibrationFollowTheirSwitches() throws Exception {
		calculator calc = start();
		// Replaces KeyboardInput's static audioManager so each key click is counted instead of
		// played.
		setField(KeyboardInput.class, null, "audioManager", new AudioManager(calc) {
			@Override
			public void playSoundEffect(int effectType, float volume) {
				clicks++;
			}
		});
		setField(View.class, calc.findViewById(R.id.keyboardView), "mVibrator", new SystemVibrator(calc) {
			@Override
			public void performHapticFeedback(int constant, boolean always, String reason, boolean fromIme) {
				haptics++;
			}
		});
		touch(calc, 26);
		// With neither switch stored, a key touch makes no click and no haptic pulse.
		assertEquals(0, clicks + haptics);
		AlertDialog settings = openSettings(calc);
		flip(settings, R.id.soundOnOff);
		flip(settings, R.id.vibrationOnOff);
		touch(calc, 26);
		// After both switches are flipped on, one touch gives exactly one click and one pulse.
		assertEquals(1, clicks);
		assertEquals(1, haptics);
		assertTrue(stored(calc, "Sound") && stored(calc, "Vibration"));
	}

	@Test
	public void fullscreenSetsTheWindowFlagAndLaysOutAgain() {
		calculator calc = start();
		int keypadWidth = calc.getDisplayWidth();
		int lcdMargin = ((ViewGroup.MarginLayoutParams) calc.lcd.getLayoutParams()).leftMargin;
		flip(openSettings(calc), R.id.fullscreenOnOff);
		assertTrue(hasWindowFlag(calc, WindowManager.LayoutParams.FLAG_FULLSCREEN));
		// Fullscreen changes the reported display width and the LCD's left margin, so the layout
		// is worked out again rather than kept.
		assertNotEquals(keypadWidth, calc.getDisplayWidth());
		assertNotEquals(lcdMargin, ((ViewGroup.MarginLayoutParams) calc.lcd.getLayoutParams()).leftMargin);
		assertTrue(stored(calc, "Fullscreen"));
	}

	@Test
	public void viewLockIsSavedAndAppliedAgainOnResume() {
		ActivityController<calculator> controller = launch();
		calculator calc = controller.get();
		AlertDialog settings = openSettings(calc);
		flip(settings, R.id.viewLock);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, calc.getRequestedOrientation());
		// Forcing USER here shows that resume applies the stored lock again instead of relying on
		// the orientation requested earlier.
		calc.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		controller.pause().resume();
		settle(calc);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, calc.getRequestedOrientation());
		flip(settings, R.id.viewLock);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, calc.getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, calc.getLockView());
	}

	@Test
	public void decimalCommaShowsAtOnceAndSurvivesPause() throws Exception {
		ActivityController<calculator> controller = launch();
		calculator calc = controller.get();
		flip(openSettings(calc), R.id.calcSwap);
		assertEquals("0,0000", lcd(calc));
		assertTrue(stored(calc, "CalcSwap"));
		controller.pause().resume();
		settle(calc);
		assertEquals("0,0000", lcd(calc));
	}

	@Test
	public void stayAwakeKeepsTheScreenOnUntilTheTimeoutPasses() throws Exception {
		calculator calc = start();
		Spinner spinner = openSettings(calc).findViewById(R.id.spinner);
		spinner.setSelection(1);
		// Runs main looper tasks one by one, only until the selection has been handled and the
		// idle thread exists.
		while (calc.idleThread == null)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(1, calc.getTimeout());
		Runnable check = queuedIdleCheck();
		check.run();
		assertTrue(hasWindowFlag(calc, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		// An interaction time of 0 lies far beyond a timeout of 1, so the next check clears the
		// flag.
		calc.lastInteractionTime = 0;
		check.run();
		assertFalse(hasWindowFlag(calc, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		// onUserInteraction records a new interaction time, so the check sets the flag again.
		calc.onUserInteraction();
		check.run();
		assertTrue(hasWindowFlag(calc, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		spinner.setSelection(0);
		while (calc.getTimeout() != 0)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// With timeout 0 the check clears the flag and marks the idle loop as stopped.
		check.run();
		assertFalse(hasWindowFlag(calc, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertFalse(calc.idleRunning);
	}

	@Test
	public void timeoutStoresThePositionAndSensorLockCountsAsUnlocked() {
		calculator calc = start();
		// Position 4 is stored unchanged as timeout 4; the test then interrupts the idle thread.
		calc.onItemSelected(null, null, 4, 4);
		assertEquals(4, calc.getTimeout());
		calc.idleThread.interrupt();
		// SENSOR is stored as USER, both counting as unlocked, while REVERSE_LANDSCAPE is stored
		// as given.
		calc.saveLockView(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, calc.getLockView());
		calc.saveLockView(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, calc.getLockView());
	}

	@Test
	public void rotationOrientationFollowsRotationAndOrientation() {
		// For example, rotation 2 gives the reversed orientation in both columns, while rotations
		// 1 and 3 reverse only one of them.
		int[][] expected = { // by rotation: in portrait, in landscape
				{ ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE },
				{ ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE },
				{ ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE },
				{ ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE } };
		ActivityController<calculator> controller = launch();
		Display display = ShadowDisplay.getDefaultDisplay();
		for (int orientation = 0; orientation < 2; orientation++) {
			if (orientation == 1)
				turn(controller, "land");
			for (int rotation = 0; rotation < 4; rotation++) {
				// Rotation is changed on the shadow display without a configuration change; only
				// the turn to landscape goes through one.
				shadowOf(display).setRotation(rotation);
				assertEquals(expected[rotation][orientation], calculator.getRotationOrientation(controller.get()));
			}
		}
	}
}
