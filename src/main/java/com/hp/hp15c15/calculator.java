/*
 * Hosts the calculator: it loads the native hp15c library, shows the LCD and keypad for the
 * current orientation, and feeds key work to a CalcThread that calls the native engine. onResume
 * starts that thread and restores the engine state. onPause stops the thread, waits for it to end,
 * and only then saves the state. Settings live in the "CalcSettings" preferences and are changed
 * through the settings dialog. An optional idle thread keeps the screen on until the chosen
 * stay-awake time has passed since the last user interaction.
 */
package com.hp.hp15c15;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.ViewSwitcher;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class calculator extends Activity implements AdapterView.OnItemSelectedListener {
	static {
		// Calculator Source Library. (as shared library)...
		System.loadLibrary("hp15c");
	}

	/**
	 * Set to null by onPause and created again by startCalcThread, so it is null only while the
	 * activity is paused.
	 */
	CalcThread calcThread;
	Dialog splashDialog;
	private ViewSwitcher lcdSwitcher;
	LcdView lcd;
	KeyboardInput keypad;
	/**
	 * Shared with CalcThread.run, which loops while this is true; it must be cleared before the
	 * thread is notified so that the woken thread exits.
	 */
	boolean calcRunning = true;
	private Spinner timeoutSpinner;
	/**
	 * Set only through setDisplaySize and read by computeLeftMargin and computeTopMargin; until it
	 * is set it is 0, which gives zero margins.
	 */
	private int displayWidth;
	private int displayHeight;
	private boolean ignoreInput;
	private String lcdText;
	private Switch lockSwitch;
	boolean fullscreen = false;
	Context context = this;
	DisplayMetrics displayMetrics = new DisplayMetrics();
	boolean soundEnabled = false;
	boolean vibrationEnabled = false;
	/**
	 * Records whether FLAG_KEEP_SCREEN_ON is currently added, so the idle check adds or clears the
	 * flag only when its state changes.
	 */
	boolean keepScreenOn;

	@SuppressLint("HandlerLeak")
	Handler lcdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) { // 1:UpdateLCD
				lcd.setDisplayText((String) msg.obj);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Resets the native engine and shows the text it returns, then sets every setting back to its
	 * default: sound, vibration, decimal swap, view lock and fullscreen off, orientation left to
	 * the user, and stay-awake index 0.
	 */
	DialogInterface.OnClickListener resetListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			lcd.setDisplayText(resetCalcHP15c());
			soundEnabled = false;
			vibrationEnabled = false;
			saveSetting(false, "Sound");
			saveSetting(false, "Vibration");
			saveSetting(false, "CalcSwap");
			saveSetting(false, "CalcLock");
			saveSetting(false, "Fullscreen");
			fullscreen = false;
			applyFullscreen(fullscreen);
			saveLockView(ActivityInfo.SCREEN_ORIENTATION_USER);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			SharedPreferences.Editor prefsEditor = getSharedPreferences("CalcSettings", MODE_PRIVATE)
					.edit();
			prefsEditor.putInt("Timeout", 0);
			prefsEditor.commit();
		}
	};

	CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each switch first saves its new state and then applies it.
			switch (buttonView.getId()) {
				case R.id.viewLock:
					if (isChecked) {
						// From portrait the lock always goes to landscape; from landscape it keeps
						// the current rotation as computed by getRotationOrientation.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							saveLockView(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						} else {
							int lockOrientation = getRotationOrientation(calculator.this);
							setRequestedOrientation(lockOrientation);
							saveLockView(lockOrientation);
						}
					} else {
						saveLockView(ActivityInfo.SCREEN_ORIENTATION_USER);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					}
					break;
				case R.id.soundOnOff:
					saveSetting(isChecked, "Sound");
					soundEnabled = isChecked;
					// Makes the hardware volume keys change the music stream while this activity
					// is shown.
					setVolumeControlStream(AudioManager.STREAM_MUSIC);
					break;
				case R.id.vibrationOnOff:
					saveSetting(isChecked, "Vibration");
					vibrationEnabled = isChecked;
					break;
				case R.id.fullscreenOnOff:
					saveSetting(isChecked, "Fullscreen");
					fullscreen = isChecked;
					applyFullscreen(fullscreen);
					break;
				case R.id.calcSwap:
					saveSetting(isChecked, "CalcSwap");
					// The native engine toggles its decimal separator on every change, in either
					// direction, and returns the new display text.
					String displayTxt = swapDecimalSepHP15c();
					lcd.setDisplayText(displayTxt);
					break;
			}
		}
	};
	/**
	 * Stay-awake times in milliseconds (0, 5, 10, 15, 30 and 60 minutes), indexed by the position
	 * of the timeout spinner, which is what getTimeout returns.
	 */
	final static int[] timeoutValuesMs = new int[] { 0, 300000, 600000, 900000, 1800000, 3600000 };
	/**
	 * Wall-clock milliseconds of the last user interaction; onUserInteraction and startIdleThread
	 * reset it.
	 */
	long lastInteractionTime = 0;
	Thread idleThread = null;
	/**
	 * Loop condition of the idle thread; clearing it lets the thread end after its current sleep.
	 */
	boolean idleRunning = true;

	/** Called when the activity is first created. */
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences are read before setContentView because the fullscreen flag and
		// requestWindowFeature must be set before content is added to the window.
		soundEnabled = getSharedPreferences("CalcSettings", MODE_PRIVATE).getBoolean("Sound", false);
		vibrationEnabled = getSharedPreferences("CalcSettings", MODE_PRIVATE).getBoolean("Vibration", false);
		fullscreen = getSharedPreferences("CalcSettings", MODE_PRIVATE).getBoolean("Fullscreen", false);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (fullscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.buttons);
		lcdSwitcher = findViewById(R.id.vfLcdButtons);
		lcdSwitcher.setBackgroundColor(Color.BLACK);

		// ViewSwitcher child 1 holds the portrait LCD and child 0 the landscape one; lcd always
		// points at the one being shown.
		if (!isLandscape()) {
			lcd = findViewById(R.id.lcdView);
			lcdSwitcher.setDisplayedChild(1);
		} else {
			lcd = findViewById(R.id.lcdViewLand);
			lcdSwitcher.setDisplayedChild(0);
		}
		// Initialize the virtual keyboard and lcd
		keypad = new KeyboardInput(this);
		lcd.attachCalculator(this);
		// Margins are computed from displayWidth and displayHeight, which stay 0 until
		// setDisplaySize is called.
		applyLcdMargins(lcd); // Try to use the point units (dpi) for getting the size independent of the phone
		lcdSwitcher.requestLayout();
	}

	/**
	 * FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN are swapped as a pair, then the keyboard, key
	 * areas and LCD margins are rebuilt because the usable height and the top-margin divisor both
	 * change.
	 */
	protected void applyFullscreen(boolean fullscreen) {
		if (fullscreen) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		keypad.layoutKeyboard();
		keypad.buildKeyRects();
		lcd.attachCalculator(this);
		applyLcdMargins(lcd);
		lcdSwitcher.requestLayout();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// This switch gives the same values as timeoutValuesMs; the millisecond value is only
		// logged, and -1 for an unknown position appears only in the log.
		int timeout = 0;
		switch (pos) {
			case 0:
				timeout = 0;
				break;
			case 1:
				timeout = 300000;
				break;
			case 2:
				timeout = 600000;
				break;
			case 3:
				timeout = 900000;
				break;
			case 4:
				timeout = 1800000;
				break;
			case 5:
				timeout = 3600000;
				break;
			default:
				timeout = -1;
				break;
		}
		// Save selected timeout time in preferences
		SharedPreferences.Editor prefsEditor = getSharedPreferences("CalcSettings", MODE_PRIVATE).edit();
		// The position is stored rather than the milliseconds, and getTimeout and the idle thread
		// index by it.
		prefsEditor.putInt("Timeout", pos);
		prefsEditor.commit();

		Log.d("HPCalculator15C.calculator", "Stay awake:" + timeout / 1000 + " sec");
		// Nothing is stopped here for position 0: a running idle thread, once it finds the time
		// expired and clears the keep-screen-on flag, ends itself when the timeout is 0.
		if (pos == 0) {
			Log.d("HPCalculator15C.calculator", "Stoping idle thread if running or No action.");
		} else if (idleThread == null) {
			// Start idle timer countdown thread
			Log.d("HPCalculator15C.calculator", "Starting idle thread");
			idleRunning = true;
			startIdleThread();
		} else {
			Log.d("HPCalculator15C.calculator", "Idle thread already running...");
		}
	}

	@Override
	protected void onPause() {
		// While a native calculation is running, keypad key 25 is sent so that the calculation can
		// end before the thread is joined below.
		if (calcThread.running) {
			Log.d("HPCalculator15C.calculator", "Sending 'Enter' Key to abort calcuation");
			keypad.selectedKey = 25;
			keypad.sendKeyToCalculator();
		}
		Log.d("HPCalculator15C.calculator", "Pausing app...");
		Log.d("HPCalculator15C.calculator", "Stopping Clac Thread");
		if (calcThread != null) {
			// Kill the calculation thread
			calcRunning = false;
			synchronized (calcThread) {
				calcThread.notify();
			}
			// Busy-wait until the calculation thread has ended
			while (true) {
				if (!calcThread.isAlive()) {
					break;
				}
			}
			calcThread = null;
		}
		saveCalcDataHP15c();
		if (idleThread != null) {
			if (idleThread.isAlive()) {
				Log.d("HPCalculator15C.calculator", "Stopping idle thread.");
				// The idle thread notices this only after its current 15-second sleep, then sets
				// idleThread to null itself.
				idleRunning = false;
			}
		}
		super.onPause();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Maps a request code to a buffer operation: 0 clears, 1 pops, 2 peeks and 3 reports
	 * emptiness. The result is -1 for a clear, for an unknown code, or when there is no thread;
	 * code 3 returns 1 when there is no thread.
	 */
	private int handleKeybuffer(int param) {
		int result = -1;
		switch (param) {
			case 0:// Clear Buffer
				if (calcThread != null)
					calcThread.clearBuffer();
				break;
			case 1: // Read/Pop one keycode
				if (calcThread != null)
					result = calcThread.pop();
				break;
			case 2: // Peek one keycode
				if (calcThread != null)
					result = calcThread.peek();
				break;
			case 3: // 1 if the buffer is empty (or there is no thread), else 0
				result = 1;
				if (calcThread != null && !calcThread.isBufferEmpty())
					result = 0;
				break;
		}
		return result;
	}

	private void applyLcdMargins(View v) {
		// Margins are applied only when the layout parameters support them; otherwise the view
		// keeps its layout positions.
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			int leftMargin = 0;
			int topMargin = 0;
			if (isLandscape()) {
				// The unit counts differ by orientation because each LCD view sits at a different
				// place on its keypad image; computeLeftMargin and computeTopMargin scale them to
				// pixels.
				leftMargin = computeLeftMargin(69);
				topMargin = computeTopMargin(7);
			} else {
				leftMargin = computeLeftMargin(14);
				topMargin = computeTopMargin(17);
			}
			p.setMargins(leftMargin, topMargin, 0, 0);
			v.requestLayout();
		}
	}

	private void updateLcd(String s) {
		// The message uses what = 1, the only code lcdHandler acts on, so this can be called from
		// a background thread and the text still reaches the LCD on the main thread.
		lcdHandler.sendMessage(Message.obtain(lcdHandler, 1, s)); // Update LCD
	}

	private void startIdleThread() {
		Date date = new Date();
		// The countdown starts at the moment the thread is started, not at an earlier interaction.
		lastInteractionTime = date.getTime();
		idleThread = new Thread() {
			@Override
			public void run() {
				try {
					while (idleRunning) {
						// The check runs on the UI thread because it changes window flags; this
						// thread only schedules it and then sleeps.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Date date = new Date();
								long currentTime = date.getTime();
								int timeout = getTimeout();
								// The screen stays on while the idle time is below the limit. For
								// example, with index 1 (300000 ms), 240000 ms of idle time keeps
								// it on, while 360000 ms clears the flag. Index 6 means always on,
								// and the || stops before the array, which has no index 6.
								if (timeout == 6 || (currentTime - lastInteractionTime) < timeoutValuesMs[timeout]) {
									Log.d("HPCalculator15C.calculator", "Idle time:"
											+ Math.round((currentTime - lastInteractionTime) / 60000.0) + " mins");
									if (!keepScreenOn) {
										Log.d("HPCalculator15C.calculator",
												"getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)");
										getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
										keepScreenOn = true;
									}
								} else { // idle time out
									if (keepScreenOn) {
										Log.d("HPCalculator15C.calculator",
												"getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)");
										getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
										keepScreenOn = false;
										if (timeout == 0)
											idleRunning = false; // Stay-awake is off: stop the idle thread
									}
								}
							}
						});
						// Checks are 15 seconds apart, so the flag can change up to 15 seconds
						// after the limit is reached.
						Thread.sleep(15 * 1000);
					}
				} catch (InterruptedException e) {
					keepScreenOn = false;
					Log.d("HPCalculator15C.calculator", "Interrupted.");
				}
				// Clearing the field lets onItemSelected and onResume start a fresh idle thread
				// later.
				idleThread = null;
			}
		};
		Log.d("HPCalculator15C.calculator", "Starting idle thread.");
		idleThread.start();
	}

	@Override
	protected void onResume() {
		Log.d("HPCalculator15C.calculator", "Resuming app...");
		super.onResume(); // Always call the superclass method first
		// The worker is started before the native state is restored and displayed.
		startCalcThread();
		lcd.setDisplayText(restoreCalcDataHP15c());
		lcd.invalidate();
		if (getLockView() != ActivityInfo.SCREEN_ORIENTATION_USER) {
			int lockView = getLockView();
			Log.v("HPCalculator15C.calculator", "viewLockSetting:" + lockView);
			setRequestedOrientation(lockView);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
		// Any nonzero timeout index needs the idle thread, so one is started unless a live one
		// already exists.
		if (getTimeout() != 0) {
			idleRunning = true;
			Log.d("HPCalculator15C.calculator", "Starting idle thread.");
			if (idleThread == null) {
				startIdleThread();
			} else {
				if (!idleThread.isAlive()) {
					startIdleThread();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("HPCalculator15C.calculator", "onStart() called");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("HPCalculator15C.calculator", "onStop() called");
	}

	@Override
	protected void onDestroy() {
		Log.d("HPCalculator15C.calculator", "App closing...");
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The views stay in place through this change; the old keyboard is removed and rebuilt,
		// and lcd is pointed at the LCD view for the new orientation.
		if (keypad != null) {
			keypad.removeKeyboard();
			keypad = null;
		}
		if (lcd != null) {
			lcd = null;
		}
		if (!isLandscape()) {

			Log.d("HPCalculator15C.calculator", "onConfigurationChanged:Portrait " + displayMetrics.widthPixels + ":"
					+ displayMetrics.heightPixels);
			lcd = findViewById(R.id.lcdView);
			lcdSwitcher.setDisplayedChild(1);
		} else {
			Log.d("HPCalculator15C.calculator", "onConfigurationChanged:Landscape " + displayMetrics.widthPixels + ":"
					+ displayMetrics.heightPixels);
			lcd = findViewById(R.id.lcdViewLand);
			lcdSwitcher.setDisplayedChild(0);
		}
		keypad = new KeyboardInput(this);
		lcd.attachCalculator(this);
		applyLcdMargins(lcd);
		lcd.invalidate();
	}

	boolean isLandscape() {
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// A square display counts as landscape. The metrics are read again on each call, so
		// rotation is taken into account.
		return displayMetrics.widthPixels >= displayMetrics.heightPixels;
	}

	/**
	 * Scales a design-unit offset to pixels from displayHeight, with a larger divisor in
	 * fullscreen. For example, density 2.0, densityDpi 320, displayHeight 1600, portrait and not
	 * fullscreen with units 17: 34 × (1600 / 320 / 2.84375) ≈ 59.78, which becomes 59. A
	 * displayHeight of 0 gives 0.
	 */
	int computeTopMargin(int units) {
		double percentHeight;
		float densityDPI = displayMetrics.densityDpi;
		if (isLandscape()) {
			if (!fullscreen)
				percentHeight = (295.0 / 160.0);
			else
				percentHeight = 2.0;
		} else {
			if (!fullscreen)
				percentHeight = (455.0 / 160.0);
			else
				percentHeight = 3.0;
		}
		// displayHeight divided by the float densityDpi is a float division. For example, density
		// 2.0, densityDpi 320, displayHeight 800, landscape and not fullscreen with units 7: 14 ×
		// (800 / 320 / 1.84375) ≈ 18.98, which becomes 18.
		int topMargin = (int) ((displayMetrics.density * units) * (displayHeight / densityDPI / percentHeight));
		Log.d("HPCalculator15C.calculator", "topMargin:" + topMargin);
		return topMargin;

	}

	/**
	 * For example, density 2.0, densityDpi 320, displayWidth 900, portrait with units 14: 28 × (900
	 * / 320 / 2) = 39.375, which becomes 39.
	 */
	int computeLeftMargin(int units) {
		float percentWidth = 1.0f;
		float densityDPI = displayMetrics.densityDpi;
		if (isLandscape()) {
			percentWidth = (3.0f);
		} else {
			percentWidth = (2.0f);
		}
		// For example, density 2.0, densityDpi 320, displayWidth 960, landscape with units 69: 138
		// × (960 / 320 / 3) = 138.
		int leftMargin = (int) ((displayMetrics.density * units) * ((displayWidth / densityDPI) / percentWidth));
		Log.d("HPCalculator15C.calculator", "leftMargin:" + leftMargin);
		return leftMargin;
	}

	public void showAppHelp() {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.apphelp, null);
		WebView wv = view.findViewById(R.id.html_apphelp);
		// The page is loaded from the app's raw resources through WebView's android_res file URL.
		wv.loadUrl("file:///android_res/raw/apphelp.html");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.menu_apphelp);
		builder.setView(view);
		builder.show();
	}

	int getLockView() {
		// If nothing is saved, USER is used; a saved SENSOR value is also treated as USER, which
		// means no lock.
		int lockOrientation = getSharedPreferences("CalcSettings", MODE_PRIVATE).getInt("LockView",
				ActivityInfo.SCREEN_ORIENTATION_USER);
		if (lockOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			lockOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
		}
		return lockOrientation;
	}

	int getTimeout() {
		// Returns the spinner position (0 when unset), not milliseconds; it indexes
		// timeoutValuesMs.
		return getSharedPreferences("CalcSettings", MODE_PRIVATE).getInt("Timeout", 0);
	}

	void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
	}

	int getDisplayHeight() {
		return displayHeight;
	}

	int getDisplayWidth() {
		return displayWidth;
	}

	void setIgnoreInput(boolean ignoreInput) {
		this.ignoreInput = ignoreInput;
	}

	boolean isIgnoreInput() {
		return ignoreInput;
	}

	void setLcdText(String text) {
		lcdText = text;
	}

	String getLcdText() {
		return lcdText;
	}

	void saveSetting(boolean val, String setting) {
		SharedPreferences.Editor prefsEditor = getSharedPreferences("CalcSettings", MODE_PRIVATE).edit();
		prefsEditor.putBoolean(setting, val);
		prefsEditor.commit();
	}

	void saveLockView(int lockOrientation) {
		SharedPreferences.Editor prefsEditor = getSharedPreferences("CalcSettings", MODE_PRIVATE).edit();
		prefsEditor.putInt("LockView", lockOrientation);
		prefsEditor.commit();
	}

	CalcThread getCalcThread() {
		// Starts the worker on demand, so callers get a running thread even before onResume has
		// started one.
		if (calcThread == null) {
			startCalcThread();
		}
		return calcThread;
	}

	void showSettingsDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		View settingsDialog = factory.inflate(R.layout.settings, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alrtDlg = builder.setIcon(null).setTitle(R.string.settings).setView(settingsDialog)
				.setNegativeButton(R.string.close, null).create();
		timeoutSpinner = settingsDialog.findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.timeout,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeoutSpinner.setAdapter(adapter);
		timeoutSpinner.setOnItemSelectedListener(this);
		int timeout = getTimeout();
		// The saved spinner position is restored; the listener is already attached, so the
		// selection can report that same position back.
		timeoutSpinner.setSelection(timeout);
		Switch fullscreenSwitch = settingsDialog.findViewById(R.id.fullscreenOnOff);
		Switch soundSwitch = settingsDialog.findViewById(R.id.soundOnOff);
		Switch vibrationSwitch = settingsDialog.findViewById(R.id.vibrationOnOff);
		lockSwitch = settingsDialog.findViewById(R.id.viewLock);
		Switch calcSwapSwitch = settingsDialog.findViewById(R.id.calcSwap);
		fullscreenSwitch.setChecked(getSharedPreferences("CalcSettings", MODE_PRIVATE)
				.getBoolean("Fullscreen", false));
		soundSwitch
				.setChecked(getSharedPreferences("CalcSettings", MODE_PRIVATE).getBoolean("Sound", false));
		vibrationSwitch.setChecked(getSharedPreferences("CalcSettings", MODE_PRIVATE).getBoolean("Vibration",
				false));
		calcSwapSwitch.setChecked(getSharedPreferences("CalcSettings", MODE_PRIVATE).getBoolean("CalcSwap", false));
		// The lock switch shows on whenever a non-USER orientation is saved.
		lockSwitch.setChecked(getLockView() != ActivityInfo.SCREEN_ORIENTATION_USER);
		// Listeners are attached only after every switch has its saved state, so the initial
		// setChecked calls neither save nor apply anything.
		fullscreenSwitch.setOnCheckedChangeListener(switchListener);
		soundSwitch.setOnCheckedChangeListener(switchListener);
		vibrationSwitch.setOnCheckedChangeListener(switchListener);
		lockSwitch.setOnCheckedChangeListener(switchListener);
		calcSwapSwitch.setOnCheckedChangeListener(switchListener);

		alrtDlg.show();
	}

	// Get rotation orientation
	static int getRotationOrientation(calculator a) {
		int lockOrientation = 0;
		// Check if device is currently landscape or portrait
		Display display = a.getWindowManager().getDefaultDisplay();
		// Rotation alone cannot tell portrait from landscape on every device, so it is combined
		// with the current orientation. For example, rotation 270 while in landscape gives
		// REVERSE_LANDSCAPE, and in portrait gives PORTRAIT.
		boolean isCurrentlyLandscape = (a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		int rotation = display.getRotation();
		// Display always minimum 0. 0-3 quadrant
		switch (rotation) {
			case Surface.ROTATION_0:
				lockOrientation = (isCurrentlyLandscape) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				lockOrientation = (isCurrentlyLandscape) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				lockOrientation = (isCurrentlyLandscape) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				lockOrientation = (isCurrentlyLandscape) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			default:
				// getRotation returns one of the four Surface constants, so any other value raises
				// an AssertionError.
				throw new AssertionError();
		}
		return lockOrientation;
	}

	void startCalcThread() {
		Log.d("HPCalculator15C.calculator", "Starting Clac Thread");
		// The existing thread object is reused; calcRunning is set true before start so that run's
		// loop is entered.
		if (calcThread == null) {
			calcThread = new CalcThread(this);
		}
		if (!calcThread.isAlive()) {
			calcRunning = true;
			calcThread.start();
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		Date date = new Date();
		// Any touch or key resets the stay-awake countdown that the idle thread measures.
		lastInteractionTime = date.getTime();
	}

	// *********************JNICALLS TO THE ELF SHARED LIBRARY***********************************//
	public native int saveCalcDataHP15c();

	/**
	 * CalcThread calls this once per pass while keys are queued and ignores the returned string.
	 */
	public native String ExecuteCalcHP15c();

	public native String resetCalcHP15c();

	public native String restoreCalcDataHP15c();

	public native void keyPressedHP15c(int keycode, boolean isShifted);

	public native String swapDecimalSepHP15c();
	// *********************JNICALLS TO THE ELF SHARED LIBRARY***********************************//

	static void showResetConfirm(calculator myself) {
		new AlertDialog.Builder(myself)
		.setIcon(null)
		.setTitle(R.string.resetConfirm)
		.setMessage(R.string.resetConfirmMsg)
		.setPositiveButton(R.string.ok, myself.resetListener)
		.setNegativeButton(R.string.cancel, null)
		.create().show();
	}

	static void openUserGuide(calculator myself) {
		AssetManager assetManager = myself.getAssets();
		try {
			String exStoreFilename = Application_15c.filesPath + "/HP15C_UG.pdf";
			File exStoreFile = new File(exStoreFilename);
			// When no file exists at Application_15c.filesPath, the bundled PDF asset is copied
			// into getFilesDir() under the same name, in 1024-byte chunks.
			if (!exStoreFile.exists()) {
				File interStorePdf = new File(myself.getFilesDir(), "HP15C_UG.pdf");
				InputStream reader = assetManager.open("HP15C_UG.pdf");
				OutputStream writer = myself.openFileOutput(interStorePdf.getName(), Context.MODE_PRIVATE);
				int bytesRead = 0;
				byte[] buffer = new byte[1024];
				while ((bytesRead = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, bytesRead);
				}
				reader.close();
				writer.flush();
				writer.close();
			}
			File f = new File(exStoreFilename);
			try {
				Log.d("HPCalculator15C.calculator", "Opening User Manual Guide.");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The viewer gets read access to the content URI from FileProvider, since the file
				// itself is private to the app.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri contentUri = FileProvider.getUriForFile(myself.getApplicationContext(), "com.hp.hp15c15.fileprovider", f);
				intent.setDataAndType(contentUri, "application/pdf");
				myself.context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {

				Log.w("HPCalculator15C.calculator", "PDF DataType not available", ex);
				AlertDialog.Builder builder = new AlertDialog.Builder(myself.context);
				builder.setTitle(R.string.pdfDtUnavailable);
				builder.setMessage(R.string.pdfDtUnavailableMsg)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new PdfConfirmListener(myself))
				.setNegativeButton(R.string.cancel, new CancelClickListener(myself));
				builder.create().show();
			}
		} catch (Exception ex) {
			Log.w("HPCalculator15C.calculator", "Failed to open UserGuide:", ex);
		}
	}

	@SuppressLint("SourceLockedOrientationActivity")
	public void showSplashDialog() {
		splashDialog = new Dialog(context);

		// The title feature must be requested before setContentView; the window is then made
		// fullscreen on a black background.
		splashDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		splashDialog.setContentView(getLayoutInflater().inflate(R.layout.splash, null));

		splashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		splashDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		splashDialog.show();
	}
}
