package com.quaveza.iconsole4th.dfu.freqchip.events;

/** The OTA device is connected. */
public class FreqChipConnectedEvent {
}
