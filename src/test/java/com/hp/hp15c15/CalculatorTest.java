package com.hp.hp15c15;

import static com.hp.hp15c15.Launch.lcd;
import static com.hp.hp15c15.Launch.start;
import static com.hp.hp15c15.Launch.touch;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	static void keys(calculator calc, int... keys) {
		for (int key : keys)
			touch(calc, key);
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
}
