package com.quaveza.iconsole4th;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaveza.iconsole4th.db.UserProfile;
import com.quaveza.iconsole4th.interfaces.BSCallback;

import quaveza.ble4th.WorkoutStatus;

/**
 * The app's running state shared by the screens: the cloud token and the heart rate.
 */
public class FlowControl {
    private static FlowControl sInstance;

    public static synchronized FlowControl getInstance() {
        if (sInstance == null) {
            sInstance = new FlowControl();
        }
        return sInstance;
    }

    /**
     * Asks the cloud for a fresh token for the user's renew token and keeps it in the user profile,
     * then runs done on the main thread; done runs also when the cloud refuses or can't be reached,
     * with the token the profile had.
     */
    public void refreshToken(Runnable done) {
        CloudControl.refreshToken(UserProfile.getUserProfile().bsRenewToken, new BSCallback() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                if (jsonElement != null && jsonElement.isJsonObject()) {
                    JsonObject o = jsonElement.getAsJsonObject();
                    UserProfile profile = UserProfile.getUserProfile();
                    if (o.has("token")) {
                        profile.bsToekn = o.get("token").getAsString();
                    }
                    if (o.has("renew_token")) {
                        profile.bsRenewToken = o.get("renew_token").getAsString();
                    }
                    profile.save();
                }
                done.run();
            }

            @Override
            public void onError(String error) {
                done.run();
            }
        });
    }

    /**
     * The heart-rate belt's last value, 0 when there is none or it is stale.
     */
    public int getBleHeartRate() {
        return WorkoutStatus.getInstance().getBleHrBeltValue();
    }
}
