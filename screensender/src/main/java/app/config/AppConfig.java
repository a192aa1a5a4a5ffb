/*
 * Holds build-wide settings as static final constants: a debug flag, the application id, the build
 * type, a logging switch and the server URL.
 */
package app.config;

/** Application build configuration. */
public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.talrelia.screensender";
    public static final String BUILD_TYPE = "release";
    public static final boolean ENABLE_LOGGING = true;
    public static final String SERVER_URL = "http://192.168.2.12:3000";
}
