/*
 * Keeps the app's user and device settings in one process-wide object, saved as a single JSON
 * string under the "settings" key of the default shared preferences. init reads that string back
 * and swaps in a new singleton, while get hands out the current one, so init should run before
 * callers keep a reference from get. Setters that call commit write the whole object at once. The
 * other setters change memory only until some later commit. Several getters create a random or
 * device-derived value on first use and commit it, so it stays the same across restarts.
 */
package com.talrelia.screensender.aircast.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.talrelia.screensender.aircast.RenderApplication;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * A single Gson-serialized holder: every non-static field below becomes a key in the stored JSON,
 * and values set without commit reach storage only when another setter commits.
 */
public class Setting {
    public static final int BR_AUTO = 3;        //自适应
    public static final int BR_FLUENT = 2;      //省流量
    public static final int BR_PICTURE = 8;     //高清


    private static final String TAG = "Setting";
    /**
     * Guards only the creation of the first instance in get.
     */
    private static final Object LOCK = new Object();
    /**
     * volatile so a thread that sees a non-null reference in get also sees the fully built object,
     * and so the replacement made by init is visible to other threads.
     */
    private static volatile Setting instance;
    private boolean userAccept = false;
    private int playMode = 0;

    // 设备名
    private String name = null;
    private boolean discoverable = true;        // 可发现
    private boolean dmr = true;
    private boolean hwdecode = true;
    private boolean rotate = false;

    // 随机生成的投屏码
    private String castCode = null;
    // 随机生成的 MAC 地址
    private String hwaddr = null;
    private String roomId = null;
    private String userId = null;
    private String userSig = null;
    /**
     * Null until the first add or set; the is-methods treat null as an empty set.
     */
    private Set<String> acceptReceiver;
    private Set<String> acceptSender;
    private String mode = "auto";
    private int res = 1080;
    private int fps = 25;

    private boolean enableBackground;
    private int rtcAppId;
    private String airplayPwd = "";
    private String wxAppid;
    private String aliAppid;
    private String userToken;
    private String productInfo;
    private boolean notDisturb = false;
    private int userSigUpdateTime;
    /**
     * Starts at 3, inside the 1 to 20 range that setEncodeBitrate enforces.
     */
    private int encodeBitrate = 3;

    private EncodeResolution encodeResolution = EncodeResolution.S1280x720;
    private EncodeAudio encodeAudio = EncodeAudio.OFF;

    private Setting() {
    }

    /**
     * Lowercases Build.BRAND and maps the listed brands to a Chinese label; any other brand is
     * returned unchanged in its original case, e.g. "Google" stays "Google" while "XIAOMI" becomes
     * "小米".
     */
    private String getBrandLabel() {
        String brand = Build.BRAND;
        switch (brand.toLowerCase()) {
            case "xiaomi":
                brand = "小米";
                break;
            case "huawei":
                brand = "华为";
                break;
            case "meizu":
                brand = "魅族";
                break;
            case "smartisan":
                brand = "锤子";
                break;
            case "samsung":
                brand = "三星";
                break;
            case "realme":
                brand = "真我";
                break;
            case "coocaa":
                brand = "酷开";
                break;
            case "changhong":
                brand = "长虹";
                break;
            case "konka":
                brand = "康佳";
                break;

            case "honor":
                brand = "荣耀";
                break;
            case "letv":
                brand = "乐视";
                break;
            case "hisense":
                brand = "海信";
                break;
            case "haier":
                brand = "海尔";
                break;
            case "skyworth":
                brand = "创维";
                break;

        }
        return brand;
    }

    /**
     * Builds six random bytes as colon-separated lowercase hex, 17 characters in all, e.g.
     * "3a:07:ff:10:c2:9e".
     */
    private String generateHwaddr() {
        Random rand = new Random();
        byte[] macAddr = new byte[6];
        rand.nextBytes(macAddr);
        // 清除组播位
        macAddr[0] &= (byte) 254;

        StringBuilder sb = new StringBuilder(18);
        for (byte b : macAddr) {
            if (sb.length() > 0)
                sb.append(":");
            // For a byte argument the formatter prints the unsigned value, so -1 becomes "ff" and
            // every part stays two digits.
            sb.append(String.format("%02x", b));
        }
        Log.d(TAG, "hwaddr is: " + sb.toString());
        return sb.toString();
    }

