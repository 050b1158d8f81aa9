/*
 * Checks the keypad's touch handling: a pressed key is highlighted through a draw-mode cycle that
 * ends when an overlay view draws, and hit testing on a key rectangle leaves out all four edges.
 */
package com.hp.hp15c15;

import static com.hp.hp15c15.Launch.settle;
import static com.hp.hp15c15.Launch.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardInputTest {

	static boolean touches(KeyboardInput keypad, float x, float y, Rect rect) {
		// Sets the stored touch point directly, so isTouchInside is tested without sending any
		// event.
		keypad.touchX = x;
		keypad.touchY = y;
		return keypad.isTouchInside(rect);
	}

	@Test
	public void pressedKeyIsHighlightedUntilRelease() {
		calculator calc = start();
		KeyboardInput keypad = calc.keypad;
		Rect key = keypad.portraitKeyRects[26];
		keypad.inputLayout.dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, key.exactCenterX(), key.exactCenterY(), 0));
		assertEquals(DrawMode.DrawImage, keypad.drawMode);
		assertEquals(new RectF(key), keypad.selectionBounds);
		keypad.inputLayout.dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, key.exactCenterX(), key.exactCenterY(), 0));
		// Release only asks for the highlight to be erased; the mode returns to None once the
		// overlay, the frame's last child, has drawn.
		assertEquals(DrawMode.EraseImage, keypad.drawMode);
		View overlay = keypad.inputLayout.getChildAt(keypad.inputLayout.getChildCount() - 1);
		overlay.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		assertEquals(DrawMode.None, keypad.drawMode);
		// Lets the calc thread finish the key this touch queued before the test ends.
		settle(calc);
	}

	@Test
	public void touchesOnAnEdgeOrOfNoRectangleDoNotCount() {
		KeyboardInput keypad = start().keypad;
		Rect rect = new Rect(10, 20, 30, 40);
		assertTrue(touches(keypad, 11, 21, rect));
		assertTrue(touches(keypad, 29, 39, rect));
		// With the rectangle 10,20 to 30,40, x of 10 or 30 and y of 20 or 40 all miss, unlike
		// Rect.contains, which counts the left and top edges; a null rectangle misses too.
		assertFalse(touches(keypad, 10, 30, rect));
		assertFalse(touches(keypad, 30, 30, rect));
		assertFalse(touches(keypad, 20, 20, rect));
		assertFalse(touches(keypad, 20, 40, rect));
		assertFalse(touches(keypad, 20, 30, null));
	}
}
