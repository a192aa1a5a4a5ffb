package com.quaveza.iconsole4th.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quaveza.iconsole4th.App;

import java.util.Date;

/**
 * The user's profile (the columns of UserProfile_Table). There is always one: a metric profile is
 * made and kept on disk the first time it is asked for.
 */
public class UserProfile {
    public static final int UNIT_METRIC = 0;
    public static final int UNIT_IMPERIAL = 1;

    private static final String PREFS = "UserProfile";
    private static final String KEY = "profile";

    public long id;
    public long userID;
    public Date createdTime;
    public Date lastUpdatedTime;
    public String photoUrl;
    public String name;
    public String email;
    public Date birthday;
    public int gender;
    public double height;
    public double weight;
    public String region;
    public int unit = UNIT_METRIC;
    public boolean notification;
    public int notificationInterval;
    public int notificationType;
    public int privacy_policy;
    public String bsToekn;
    public String bsRenewToken;

    /**
     * Read from disk on each call; changes to the returned object are kept by save().
     */
    public static synchronized UserProfile getUserProfile() {
        String json = prefs().getString(KEY, null);
        if (json != null) {
            return new Gson().fromJson(json, UserProfile.class);
        }
        UserProfile profile = new UserProfile();
        profile.createdTime = new Date();
        profile.save();
        return profile;
    }

    public boolean isMetric() {
        return unit == UNIT_METRIC;
    }

    public boolean hasToken() {
        return bsToekn != null && !bsToekn.isEmpty();
    }

    public void save() {
        lastUpdatedTime = new Date();
        prefs().edit().putString(KEY, new Gson().toJson(this)).commit();
    }

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
