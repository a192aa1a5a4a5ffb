/*
 * Sends every cloud call through requestUrl. request joins a path to the base URL, and requestUrl
 * builds an OkHttp request with an optional JSON body and bearer header and enqueues it on the one
 * shared client. deliver then hands the outcome to the main thread. saveEgravityProfile and the
 * refresh-token saves read bsToekn from UserProfile at call time, so a token renewed into the
 * profile is used by the next such call. The static URL constants read the base URL when the class
 * is first loaded, which needs App.onCreate to have stored the context already.
 */
package com.quaveza.iconsole4th;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaveza.iconsole4th.db.UserProfile;
import com.quaveza.iconsole4th.interfaces.BSCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's cloud: JSON over HTTP at the base URL of the cloud_base_url resource, the user's token
 * as a bearer token. Each answer reaches its callback on the main thread: the JSON body of a 2xx
 * answer, else an error message.
 */
public class CloudControl {
    /**
     * Content type of every request body, sent as UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient sClient = new OkHttpClient();
    /**
     * Bound to the main looper, so callbacks can touch views even though OkHttp answers on its own
     * threads.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static String getBaseUrl() {
        // Read on each call; App.getAppContext() is null until App.onCreate has run.
        return App.getAppContext().getString(R.string.cloud_base_url);
    }

    /** + the current version: the newest firmware's info, {"chipset", "changelog", "latest_version", "file_type"}. */
    public static final String WA_DFU_FIRMWARE_INFO = getBaseUrl() + "firmware/info/";
    /** + latest_version + "." + file_type: the firmware file. */
    public static final String WA_DFU_FIRMWARE_DOWNLOAD = getBaseUrl() + "firmware/download/";

    /** Answers {"token": ..., "renew_token": ...}. */
    public static void refreshToken(String renewToken, BSCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("renew_token", renewToken);
        // No bearer header here: the renew token travels in the body instead.
        request("POST", "auth/token", null, body.toString(), callback);
    }

    public static void saveEgravityProfile(String json, BSCallback callback) {
        request("POST", "egravity/profiles", UserProfile.getUserProfile().bsToekn, json, callback);
    }

    /** Answers a JSON array of profiles. */
    public static void getEgravityProfiles(String token, BSCallback callback) {
        request("GET", "egravity/profiles", token, null, callback);
    }

    public static void deleteEgravityProfile(String token, int id, BSCallback callback) {
        // For id 5 the path is egravity/profiles/5.
        request("DELETE", "egravity/profiles/" + id, token, null, callback);
    }

    /** Answers a JSON array of {"exercise": name}. */
    public static void getExerciseList(String token, BSCallback callback) {
        request("GET", "egravity/exercises", token, null, callback);
    }

    public static void saveExerciseName(String token, String exercise, BSCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("exercise", exercise);
        request("POST", "egravity/exercises", token, body.toString(), callback);
    }

    public static void saveWorkout(String token, String json, BSCallback callback) {
        request("POST", "workouts", token, json, callback);
    }

    /** Asks the Wahoo token url (the code already in it); answers {"refresh_token": ...}. */
    public static void requestWahooRefreshToken(String url, String code, BSCallback callback) {
        // The URL is used whole, with no base URL and no Authorization header.
        requestUrl("GET", url, null, null, callback);
    }

    /** Asks the Huawei token url (the code already in it); answers {"refresh_token": ...}. */
    public static void requestHuaweiRefreshToken(String url, String code, BSCallback callback) {
        requestUrl("GET", url, null, null, callback);
    }

    public static void saveWahooRefreshToken(String refreshToken, BSCallback callback) {
        saveRefreshToken("wahoo/refresh_tokens", refreshToken, callback);
    }

    public static void saveHuaweiRefreshToken(String refreshToken, BSCallback callback) {
        saveRefreshToken("huawei/refresh_tokens", refreshToken, callback);
    }

    private static void saveRefreshToken(String path, String refreshToken, BSCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("refresh_token", refreshToken);
        request("POST", path, UserProfile.getUserProfile().bsToekn, body.toString(), callback);
    }

    private static void request(String method, String path, String token, String json,
                                BSCallback callback) {
        // The path is appended with no separator, so the paths here carry no leading slash.
        requestUrl(method, getBaseUrl() + path, token, json, callback);
    }

    private static void requestUrl(String method, String url, String token, String json,
                                   BSCallback callback) {
        // OkHttp's method() throws when POST gets a null body or GET gets one, so json is null
        // exactly for the GET and DELETE calls; that throw happens on the caller's thread, before
        // anything is enqueued.
        Request.Builder builder = new Request.Builder().url(url)
                .method(method, json == null ? null : RequestBody.create(json, JSON));
        // Null for the token refresh and the token-url requests, which then go out without
        // credentials.
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        sClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellation arrive here; the message is the
                // exception's toString().
                deliver(callback, null, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it; a missing body counts as empty.
                String body = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) {
                    // For example, a 404 with an empty body yields the error text HTTP 404
                    // followed by a space.
                    deliver(callback, null, "HTTP " + response.code() + " " + body);
                    return;
                }
                try {
                    // A 2xx with an empty body, as DELETE may answer, succeeds with null, so
                    // onSuccess must accept null.
                    deliver(callback, body.isEmpty() ? null : JsonParser.parseString(body), null);
                } catch (RuntimeException e) {
                    deliver(callback, null, e.toString());
                }
            }
        });
    }

    private static void deliver(BSCallback callback, JsonElement json, String error) {
        // Callers that don't need the outcome pass null; the request still runs.
        if (callback == null) {
            return;
        }
        // Exactly one of onError and onSuccess runs, posted to the main thread.
        sMainHandler.post(() -> {
            if (error != null) {
                callback.onError(error);
            } else {
                callback.onSuccess(json);
            }
        });
    }
}
