/*
 * Feeds acceleration readings into AccCalcSpeed.getFixSpeedState and checks when the returned
 * state changes. One test walks the state through 1, -1 and 0; the other checks that equal
 * readings in a row are counted once.
 */
package com.telmevia.adas.sensor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccCalcSpeedTest {

    /** Three readings below -1.2 mean accelerating, three above 1.2 braking, three near 0 steady. */
    @Test
    public void stateFollowsThreeReadingsPastTheThreshold() {
        AccCalcSpeed calc = new AccCalcSpeed();
        // The first two readings past the threshold still return 0, and the third turns the state
        // to 1.
        assertEquals(0, calc.getFixSpeedState(-1.5));
        assertEquals(0, calc.getFixSpeedState(-1.6));
        assertEquals(1, calc.getFixSpeedState(-1.7));

        // Coming from 1, three readings above 1.2 give -1.
        calc.getFixSpeedState(1.5);
        calc.getFixSpeedState(1.6);
        assertEquals(-1, calc.getFixSpeedState(1.7));

        // Three readings near 0 bring the state back to 0.
        calc.getFixSpeedState(0.1);
        calc.getFixSpeedState(0.2);
        assertEquals(0, calc.getFixSpeedState(0.3));
    }

    /** A reading equal to the one before is not counted again. */
    @Test
    public void repeatedReadingCountsOnce() {
        AccCalcSpeed calc = new AccCalcSpeed();
        // Five equal readings of -2.0 count as one, so the state stays 0; then -2.1 makes two and
        // -2.2 makes three, which gives 1.
        for (int i = 0; i < 5; i++) {
            assertEquals(0, calc.getFixSpeedState(-2.0));
        }
        calc.getFixSpeedState(-2.1);
        assertEquals(1, calc.getFixSpeedState(-2.2));
    }
}
