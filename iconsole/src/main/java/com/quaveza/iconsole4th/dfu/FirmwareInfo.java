package com.quaveza.iconsole4th.dfu;

/**
 * The cloud's answer about the newest firmware for a device: its chipset ("nordic" or "freqchip"),
 * the version (10 characters, the last 2 the firmware number), the file type and the changes.
 */
public class FirmwareInfo {
    public String chipset;
    public String changelog;
    public String latest_version;
    public String file_type;
}
