/*
 * Exercises CalcThread as a key queue and the calculator's private handleKeybuffer entry to it.
 * The first two tests use the queue alone, with a null calculator; the others check that a key
 * pushed before the worker starts is still handled, and map each handleKeybuffer code to a queue
 * operation.
 */
package com.hp.hp15c15;

import static com.hp.hp15c15.Launch.launch;
import static com.hp.hp15c15.Launch.lcd;
import static com.hp.hp15c15.Launch.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalcThreadTest {

	@Test
	public void keysComeOutInOrderAcrossTheWrap() {
		CalcThread buffer = new CalcThread(null);
		// An empty queue answers -1 to pop rather than blocking or throwing.
		assertEquals(-1, buffer.pop());
		// Thirty keys in three rounds of ten pass through a queue that holds fifteen, so the read
		// and write positions wrap, and first-in first-out order must hold across the wrap.
		for (int round = 0; round < 3; round++) {
			for (int key = 0; key < 10; key++)
				buffer.push(round * 10 + key);
			assertEquals(round * 10, buffer.peek());
			assertFalse(buffer.isBufferEmpty());
			for (int key = 0; key < 10; key++)
				assertEquals(round * 10 + key, buffer.pop());
			assertTrue(buffer.isBufferEmpty());
			assertEquals(-1, buffer.pop());
		}
		buffer.push(5);
		buffer.clearBuffer();
		assertTrue(buffer.isBufferEmpty());
	}

	@Test
	public void fullBufferDropsNewKeysAndKeepsTheOthers() {
		CalcThread buffer = new CalcThread(null);
		// The sixteenth push finds the queue full and is dropped: keys 0 to 14 come out, then the
		// queue is empty.
		for (int key = 0; key < 16; key++)
			buffer.push(key);
		for (int key = 0; key < 15; key++)
			assertEquals(key, buffer.pop());
		assertTrue(buffer.isBufferEmpty());
	}

	@Test
	public void keyQueuedBeforeTheWorkerWaitsIsTaken() throws Exception {
		calculator calc = launch().pause().get();
		// The worker is created and fed one key before it is started, so the key is already
		// waiting when the worker first looks; the LCD showing 1 proves it was not lost.
		calc.calcThread = new CalcThread(calc);
		calc.calcThread.push(26);
		calc.startCalcThread();
		settle(calc);
		assertEquals("1", lcd(calc));
	}

	@Test
	public void handleKeybufferCodes() throws Exception {
		calculator calc = Robolectric.buildActivity(calculator.class).get();
		Method handle = calculator.class.getDeclaredMethod("handleKeybuffer", int.class);
		handle.setAccessible(true);
		// On an activity that is only built, codes 0 to 2 answer -1 and code 3 reports an empty
		// queue.
		for (int code = 0; code < 3; code++)
			assertEquals(-1, handle.invoke(calc, code));
		assertEquals(1, handle.invoke(calc, 3));
		calc.calcThread = new CalcThread(calc);
		calc.calcThread.push(7);
		calc.calcThread.push(8);
		// Traced by these asserts: code 3 answers 0 when keys wait, 2 peeks at the head (7, and
		// still 7 after the peek), 1 pops it, 2 then sees 8, 4 gives -1, and 0 clears, after which
		// 3 is 1 and a pop is -1.
		assertEquals(0, handle.invoke(calc, 3));
		assertEquals(7, handle.invoke(calc, 2));
		assertEquals(7, handle.invoke(calc, 1));
		assertEquals(8, handle.invoke(calc, 2));
		assertEquals(-1, handle.invoke(calc, 4));
		handle.invoke(calc, 0);
		assertEquals(1, handle.invoke(calc, 3));
		assertEquals(-1, handle.invoke(calc, 1));
	}
}
