package com.quaveza.iconsole4th.dfu.freqchip.events;

/** The device has taken the whole new firmware. */
public class FreqChipDoneUpgradeEvent {
}
