package com.quaveza.iconsole4th.util;

import com.quaveza.iconsole4th.db.UserProfile;

import java.util.Calendar;
import java.util.Date;

/**
 * Energy from heart rate over one tick, for the user of UserProfile: calories by the heart-rate
 * equations of Keytel et al. (2005), and BAI (activity points: minutes weighted by the share of the
 * maximum heart rate, counted from half of it on). No heart rate, no energy.
 */
public class CalorieCalculator {
    private static final double DEFAULT_WEIGHT_KG = 70;
    private static final int DEFAULT_AGE = 30;

    public static double calcCaloriesTick(int hr, int tickMs) {
        if (hr <= 0) {
            return 0;
        }
        UserProfile p = UserProfile.getUserProfile();
        double weight = p.weight > 0 ? p.weight : DEFAULT_WEIGHT_KG;
        int age = age(p.birthday);
        double kJPerMin;
        if (p.gender == 1) {
            kJPerMin = -20.4022 + 0.4472 * hr - 0.1263 * weight + 0.074 * age;
        } else {
            kJPerMin = -55.0969 + 0.6309 * hr + 0.1988 * weight + 0.2017 * age;
        }
        double kcal = kJPerMin / 4.184 * tickMs / 60000.0;
        return Math.max(kcal, 0);
    }

    public static double calcBaiTick(int hr, int tickMs) {
        double share = hr / (double) maxHeartRate();
        if (share < 0.5) {
            return 0;
        }
        return share * tickMs / 60000.0;
    }

    static int maxHeartRate() {
        return 220 - age(UserProfile.getUserProfile().birthday);
    }

    private static int age(Date birthday) {
        if (birthday == null) {
            return DEFAULT_AGE;
        }
        Calendar now = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age > 0 ? age : DEFAULT_AGE;
    }
}
