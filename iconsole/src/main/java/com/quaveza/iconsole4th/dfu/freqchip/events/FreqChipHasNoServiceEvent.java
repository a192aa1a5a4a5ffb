package com.quaveza.iconsole4th.dfu.freqchip.events;

/** The connected device has no OTA service. */
public class FreqChipHasNoServiceEvent {
}
