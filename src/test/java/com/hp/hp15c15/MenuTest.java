/*
 * Opens each item of the ON key's popup menu and checks what follows: stored settings shown in a
 * dialog, a reset done only on confirmation, the user guide handed to a PDF viewer or a store
 * search, the help page, the about splash and a bug report link. choose touches the key, takes the
 * newest popup and calls its click listener directly, and click presses a button of the newest
 * alert dialog; both settle, so each assert sees the work of both threads.
 */
package com.hp.hp15c15;

import static com.hp.hp15c15.CalculatorTest.keys;
import static com.hp.hp15c15.Launch.lcd;
import static com.hp.hp15c15.Launch.settle;
import static com.hp.hp15c15.Launch.start;
import static com.hp.hp15c15.Launch.touch;
import static com.hp.hp15c15.Launch.touchAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The ON key's popup menu, in landscape where the ON key is. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MenuTest {

	/** Touches the ON key and clicks an item of the popup menu that it opens. */
	static void choose(calculator calc, int item) {
		assertTrue(calc.findViewById(2131230817).isShown());
		touch(calc, 30);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(6, popup.getMenu().size());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		settle(calc);
	}

	/** Clicks a button of the latest alert dialog. */
	static void click(calculator calc, int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle(calc);
	}

	static boolean isChecked(Dialog dialog, int id) {
		return ((Switch) dialog.findViewById(id)).isChecked();
	}

	@Test
	public void settingsShowWhatIsStored() {
		calculator calc = start();
		// commit writes at once, so the dialog opened next reads these values.
		calc.getSharedPreferences("CalcSettings", 0).edit().putBoolean("Sound", true).putBoolean("CalcSwap", true)
				.putInt("LockView", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE).putInt("Timeout", 3).commit();
		choose(calc, R.id.menu_settings);
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(isChecked(settings, R.id.soundOnOff));
		assertFalse(isChecked(settings, R.id.vibrationOnOff));
		assertFalse(isChecked(settings, R.id.fullscreenOnOff));
		// A stored landscape LockView shows as the view lock switched on.
		assertTrue(isChecked(settings, R.id.viewLock));
		assertTrue(isChecked(settings, R.id.calcSwap));
		// The stored Timeout of 3 selects spinner position 3, so the timeout is kept as a spinner
		// position.
		assertEquals(3, ((Spinner) settings.findViewById(R.id.spinner)).getSelectedItemPosition());
		click(calc, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(settings.isShowing());
		// The test interrupts the calculator's idle thread before it ends, as the timeout test
		// does after setting a nonzero timeout.
		calc.idleThread.interrupt();
	}

	@Test
	public void resetClearsTheEngineAndTheSettingsOnlyWhenConfirmed() throws Exception {
		calculator calc = start();
		SharedPreferences prefs = calc.getSharedPreferences("CalcSettings", 0);
		prefs.edit().putBoolean("Sound", true).putBoolean("Fullscreen", true).putInt("Timeout", 2)
				.putInt("LockView", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE).commit();
		keys(calc, 26, 25);
		choose(calc, R.id.menu_reset);
		// Cancelling keeps both the engine value 1.0000 and the stored settings.
		click(calc, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1.0000", lcd(calc));
		assertTrue(prefs.getBoolean("Sound", false));
		choose(calc, R.id.menu_reset);
		// Confirming clears the display to 0.0000 and the stored settings, so the timeout reads 0
		// and LockView reads the unlocked USER value.
		click(calc, AlertDialog.BUTTON_POSITIVE);
		assertEquals("0.0000", lcd(calc));
		assertFalse(prefs.getBoolean("Sound", true));
		assertFalse(prefs.getBoolean("Fullscreen", true));
		assertEquals(0, calc.getTimeout());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, calc.getLockView());
	}

	@Test
	public void userGuideIsCopiedOnceAndViewedOrAViewerIsOffered() throws Exception {
		calculator calc = start();
		choose(calc, R.id.menu_user_guide);
		// The first request copies the guide into the app's files and offers it through the file
		// provider as a content URI, with read permission granted to the viewer.
		Intent view = shadowOf(calc).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("content://com.hp.hp15c15.fileprovider/files/HP15C_UG.pdf", view.getDataString());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		File copy = new File(calc.getFilesDir(), "HP15C_UG.pdf");
		// Overwriting the copy with four bytes shows whether the next request copies the guide
		// again.
		try (FileWriter writer = new FileWriter(copy)) {
			writer.write("kept");
		}
		// With activity checking on, the view intent no longer resolves, so the next request takes
		// the no-viewer path and shows a dialog.
		shadowOf(calc.getApplication()).checkActivities(true);
		choose(calc, R.id.menu_user_guide);
		// The copy still holds its four bytes, so an existing copy is left as it is.
		assertEquals(4, copy.length());
		click(calc, AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(calc).getNextStartedActivity());
		choose(calc, R.id.menu_user_guide);
		// Checking is turned off before the positive button, so the store search that
		// PdfConfirmListener starts can be recorded.
		shadowOf(calc.getApplication()).checkActivities(false);
		click(calc, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://search?q=pdf%20viewer", shadowOf(calc).getNextStartedActivity().getDataString());
	}

	@Test
	public void appHelpLoadsTheShippedPage() {
		calculator calc = start();
		choose(calc, R.id.menu_apphelp);
		WebView help = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.html_apphelp);
		assertEquals("file:///android_res/raw/apphelp.html", shadowOf(help).getLastLoadedUrl());
	}

	@Test
	public void aboutOpensFromTheMenuAndTheDisplayCorner() {
		calculator calc = start();
		choose(calc, R.id.menu_about);
		Dialog fromMenu = calc.splashDialog;
		assertTrue(fromMenu.isShowing());
		fromMenu.dismiss();
		Rect corner = calc.keypad.displayRect;
		touchAt(calc, corner.exactCenterX(), corner.exactCenterY());
		// Touching the centre of the keypad's display rectangle opens a new about dialog rather
		// than showing the dismissed one again.
		assertNotSame(fromMenu, calc.splashDialog);
		assertTrue(calc.splashDialog.isShowing());
	}

	@Test
	public void bugReportViewsTheReportAddress() {
		calculator calc = start();
		choose(calc, R.id.menu_bugreport);
		Intent view = shadowOf(calc).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(calc.getString(R.string.bugreport), view.getDataString());
	}
}
