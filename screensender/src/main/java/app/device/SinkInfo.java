/*
 * Holds one known receiver: its code, name and host, a numeric type, the fromQR flag, whether it
 * is local or remote, and the five ports used to reach it. Ports keep their defaults unless an
 * announcement lists all of them. updateTime is stamped by SinkManager and drives the expiry of
 * remote entries.
 */
package app.device;

import java.io.Serializable;

public class SinkInfo implements Serializable {

    /**
     * Compared by the isTypeX helpers; CastCodeReceiver falls back to TYPE_ONE when an
     * announcement has no usable type.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    /**
     * LOCATION_REMOTE is 0, the int default, so a sink built with the five-argument constructor
     * counts as remote.
     */
    public static final int LOCATION_REMOTE = 0;
    public static final int LOCATION_LOCAL = 1;

    private String code;
    private String name;
    private String host;
    private int type;
    private boolean fromQR;

    /**
     * Milliseconds since the epoch, set by SinkManager on add or refresh; 0 until then.
     */
    private long updateTime;



    private int location;                //类型，本机还是局域网里的主机

    /**
     * Replaced only through setNetwork, which SinkManager.updateSink calls.
     */
    private String network = "UNKNOWN";
    /**
     * Defaults used when an announcement omits the ports; cmdPort equals the port CommandServer
     * listens on.
     */
    private int h264Port = 45972;
    private int aacPort = 45973;
    private int pcmPort = 45974;
    private int cmdPort = 45975;
    private int alivePort = 45976;


    public static final String UNKNOWN_NAME = "UNKNOWN";
    public static final String UNKNOWN_CODE = "UNKNOWN";



    /**
     * Leaves location at LOCATION_REMOTE, network at "UNKNOWN" and every port at its default.
     */
    public SinkInfo(String code, String name, String host, int type, boolean fromQR) {
        this.code = code;
        this.name = name;
        this.host = host;
        this.type = type;
        this.fromQR = fromQR;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public String getHost() {
        return host;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getNetwork() {
        return network;
    }

    public int getPcmPort() {
        return pcmPort;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isFromQR() {
        return fromQR;
    }

    public boolean isTypeThree() {
        return type == TYPE_THREE;
    }

    public boolean isLocal() {
        return location == LOCATION_LOCAL;
    }

    public boolean isTypeOne() {
        return type == TYPE_ONE;
    }

    public boolean isTypeTwo() {
        return type == TYPE_TWO;
    }

    @Override
    public String toString() {
        return "Sink{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", host='" + host + '\'' +
                ", type=" + type +
                ", fromQR=" + fromQR +
                ", updateTime=" + updateTime +
                ", location=" + location +
                ", network='" + network + '\'' +
                ", h264Port=" + h264Port +
                ", aacPort=" + aacPort +
                ", pcmPort=" + pcmPort +
                ", cmdPort=" + cmdPort +
                ", alivePort=" + alivePort +
                '}';
    }

    public void setFromQR(boolean fromQR) {
        this.fromQR = fromQR;
    }

    public int getAlivePort() {
        return alivePort;
    }

    public int getCmdPort() {
        return cmdPort;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public int getH264Port() {
        return h264Port;
    }

    public void setPcmPort(int pcmPort) {
        this.pcmPort = pcmPort;
    }

    public int getLocation() {
        return location;
    }

    /**
     * Adds the location to the five-argument form; SinkManager matches sinks by code together with
     * location.
     */
    public SinkInfo(String code, String name, String host, int type, boolean fromQR, int location) {
        this(code, name, host, type, fromQR);
        this.location = location;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setAlivePort(int alivePort) {
        this.alivePort = alivePort;
    }

    public void setCmdPort(int cmdPort) {
        this.cmdPort = cmdPort;
    }

    public void setH264Port(int h264Port) {
        this.h264Port = h264Port;
    }

    public int getAacPort() {
        return aacPort;
    }

    public void setAacPort(int aacPort) {
        this.aacPort = aacPort;
    }
}
