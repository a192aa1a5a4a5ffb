package com.quaveza.iconsole4th.dfu.freqchip.events;

/** The OTA device is disconnected. */
public class FreqChipDisconnectEvent {
}
