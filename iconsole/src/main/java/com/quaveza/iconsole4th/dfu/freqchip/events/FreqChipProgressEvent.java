package com.quaveza.iconsole4th.dfu.freqchip.events;

/** The share of the firmware sent to the device, 0-100. */
public class FreqChipProgressEvent {
    private final int progress;

    public FreqChipProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
