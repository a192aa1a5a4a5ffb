package com.quaveza.iconsole4th.interfaces;

/**
 * Told which entry of an options picker was chosen.
 */
public abstract class OnOptionPickListener {
    public abstract void onOptionPicked(int index, String option);
}
