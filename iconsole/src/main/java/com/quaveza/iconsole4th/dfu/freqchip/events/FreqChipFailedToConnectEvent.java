package com.quaveza.iconsole4th.dfu.freqchip.events;

/** The OTA device could not be connected. */
public class FreqChipFailedToConnectEvent {
}
