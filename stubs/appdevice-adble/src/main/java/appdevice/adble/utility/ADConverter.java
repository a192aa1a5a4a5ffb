// Stand-in for the AppDevice "adble" utility library (appdevice.adble.utility, not served by any
// Maven repository): the byte formatting that quaveza.ble4th logs with.
package appdevice.adble.utility;

public class ADConverter {
    /** "0A FF 10" for {0x0a, 0xff, 0x10}. */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