    /**
     * Double-checked locking: the fast path reads the volatile field once into a local, and only
     * when that is null does it lock and test again, so two threads racing here still share one
     * object.
     */
    public static Setting get() {
        Setting singleton = instance;
        if (singleton != null) {
            return singleton;
        }
        synchronized (LOCK) {
            if (instance == null) {
                instance = new Setting();
            }
            return instance;
        }
    }

    /**
     * HashSet drops a repeated id, yet commit still runs and rewrites the stored JSON.
     */
    public void addAcceptReceiver(String id) {
        if (acceptReceiver == null)
            acceptReceiver = new HashSet<>();
        acceptReceiver.add(id);
        commit();
    }

    public void addAcceptSender(String id) {
        if (acceptSender == null)
            acceptSender = new HashSet<>();
        acceptSender.add(id);
        commit();
    }

    /**
     * Serializes the static instance rather than this, so whatever object init last installed is
     * what gets saved. apply updates the preference in memory at once and writes it to disk in the
     * background.
     */
    public void commit() {
        Context context = RenderApplication.getAppContext();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String s = new Gson().toJson(instance);
        Log.d(TAG, "commit()  " + s);
        edit.putString("settings", s);
        edit.apply();
    }

    public Set<String> getAcceptReceiver() {
        return acceptReceiver;
    }

    public Set<String> getAcceptSender() {
        return acceptSender;
    }

    public String getAirplayPwd() {
        return airplayPwd;
    }

    public String getAliAppid() {
        return aliAppid;
    }

    /**
     * nextInt(900000) gives 0 to 899999, and adding 100000 yields a six-digit code from 100000 to
     * 999999, e.g. 0 gives "100000". The code is committed at once so it stays fixed.
     */
    public String getCastCode() {
        if (castCode == null) {
            int c = new SecureRandom().nextInt(900000) + 100000;
            setCastCode(String.valueOf(c));
        }
        return castCode;
    }

    public EncodeAudio getEncodeAudio() {
        return encodeAudio;
    }

    public int getEncodeBitrate() {
        return encodeBitrate;
    }

    public EncodeResolution getEncodeResolution() {
        return encodeResolution;
    }

    public int getFps() {
        return fps;
    }

