package com.quaveza.iconsole4th.dfu.freqchip.events;

/** The connected device offers the OTA service. */
public class FreqChipFoundServiceEvent {
}
