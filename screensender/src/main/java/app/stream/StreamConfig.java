/*
 * Gathers the streaming engine's feature flags, port numbers, timeouts, buffer sizes and protocol
 * strings as static constants, plus a method that returns the protocol version. The MSG_ values
 * are five consecutive numbers from 45972 to 45976, and PORT_CONTROL shares 45972 with MSG_PLAY.
 */
package app.stream;

/** Streaming engine configuration and protocol constants */
public final class StreamConfig {

    // ─── Section 1: Feature flags ───
    public static final boolean ENABLE_AUDIO = true;
    public static final boolean ENABLE_DEBUG_LOG = false;

    // ─── Section 2: Control ports ───
    public static final int MSG_PLAY = 45972;
    public static final int MSG_PAUSE = 45973;
    public static final int MSG_SEEK = 45974;
    public static final int MSG_VOLUME = 45975;
    public static final int MSG_STATUS = 45976;

    // ─── Section 3: Timeouts & buffers ───
    public static final int PORT_CONTROL = 45972;
    public static final String SSDP_MULTICAST_ADDRESS = "239.255.255.250";
    public static final int CONNECT_TIMEOUT_MS = 5000;
    public static final int SOCKET_TIMEOUT_MS = 6000;
    public static final int BUFFER_SIZE_LARGE = 1 << 21;  // 2MB
    /**
     * Aliases the large size, so both constants hold 1 << 21 = 2,097,152 bytes.
     */
    public static final int BUFFER_SIZE = BUFFER_SIZE_LARGE;
    public static final int HEARTBEAT_INTERVAL_MS = 10_000;

    // ─── Section 4: Protocol domain constants ───
    public static final String FIELD_SEPARATOR = "#:#";
    /**
     * The prefix is the field separator placed on both sides of "castcode".
     */
    public static final String CAST_CODE_PREFIX = "#:#castcode#:#";
    public static final String SERVICE_URL = "http://xxxxxxxxxx";       // NOSONAR
    public static final String API_BASE_URL = "http://api.xxxxxxxxxxxx"; // NOSONAR
    public static final String DEVICE_KEY = "xxxxxxxx";                  // NOSONAR

    // ─── Section 5: Protocol version ───
    public static int getProtocolVersion() { return 3; }
    public static final String LOCALHOST_ADDRESS = "127.0.0.1";
}
