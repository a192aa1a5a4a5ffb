/*
 * Converts and formats numbers for the user's screens. Every unit-dependent helper reads the
 * metric flag from UserProfile again on each call, so a change of unit shows up at once. Unit
 * labels come from string resources through the app context. All numeric formats use Locale.US, so
 * the decimal mark is always "." whatever the device locale. The heart-rate zone is measured
 * against CalorieCalculator.maxHeartRate, the same maximum that activity points use.
 */
package com.quaveza.iconsole4th.util;

import com.quaveza.iconsole4th.App;
import com.quaveza.iconsole4th.R;
import com.quaveza.iconsole4th.db.UserProfile;

import java.util.Locale;

/**
 * Number formats and the conversions to the user's unit (metric or imperial, from UserProfile).
 */
public class UnitUtil {
    public static final double KG_TO_LBS = 2.20462;
    public static final double METER_TO_FEET = 3.28084;

    /**
     * Reads the profile on each call; nothing is cached here.
     */
    private static boolean isMetric() {
        return UserProfile.getUserProfile().isMetric();
    }

    public static String getMassUnit() {
        return App.getAppContext().getString(isMetric() ? R.string.str_unit_kg : R.string.str_unit_lb);
    }

    /**
     * type 0: long distances (km or mi), 1: short ones (m or ft).
     */
    public static String getDistanceUnit(int type) {
        // Any type other than 1, not only 0, gets the long-distance unit.
        if (type == 1) {
            return App.getAppContext().getString(isMetric() ? R.string.str_unit_m : R.string.str_unit_ft);
        }
        return App.getAppContext().getString(isMetric() ? R.string.str_unit_km : R.string.str_unit_mi);
    }

    /**
     * Converts whatever the user's unit is; the caller decides when it applies, e.g. 5 kg gives
     * 11.0231 lb.
     */
    public static double kg2lbs(double kg) {
        return kg * KG_TO_LBS;
    }

    /**
     * The inverse of kg2lbs with the same factor, so a round trip only differs by floating-point
     * error.
     */
    public static double lbs2kg(double lbs) {
        return lbs / KG_TO_LBS;
    }

    /**
     * Imperial only: 100 m becomes 328.084 ft, while a metric user gets 100 back unchanged.
     */
    public static double meter2FeetIfNeeded(double meter) {
        return isMetric() ? meter : meter * METER_TO_FEET;
    }

    /**
     * Always kilograms, whatever unit the user has chosen.
     */
    public static String toMetricMassString(double kg) {
        return String.format(Locale.US, "%.1f %s", kg,
                App.getAppContext().getString(R.string.str_unit_kg));
    }

    public static String intString(int value) {
        return String.format(Locale.US, "%d", value);
    }

    public static String floatString1f(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    public static String floatString2f(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String timeString(int seconds) {
        // For example, 3725 s gives "1:02:05", while 125 s gives "2:05" and 3600 s switches to
        // "1:00:00".
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The heart-rate zone (1 to 5, by the share of the maximum heart rate), "-" without a heart rate.
     */
    public static String getReadableHrZone(int hr) {
        if (hr <= 0) {
            return "-";
        }
        // With no birthday the age is 30, so the maximum is 190; a rate of 150 is a share of 0.789
        // and lands in zone 3.
        double share = hr / (double) CalorieCalculator.maxHeartRate();
        // Each bound belongs to the higher zone: a share of exactly 0.6 is zone 2, and 0.9 or more
        // is zone 5.
        int zone = share < 0.6 ? 1 : share < 0.7 ? 2 : share < 0.8 ? 3 : share < 0.9 ? 4 : 5;
        return App.getAppContext().getString(R.string.fmt_hr_zone, zone);
    }
}
