/*
 * Holds a UTC instant and a place given in radians, and on calcSunAndMoon asks commons-suncalc for
 * the Sun's and the Moon's positions as seen from there, keeping them in the public sun and moon
 * fields. The constructor only stores its arguments, so both fields stay null until calcSunAndMoon
 * has run. The private when helper puts the same time and place on both suncalc builders, turning
 * the place into degrees. Position turns suncalc's degree results back into radians.
 */
package com.miberel.sunqibla.helper;

import org.shredzone.commons.suncalc.MoonPosition;
import org.shredzone.commons.suncalc.SunPosition;
import org.shredzone.commons.suncalc.param.LocationParameter;
import org.shredzone.commons.suncalc.param.TimeParameter;

/**
 * Sun and Moon positions for a UTC date and time (month 1 to 12) and a place, computed with
 * commons-suncalc. All angles are in radians: azimuth from north through east, 0 to 2π, and
 * elevation above the horizon, negative below it.
 */
public class SunMoonCalculator {

    /**
     * Both are null before the first calcSunAndMoon, and each call replaces both with fresh
     * objects.
     */
    public Position sun, moon;

    private final int year, month, day, hour, minute, second;
    private final double longitude, latitude;

    /**
     * Longitude comes before latitude here, and both must be in radians; nothing is range-checked.
     */
    public SunMoonCalculator(int year, int month, int day, int hour, int minute, int second,
                             double longitude, double latitude) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public void calcSunAndMoon() {
        SunPosition sunPosition = when(SunPosition.compute()).execute();
        MoonPosition moonPosition = when(MoonPosition.compute()).execute();
        sun = new Position(sunPosition.getAzimuth(), sunPosition.getAltitude());
        moon = new Position(moonPosition.getAzimuth(), moonPosition.getAltitude());
    }

    /**
     * Sets this calculator's time and place on either position's parameters; suncalc takes the
     * place in degrees.
     */
    private <T extends TimeParameter<T> & LocationParameter<T>> T when(T parameters) {
        // suncalc's at takes latitude first, so the order flips from the constructor's; utc()
        // makes the stored fields count as UTC, not the device's zone.
        return parameters.on(year, month, day, hour, minute, second).utc()
                .at(Math.toDegrees(latitude), Math.toDegrees(longitude));
    }

    public static class Position {
        public final double azimuth, elevation;

        /**
         * suncalc reports azimuth and altitude in degrees, which is why both are converted here.
         */
        Position(double azimuthDegrees, double elevationDegrees) {
            azimuth = Math.toRadians(azimuthDegrees);
            elevation = Math.toRadians(elevationDegrees);
        }
    }
}