    /**
     * Generated and committed on the first call, so the same address comes back after a restart.
     */
    public String getHwaddr() {
        if (hwaddr == null) {
            setHwaddr(generateHwaddr());
        }
        return hwaddr;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Defaults to the brand label plus Build.MODEL, e.g. brand "xiaomi" with model "X1" gives "小米
     * X1". It is committed so the default is built only once.
     */
    public String getName() {
        if (name == null) {
            setName(getBrandLabel() + " " + Build.MODEL);
        }
        return name;
    }

    public int getPlayMode() {
        return playMode;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public int getRes() {
        return res;
    }

    /**
     * Math.random() is in [0, 1), so the scaled value lies in [1, Integer.MAX_VALUE) and the cast
     * gives 1 to 2147483646, e.g. 0.5 gives 1073741824.
     */
    public String getRoomId() {
        if (roomId == null) {
            int id = (int) (Math.random() * (Integer.MAX_VALUE - 1) + 1.0);
            setRoomId(String.valueOf(id));
        }
        return roomId;
    }

    public int getRtcAppId() {
        return rtcAppId;
    }

    /**
     * Joins one random letter from the 52 upper- and lowercase letters with a number drawn as in
     * getRoomId, e.g. "K1073741824", and commits it.
     */
    public String getUserId() {
        if (userId == null) {
            int id = (int) (Math.random() * (Integer.MAX_VALUE - 1) + 1.0);
            char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
            StringBuffer sb = new StringBuffer();
            Random random = new Random();
            // Runs once, so the prefix is a single character.
            for (int i = 0; i < 1; i++) {
                char c = chars[random.nextInt(chars.length)];
                sb.append(c);
            }
            sb.append(String.valueOf(id));
            setUserId(sb.toString());
        }
        return userId;
    }

    public String getUserSig() {
        return userSig;
    }

    public int getUserSigUpdateTime() {
        return userSigUpdateTime;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getWxAppid() {
        return wxAppid;
    }

    /**
     * Replaces the singleton only when the stored text contains "{". With nothing stored, the
     * default "" fails that test and the current instance stays. The object this is called on is
     * not updated, so callers must fetch the new one through get.
     */
    public void init(Context context) {
        Gson gson = new Gson();
        String json = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("settings", "");
        if (json.contains("{")) {
            instance = gson.fromJson(json, Setting.class);
        }
    }

    /**
     * False for a null set as well as for an id never added.
     */
    public boolean isAcceptReceiver(String id) {
        if (acceptReceiver == null)
            return false;
        return acceptReceiver.contains(id);
    }

    public boolean isAcceptSender(String id) {
        if (acceptSender == null)
            return false;
        return acceptSender.contains(id);
    }

    public boolean isDiscoverable() {
        return discoverable;
    }

    public boolean isDmr() {
        return dmr;
    }

    public boolean isEnableBackground() {
        return enableBackground;
    }

    public boolean isHwdecode() {
        return hwdecode;
    }

    public boolean isNotDisturb() {
        return notDisturb;
    }

    public boolean isRotate() {
        return rotate;
    }

    public boolean isUserAccept() {
        return userAccept;
    }

    /**
     * Keeps the caller's set object itself, so later changes the caller makes to it show up here
     * but are saved only on the next commit.
     */
    public void setAcceptReceiver(Set<String> acceptReceiver) {
        this.acceptReceiver = acceptReceiver;
        commit();
    }

    public void setAcceptSender(Set<String> acceptSender) {
        this.acceptSender = acceptSender;
        commit();
    }

    public void setAirplayPwd(String airplayPwd) {
        this.airplayPwd = airplayPwd;
    }

    public void setAliAppid(String aliAppid) {
        this.aliAppid = aliAppid;
    }

    public void setCastCode(String castCode) {
        this.castCode = castCode;
        commit();
    }

    public void setDiscoverable(boolean discoverable) {
        this.discoverable = discoverable;
    }

    public void setDmr(boolean dmr) {
        this.dmr = dmr;
    }

    public void setEnableBackground(boolean enableBackground) {
        this.enableBackground = enableBackground;
        commit();
    }

    public void setEncodeAudio(EncodeAudio encodeAudio) {
        this.encodeAudio = encodeAudio;
        commit();
    }

    /**
     * Any value outside 1 to 20 is replaced by 5 before saving, e.g. 0 or 25 both store 5; the BR_
     * constants 2, 3 and 8 pass through unchanged.
     */
    public void setEncodeBitrate(int encodeBitrate) {
        if (encodeBitrate < 1 || encodeBitrate > 20)
            encodeBitrate = 5;
        this.encodeBitrate = encodeBitrate;
        commit();
    }

    public void setEncodeResolution(EncodeResolution encodeResolution) {
        this.encodeResolution = encodeResolution;
        commit();
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setHwaddr(String hwaddr) {
        this.hwaddr = hwaddr;
        commit();
    }

    public void setHwdecode(boolean hwdecode) {
        this.hwdecode = hwdecode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
        commit();
    }

    public void setNotDisturb(boolean notDisturb) {
        this.notDisturb = notDisturb;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
        commit();
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
        commit();
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void setRtcAppId(int rtcAppId) {
        this.rtcAppId = rtcAppId;
        commit();
    }

    public void setUserAccept(boolean userAccept) {
        this.userAccept = userAccept;
        commit();
    }

    public void setUserId(String userId) {
        this.userId = userId;
        commit();
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
        commit();
    }

    public void setUserSigUpdateTime(int userSigUpdateTime) {
        this.userSigUpdateTime = userSigUpdateTime;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
        commit();
    }

    public void setWxAppid(String wxAppid) {
        this.wxAppid = wxAppid;
    }

    /**
     * Lists only display and discovery settings; ids, codes, signatures and tokens are left out.
     */
    @Override
    public String toString() {
        return "Setting{" +
                "" +
                ", name='" + name + '\'' +
                ", notDisturb=" + notDisturb +
                ", discoverable=" + discoverable +
                ", dmr=" + dmr +
                ", mode='" + mode + '\'' +
                ", res='" + res + '\'' +
                ", fps='" + fps + '\'' +
                ", rotate='" + rotate + '\'' +
                '}';
    }

    /**
     * Gson stores these by constant name, so a renamed constant no longer matches values already
     * saved.
     */
    public enum EncodeResolution {S1280x720, S1920x1080, S2340x1080, S2560x1440}

    /**
     * Saved by name like EncodeResolution; a fresh instance starts at OFF.
     */
    public enum EncodeAudio {OFF, SYSTEM, MIC}

}
