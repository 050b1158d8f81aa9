/*
 * Turns touches and hardware key presses on a calculator keyboard image into key indices in the
 * range 0 to 39, sends them to the calculator, and highlights the pressed key. layoutKeyboard
 * scales the keyboard image to the screen and stores scaledWidth and scaledHeight. buildKeyRects
 * then uses those sizes through scaleRect to place each key's hit rectangle, so the constructor
 * runs the two in that order. On a press, touchListener or keyListener sets selectedKey,
 * selectionBounds and drawMode, invalidates the overlay and calls sendKeyToCalculator. On release
 * they call dispatchSelectedKey. OverlayView.onDraw reads drawMode and selectionBounds and moves
 * drawMode on by itself.
 */
package com.hp.hp15c15;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

public class KeyboardInput {

	/**
	 * Transparent view added on top of the keyboard layout that paints the press highlight from
	 * the enclosing object's drawMode and selectionBounds.
	 */
	public class OverlayView extends View {

		public OverlayView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Each draw advances the state: DrawImage paints the dark translucent rounded rect and
			// becomes EraseImage. EraseImage paints a fully transparent rect, which leaves the
			// invalidated area clear, and becomes None. None paints nothing.
			if (drawMode == DrawMode.DrawImage || drawMode == DrawMode.EraseImage) {
				Paint paint = new Paint();
				RectF rect = new RectF(selectionBounds.left, selectionBounds.top, selectionBounds.right,
						selectionBounds.bottom);
				if (drawMode == DrawMode.DrawImage) {
					paint.setColor(Color.argb(180, 38, 38, 38));
					drawMode = DrawMode.EraseImage;
				} else {
					paint.setColor(Color.argb(0, 0, 0, 255));
					drawMode = DrawMode.None;
				}
				canvas.drawRoundRect(rect, 5, 5, paint);
			}
		}
	}

	/**
	 * Density-independent size: layoutKeyboard multiplies it by density for the status-bar
	 * allowance, and it also seeds insetHeight for scaleRect.
	 */
	private static final int kDefaultPadding = 25;
	/**
	 * Static and set only in the constructor, so playClickSound needs a constructed instance
	 * first.
	 */
	private static AudioManager audioManager;

	/**
	 * Set on the first hardware ACTION_DOWN and cleared on the matching ACTION_UP, so
	 * auto-repeated downs while a key is held are ignored.
	 */
	boolean keyHeld = false;
	/**
	 * Index of the key being pressed, shared by both listeners, sendKeyToCalculator and
	 * dispatchSelectedKey; -1 means no key.
	 */
	int selectedKey = -1;
	DrawMode drawMode = DrawMode.None;
	Rect displayRect = new Rect();
	Rect toggleRect = new Rect();
	/**
	 * Index is the key number; entries that buildKeyRects does not set stay null.
	 */
	Rect[] portraitKeyRects = new Rect[40];
	Rect[] landscapeKeyRects = new Rect[40];
	/**
	 * Bounds of the last pressed key, kept after release so ACTION_UP can invalidate and erase the
	 * same area.
	 */
	RectF selectionBounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

	int scaledWidth = 0;
	int marginLeft = 0;
	int scaledHeight = 0;
	int marginTop = 0;
	/**
	 * Subtracted from the reference height inside scaleRect (320 in landscape, 480 in portrait).
	 */
	private int insetHeight = kDefaultPadding;
	DisplayMetrics displayMetrics = new DisplayMetrics();

	calculator calculator;

	float touchX;
	float touchY;

	// the hidden overlay layer used for drawing a computed rectangle
	private View overlayView;
	FrameLayout inputLayout;

	/**
	 * Installed only in landscape. It maps hardware key codes to the key indices that
	 * landscapeKeyRects uses, for example KEYCODE_7 to 6 and KEYCODE_0 to 36.
	 */
	View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// This local shadows the field; the field is reached through KeyboardInput.this.
			int selectedKey = -1;
			switch (keyCode) {
			case KeyEvent.KEYCODE_0:
				selectedKey = 36;
				break;

			case KeyEvent.KEYCODE_1:
				selectedKey = 26;
				break;

			case KeyEvent.KEYCODE_2:
				selectedKey = 27;
				break;

			case KeyEvent.KEYCODE_3:
				selectedKey = 28;
				break;

			case KeyEvent.KEYCODE_4:
				selectedKey = 16;
				break;

			case KeyEvent.KEYCODE_5:
				selectedKey = 17;
				break;

			case KeyEvent.KEYCODE_6:
				selectedKey = 18;
				break;

			case KeyEvent.KEYCODE_7:
				selectedKey = 6;
				break;

			case KeyEvent.KEYCODE_8:
				selectedKey = 7;
				break;

			case KeyEvent.KEYCODE_9:
				selectedKey = 8;
				break;

			case KeyEvent.KEYCODE_A:
				selectedKey = 10;
				break;
			case KeyEvent.KEYCODE_B:
				selectedKey = 20;
				break;
			case KeyEvent.KEYCODE_D:
				selectedKey = 12;
				break;

			case KeyEvent.KEYCODE_E:
				selectedKey = 2;
				break;

			case KeyEvent.KEYCODE_F:
				selectedKey = 13;
				break;

			case KeyEvent.KEYCODE_G:
				selectedKey = 14;
				break;

			case KeyEvent.KEYCODE_H:
				selectedKey = 5;
				break;

			case KeyEvent.KEYCODE_I:
				selectedKey = 29;
				break;

			case KeyEvent.KEYCODE_J:
				selectedKey = 15;
				break;

			case KeyEvent.KEYCODE_K:
				selectedKey = 33;
				break;

			case KeyEvent.KEYCODE_L:
				selectedKey = 34;
				break;

			case KeyEvent.KEYCODE_M:
				selectedKey = 22;
				break;

			case KeyEvent.KEYCODE_N:
				selectedKey = 21;
				break;

			case KeyEvent.KEYCODE_O:
				selectedKey = 39;
				break;

			case KeyEvent.KEYCODE_P:
				selectedKey = 38;
				break;

			case KeyEvent.KEYCODE_Q:
				selectedKey = 0;
				break;

			case KeyEvent.KEYCODE_R:
				selectedKey = 3;
				break;

			case KeyEvent.KEYCODE_S:
				selectedKey = 11;
				break;

			case KeyEvent.KEYCODE_T:
				selectedKey = 4;
				break;

			case KeyEvent.KEYCODE_U:
				selectedKey = 19;
				break;

			case KeyEvent.KEYCODE_W:
				selectedKey = 1;
				break;

			case KeyEvent.KEYCODE_Y:
				selectedKey = 9;
				break;

			case KeyEvent.KEYCODE_COMMA:
				selectedKey = 23;
				break;

			case KeyEvent.KEYCODE_PERIOD:
				selectedKey = 37;
				break;

			case KeyEvent.KEYCODE_ALT_LEFT:
				selectedKey = 32;
				break;

			case KeyEvent.KEYCODE_SHIFT_LEFT:
				selectedKey = 31;
				break;

			case KeyEvent.KEYCODE_ENTER:
				selectedKey = 25;
				break;

			case KeyEvent.KEYCODE_DEL:
				selectedKey = 24;
				break;
			}

			// Unlisted key codes leave -1 and fall through untouched; returning false lets every
			// key event continue to other handlers.
			if (selectedKey != -1) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (!keyHeld) {
						// Every index produced by the switch above has a rect in landscapeKeyRects.
						// That array is filled in landscape, the only orientation where this
						// listener is installed.
						selectionBounds.set(landscapeKeyRects[selectedKey]);
						KeyboardInput.this.selectedKey = selectedKey;
						KeyboardInput.this.drawMode = DrawMode.DrawImage;
						Rect selBounds = new Rect(0, 0, 0, 0);
						selBounds.bottom = (int) selectionBounds.bottom;
						selBounds.right = (int) selectionBounds.right;
						selBounds.left = (int) selectionBounds.left;
						selBounds.top = (int) selectionBounds.top;
						overlayView.invalidate(selBounds); // signal an
															// onDraw call
						sendKeyToCalculator();
						playClickSound();
						vibrateKey();
						keyHeld = true;
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					// Release always clears the highlight. The key is dispatched only if it is the
					// one the press selected, so releasing a key dropped while another is held
					// leaves the held key alone.
					drawMode = DrawMode.EraseImage;
					Rect selBounds = new Rect(0, 0, 0, 0);
					selBounds.bottom = (int) selectionBounds.bottom;
					selBounds.right = (int) selectionBounds.right;
					selBounds.left = (int) selectionBounds.left;
					selBounds.top = (int) selectionBounds.top;
					overlayView.invalidate(selBounds); // signal an onDraw
														// call
					if (KeyboardInput.this.selectedKey == selectedKey) {
						keyHeld = false;
						dispatchSelectedKey();
					}
				}
			}
			return false;
		}
	};

	/**
	 * Press highlights and sends the key; release erases the highlight and dispatches. Returning
	 * false passes the event on to the layout's own touch handling.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchX = event.getX();
				touchY = event.getY();
				boolean continueHandling = true;
				// A tap on the display area (landscape) or the toggle area (portrait) opens a
				// dialog and leaves selectedKey at -1. That way the following ACTION_UP dispatches
				// nothing.
				if (calculator.isLandscape()) {
					if (isTouchInside(displayRect)) {
						calculator.showSplashDialog();
						selectedKey = -1;
						continueHandling = false;
					} else {
						// Each miss resets selectedKey to -1 and the first hit breaks out, so
						// after the loop selectedKey is either the hit index or -1. Null rects
						// never match.
						for (int i = 0; i < landscapeKeyRects.length; ++i) {
							if (isTouchInside(landscapeKeyRects[i])) {
								selectionBounds.set(landscapeKeyRects[i]);
								selectedKey = i;
								drawMode = DrawMode.DrawImage;
								continueHandling = true;
								break;
							}

							else {
								selectedKey = -1;
								continueHandling = false;
							}
						}
					}
				} else {
					if (isTouchInside(toggleRect)) {
						calculator.showSettingsDialog();
						selectedKey = -1;
						continueHandling = false;
					} else {

						for (int i = 0; i < portraitKeyRects.length; ++i) {
							if (isTouchInside(portraitKeyRects[i])) {
								selectionBounds.set(portraitKeyRects[i]);
								selectedKey = i;
								drawMode = DrawMode.DrawImage;
								continueHandling = true;
								break;
							} else {
								selectedKey = -1;
								continueHandling = false;
							}
						}
					}
				}

				// False whenever no key was hit, so a touch between keys neither highlights nor
				// sends anything.
				if (continueHandling) {
					Rect selBounds = new Rect(0, 0, 0, 0);
					selBounds.bottom = (int) selectionBounds.bottom;
					selBounds.right = (int) selectionBounds.right;
					selBounds.left = (int) selectionBounds.left;
					selBounds.top = (int) selectionBounds.top;
					overlayView.invalidate(selBounds); // signal an onDraw
														// call
					sendKeyToCalculator();

					playClickSound();
					vibrateKey();
				}

				break;
			case MotionEvent.ACTION_UP:
				// Runs even when no key was pressed; it then invalidates the previous key's
				// bounds, which draws nothing visible.
				drawMode = DrawMode.EraseImage;
				Rect selBounds = new Rect(0, 0, 0, 0);
				selBounds.bottom = (int) selectionBounds.bottom;
				selBounds.right = (int) selectionBounds.right;
				selBounds.left = (int) selectionBounds.left;
				selBounds.top = (int) selectionBounds.top;
				overlayView.invalidate(selBounds); // signal an onDraw call
				if (selectedKey != -1) {
					dispatchSelectedKey();
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Setting a click listener makes the layout clickable. Its own touch handling then consumes
	 * the gesture, so ACTION_UP still reaches touchListener even though that listener returns
	 * false.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * FLAG_IGNORE_GLOBAL_SETTING makes the app's vibrationEnabled switch the only check on the tap
	 * feedback.
	 */
	void vibrateKey() {
		if (calculator.vibrationEnabled) {
			if (calculator.isLandscape())
				calculator.findViewById(R.id.ll_Keyboard).performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
						HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			else
				calculator.findViewById(R.id.keyboardView).performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
						HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	/**
	 * Release-side half of a key: sendKeyToCalculator reports the press with false, and this
	 * reports the release with true.
	 */
	public void dispatchSelectedKey() {
		// key 30 opens the popup menu instead of being sent to the calculator
		if (selectedKey == 30) {
			Log.d("HPCalculator15C.calculator", "Showing Popup");
			PopupMenu menu = new PopupMenu(calculator, calculator.findViewById(R.id.menuAnchor));
			menu.setOnMenuItemClickListener(new MenuItemClickHandler(calculator));
			menu.inflate(R.menu.popup_menu);
			menu.show();
		} else {
			calculator.keyPressedHP15c(selectedKey, true);
		}
	}

	/**
	 * A volume of -1 asks AudioManager for its default effect volume.
	 */
	void playClickSound() {
		if (calculator.soundEnabled)
			audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, -1f);
	}

	/**
	 * Fits the keyboard bitmap into the screen while keeping its aspect ratio, then centres it
	 * with margins. Example: a 1080x1920 screen at density 3, not fullscreen, gives height 1845. A
	 * 640x960 bitmap then scales by min(1.6875, 1.92) = 1.6875 to 1080x1620, with marginLeft 0 and
	 * marginTop (1845 - 1620) / 2 = 112.
	 */
	public void layoutKeyboard() {

		int screenHeight = calculator.displayMetrics.heightPixels;
		int screenWidth = calculator.displayMetrics.widthPixels;
		int padding = (int) (kDefaultPadding * calculator.displayMetrics.density);

		// In fullscreen the whole height is available; otherwise 25 density-independent pixels are
		// reserved at the top.
		if (!calculator.fullscreen) {
			screenHeight -= padding;
		}
		View v = null;
		if (calculator.isLandscape()) { // landscape
			v = calculator.findViewById(R.id.ll_Keyboard);
		} else { // portrait
			v = calculator.findViewById(R.id.keyboardView);
		}
		BitmapDrawable bmap;
		if (calculator.isLandscape()) {
			bmap = (BitmapDrawable) calculator.getResources().getDrawable(R.drawable.landscape);
		} else {
			bmap = (BitmapDrawable) calculator.getResources().getDrawable(R.drawable.portrait);
		}
		float bmapWidth = bmap.getBitmap().getWidth();
		float bmapHeight = bmap.getBitmap().getHeight();
		Log.d("HPCalculator15C.Input", "bmapWidth:" + bmapWidth);

		Log.d("HPCalculator15C.Input", "bmapHeight:" + bmapHeight);
		float scaleX = screenWidth / bmapWidth;
		float scaleY = screenHeight / bmapHeight;
		float scale = scaleX < scaleY ? scaleX : scaleY;

		scaledWidth = (int) (scale * bmapWidth);
		scaledHeight = (int) (scale * bmapHeight);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
		v.setLayoutParams(layoutParams);

		marginLeft = (screenWidth - scaledWidth) / 2;
		marginTop = (screenHeight - scaledHeight) / 2;
		// Rounding of scale can push a scaled side past the screen by a pixel, so negative margins
		// are clamped to zero.
		if (marginLeft < 0)
			marginLeft = 0;
		if (marginTop < 0)
			marginTop = 0;
		Log.d("HPCalculator15C.Input", "mApplicationInstance.fullScreen:" + calculator.fullscreen);
		Log.d("HPCalculator15C.Input", "marginWidth:marginHeight" + marginLeft + ":" + marginTop);

		calculator.setDisplaySize(scaledWidth, scaledHeight);
		// FrameLayout.LayoutParams is a MarginLayoutParams, so this applies to the params set
		// above and adds equal margins on opposite sides.
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			Log.d("HPCalculator15C.Input", "l, t, r, b : " + marginLeft + ", " + marginTop + ", " + marginLeft + ", " + marginTop);
			marginParams.setMargins(marginLeft, marginTop, marginLeft, marginTop);
			v.requestLayout();
		}
	}

	/**
	 * Order matters here. layoutKeyboard must set scaledWidth and scaledHeight before
	 * buildKeyRects, or every scaled rect collapses to zero size. The overlay is added after the
	 * rects exist.
	 */
	KeyboardInput(calculator calc) {
		calculator = calc;
		calculator.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		if (calculator.isLandscape())
			inputLayout = calculator.findViewById(R.id.ll_Keyboard);
		else
			inputLayout = calculator.findViewById(R.id.keyboardView);

		if (calculator.isLandscape())
			inputLayout.setOnKeyListener(keyListener);

		layoutKeyboard();
		buildKeyRects();
		overlayView = new OverlayView(calculator);
		inputLayout.addView(overlayView);
		inputLayout.setOnTouchListener(touchListener);
		inputLayout.setOnClickListener(clickListener);
		audioManager = (AudioManager) calc.context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Coordinates are in a reference layout, 480 wide in landscape and 320 wide in portrait, and
	 * scaleRect converts them to pixels of the scaled image. Portrait index 25 and landscape index
	 * 25 span two rows in height.
	 */
	void buildKeyRects() {
		// portraitKeyRects is filled only when isLandscape() is false, and landscapeKeyRects only
		// when it is true. Each is read by the matching branch of touchListener. Indices not
		// listed stay null and never match a touch.
		if (!calculator.isLandscape()) {
			toggleRect = scaleRect(270, 0, 310, 70);

			for (int i = 0; i < portraitKeyRects.length; ++i) {
				switch (i) {
				case 0:
					portraitKeyRects[i] = scaleRect(193, 127, 248, 178);
					break;
				case 4:
					portraitKeyRects[i] = scaleRect(133, 127, 188, 178);
					break;
				case 5:
					portraitKeyRects[i] = scaleRect(193, 392, 248, 443);
					break;
				case 6:
					portraitKeyRects[i] = scaleRect(73, 194, 128, 245);
					break;
				case 7:
					portraitKeyRects[i] = scaleRect(133, 194, 188, 245);
					break;
				case 8:
					portraitKeyRects[i] = scaleRect(193, 194, 248, 245);
					break;
				case 9:
					portraitKeyRects[i] = scaleRect(253, 194, 308, 245);
					break;
				case 16:
					portraitKeyRects[i] = scaleRect(73, 260, 128, 311);
					break;
				case 17:
					portraitKeyRects[i] = scaleRect(133, 260, 188, 311);
					break;
				case 18:
					portraitKeyRects[i] = scaleRect(193, 260, 248, 311);
					break;
				case 19:
					portraitKeyRects[i] = scaleRect(253, 260, 308, 311);
					break;
				case 22:
					portraitKeyRects[i] = scaleRect(13, 260, 68, 311);
					break;
				case 23:
					portraitKeyRects[i] = scaleRect(13, 194, 68, 245);
					break;
				case 24:
					portraitKeyRects[i] = scaleRect(253, 127, 308, 178);
					break;
				case 25:
					portraitKeyRects[i] = scaleRect(13, 326, 68, 445);
					break;
				case 26:
					portraitKeyRects[i] = scaleRect(73, 326, 128, 377);
					break;
				case 27:
					portraitKeyRects[i] = scaleRect(133, 326, 188, 377);
					break;
				case 28:
					portraitKeyRects[i] = scaleRect(193, 326, 248, 377);
					break;
				case 29:
					portraitKeyRects[i] = scaleRect(253, 326, 308, 377);
					break;
				case 33:
					portraitKeyRects[i] = scaleRect(13, 127, 68, 178);
					break;
				case 34:
					portraitKeyRects[i] = scaleRect(73, 127, 128, 178);
					break;
				case 36:
					portraitKeyRects[i] = scaleRect(73, 392, 128, 443);
					break;
				case 37:
					portraitKeyRects[i] = scaleRect(133, 392, 188, 443);
					break;
				case 39:
					portraitKeyRects[i] = scaleRect(253, 392, 308, 443);
					break;
				default:
					break;
				}
			}
		}
		if (calculator.isLandscape()) {
			displayRect = scaleRect(410, 0, 470, 50);
			for (int i = 0; i < landscapeKeyRects.length; ++i) {
				switch (i) {
				case 0:
					landscapeKeyRects[i] = scaleRect(22, 85, 60, 120);
					break;
				case 1:
					landscapeKeyRects[i] = scaleRect(66, 85, 104, 120);
					break;
				case 2:
					landscapeKeyRects[i] = scaleRect(110, 85, 148, 120);
					break;
				case 3:
					landscapeKeyRects[i] = scaleRect(155, 85, 193, 120);
					break;
				case 4:
					landscapeKeyRects[i] = scaleRect(198, 85, 236, 120);
					break;
				case 5:
					landscapeKeyRects[i] = scaleRect(242, 85, 280, 120);
					break;
				case 6:
					landscapeKeyRects[i] = scaleRect(286, 85, 324, 120);
					break;
				case 7:
					landscapeKeyRects[i] = scaleRect(331, 85, 369, 120);
					break;
				case 8:
					landscapeKeyRects[i] = scaleRect(376, 85, 414, 120);
					break;
				case 9:
					landscapeKeyRects[i] = scaleRect(418, 85, 456, 120);
					break;
				case 10:
					landscapeKeyRects[i] = scaleRect(22, 138, 60, 173);
					break;
				case 11:
					landscapeKeyRects[i] = scaleRect(66, 138, 104, 173);
					break;
				case 12:
					landscapeKeyRects[i] = scaleRect(110, 138, 148, 173);
					break;
				case 13:
					landscapeKeyRects[i] = scaleRect(155, 138, 193, 173);
					break;
				case 14:
					landscapeKeyRects[i] = scaleRect(198, 138, 236, 173);
					break;
				case 15:
					landscapeKeyRects[i] = scaleRect(242, 138, 280, 173);
					break;
				case 16:
					landscapeKeyRects[i] = scaleRect(286, 138, 324, 173);
					break;
				case 17:
					landscapeKeyRects[i] = scaleRect(331, 138, 369, 173);
					break;
				case 18:
					landscapeKeyRects[i] = scaleRect(376, 138, 414, 173);
					break;
				case 19:
					landscapeKeyRects[i] = scaleRect(418, 138, 456, 173);
					break;
				case 20:
					landscapeKeyRects[i] = scaleRect(22, 190, 60, 225);
					break;
				case 21:
					landscapeKeyRects[i] = scaleRect(66, 190, 104, 225);
					break;
				case 22:
					landscapeKeyRects[i] = scaleRect(110, 190, 148, 225);
					break;
				case 23:
					landscapeKeyRects[i] = scaleRect(155, 190, 193, 225);
					break;
				case 24:
					landscapeKeyRects[i] = scaleRect(198, 190, 236, 225);
					break;
				case 25:
					landscapeKeyRects[i] = scaleRect(242, 190, 280, 278);
					break;
				case 26:
					landscapeKeyRects[i] = scaleRect(286, 190, 324, 225);
					break;
				case 27:
					landscapeKeyRects[i] = scaleRect(331, 190, 369, 225);
					break;
				case 28:
					landscapeKeyRects[i] = scaleRect(376, 190, 414, 225);
					break;
				case 29:
					landscapeKeyRects[i] = scaleRect(418, 190, 456, 225);
					break;
				case 30:
					landscapeKeyRects[i] = scaleRect(22, 242, 60, 277);
					break;
				case 31:
					landscapeKeyRects[i] = scaleRect(66, 242, 104, 277);
					break;
				case 32:
					landscapeKeyRects[i] = scaleRect(110, 242, 148, 277);
					break;
				case 33:
					landscapeKeyRects[i] = scaleRect(155, 242, 193, 277);
					break;
				case 34:
					landscapeKeyRects[i] = scaleRect(198, 242, 236, 277);
					break;
				case 36:
					landscapeKeyRects[i] = scaleRect(286, 242, 324, 277);
					break;
				case 37:
					landscapeKeyRects[i] = scaleRect(331, 242, 369, 277);
					break;
				case 38:
					landscapeKeyRects[i] = scaleRect(376, 242, 414, 277);
					break;
				case 39:
					landscapeKeyRects[i] = scaleRect(418, 242, 456, 277);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Edges are excluded because of the strict comparisons, so a touch exactly on a key border
	 * hits neither neighbour. It uses the last ACTION_DOWN position in touchX and touchY.
	 */
	boolean isTouchInside(Rect rect) {
		if (rect != null) {
			float left = rect.left;
			float right = rect.right;
			float top = rect.top;
			float bottom = rect.bottom;

			return (touchX > left && touchX < right && touchY > top && touchY < bottom);
		} else {
			return false;
		}
	}

	/**
	 * Leaves inputLayout null, so a second call would fail on removeView.
	 */
	public void removeKeyboard() {
		inputLayout.removeView(overlayView);
		inputLayout = null;
	}

	/**
	 * Since density equals densityDpi / 160, the landscape factors reduce to x * scaledWidth / 480
	 * and y * scaledHeight / (320 - insetHeight). In portrait they reduce to x * scaledWidth / 320
	 * and y * scaledHeight / 455. Example, portrait with scaledWidth 1080: left 73 gives 73 * 1080
	 * / 320 = 246.375, truncated to 246.
	 */
	Rect scaleRect(int left, int top, int right, int bottom) {
		float pixelRatio = displayMetrics.density;
		float dpi = displayMetrics.densityDpi;
		int l, r, t, b;
		if (calculator.isLandscape()) {
			l = (int) ((scaledWidth / dpi / 3.f) * (left * pixelRatio));
			t = (int) (scaledHeight / dpi / ((320 - insetHeight) / 160.) * (top * pixelRatio));
			r = (int) ((scaledWidth / dpi / 3.f) * (right * pixelRatio));
			b = (int) (scaledHeight / dpi / ((320 - insetHeight) / 160.) * (bottom * pixelRatio));
		} else {
			l = (int) ((scaledWidth / dpi / 2.f) * (left * pixelRatio));
			t = (int) (scaledHeight / dpi / ((480 - insetHeight) / 160.) * (top * pixelRatio));
			r = (int) ((scaledWidth / dpi / 2.f) * (right * pixelRatio));
			b = (int) (scaledHeight / dpi / ((480 - insetHeight) / 160.) * (bottom * pixelRatio));
		}

		return new Rect(l, t, r, b);
	}

	/**
	 * Press-side half of a key. Most indices are pushed to the calc thread unchanged, while 30, 35
	 * and any unlisted value push nothing. Then, for all keys except 30, it reports the press and
	 * wakes the thread.
	 */
	public void sendKeyToCalculator() {
		switch (selectedKey) {

		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 31:
		case 32:
		case 33:
		case 34:
		case 36:
		case 37:
		case 38:
		case 39:
			calculator.getCalcThread().push(selectedKey);
			break;

		// After pushing 9, the keyboard layout is recomputed from the current metrics.
		case 9:
			calculator.getCalcThread().push(9);
			layoutKeyboard();
			break;

		case 10:
			// In portrait, a full press and release of key 32 is queued and signalled before 10 is
			// pushed. The notify in between wakes the calc thread for the 32.
			if (!calculator.isLandscape()) {
				calculator.getCalcThread().push(32);

				calculator.keyPressedHP15c(32, false);
				synchronized (calculator.getCalcThread()) // Need to notify
															// possibly waiting
															// event
				{
					calculator.getCalcThread().notify();
				}
				calculator.keyPressedHP15c(32, true);
			}
			calculator.getCalcThread().push(10);
			break;

		default:
		}

		if (selectedKey != 30) {
			calculator.keyPressedHP15c(selectedKey, false);
		}

		// notify must be called while holding the thread object's monitor, otherwise Java throws
		// IllegalMonitorStateException; the notify wakes the calc thread after a key push.
		synchronized (calculator.getCalcThread()) {
			if (selectedKey != 30) {
				calculator.getCalcThread().notify();
			}
		}

	}
}
