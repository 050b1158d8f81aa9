/*
 * Checks how LcdView splits the text it is given into display text and eleven trailing annunciator
 * flags, and how the running text sets the calculator's ignore-input flag.
 */
package com.hp.hp15c15;

import static com.hp.hp15c15.Launch.lcd;
import static com.hp.hp15c15.Launch.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LcdViewTest {

	@Test
	public void lastElevenCharactersAreTheAnnunciators() throws Exception {
		calculator calc = start();
		calc.lcd.setDisplayText("1.2345" + "10010000000");
		// Flags one and four of 10010000000 are lit, so the labels - and f follow the text.
		assertEquals("1.2345 - f", lcd(calc));
		calc.lcd.setDisplayText("1234567890");
		// Text shorter than eleven characters is ignored and the previous display stays.
		assertEquals("1.2345 - f", lcd(calc));
		calc.lcd.setDisplayText("00000000001");
		assertEquals(" PRGM", lcd(calc));
	}

	@Test
	public void runningTextBlocksInputUntilOtherTextComes() {
		calculator calc = start();
		String running = "RUNNIN9" + "00000000000";
		calc.lcd.setDisplayText(running);
		assertTrue(calc.isIgnoreInput());
		calc.setIgnoreInput(false);
		// The same running text a second time leaves the flag off, while other text clears a flag
		// set by hand.
		calc.lcd.setDisplayText(running);
		assertFalse(calc.isIgnoreInput());
		calc.setIgnoreInput(true);
		calc.lcd.setDisplayText("0.0000" + "00000000000");
		assertFalse(calc.isIgnoreInput());
	}
}
