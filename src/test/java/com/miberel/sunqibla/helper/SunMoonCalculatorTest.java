/*
 * Checks SunMoonCalculator against well-known sky geometry: equinox noon and midnight, sunrise,
 * solstice noon and a full Moon. The at helper takes degrees, converts them to the radians the
 * calculator expects, and runs calcSunAndMoon before returning it.
 */
package com.miberel.sunqibla.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SunMoonCalculatorTest {

    private static SunMoonCalculator at(int month, int day, int hour, double longitude, double latitude) {
        SunMoonCalculator calculator = new SunMoonCalculator(2024, month, day, hour, 0, 0,
                Math.toRadians(longitude), Math.toRadians(latitude));
        calculator.calcSunAndMoon();
        return calculator;
    }

    @Test
    public void sunStandsOverheadAtEquinoxNoonAndBelowAtMidnight() {
        assertTrue(at(3, 20, 12, -2, 0).sun.elevation > Math.toRadians(85));
        assertTrue(at(3, 20, 0, 0, 0).sun.elevation < Math.toRadians(-80));
    }

    @Test
    public void azimuthRunsFromNorthThroughEast() {
        // Equinox sunrise on the equator: due east. Summer noon north of the tropic: due south.
        assertEquals(Math.PI / 2, at(3, 20, 6, 0, 0).sun.azimuth, Math.toRadians(3));
        assertEquals(Math.PI, at(6, 21, 12, 0, 50).sun.azimuth, Math.toRadians(3));
    }

    @Test
    public void moonStandsOppositeTheSunAtFullMoon() {
        // On a full Moon, an hour after sunrise on the equator, the Sun is up and the Moon has
        // just set on the opposite side, so their azimuths lie about π apart.
        SunMoonCalculator fullMoon = at(3, 25, 7, 0, 0);
        assertEquals(Math.PI, Math.abs(fullMoon.sun.azimuth - fullMoon.moon.azimuth), Math.toRadians(10));
        assertTrue(fullMoon.sun.elevation > 0 && fullMoon.moon.elevation < 0);
    }
}
