/*
 * Holds a FloatingView's edge and paddings, set through Builder, and FloatingView reads the
 * package-private fields directly.
 */
package com.talrelia.screensender.sender.app.ui.view;

/** Where the floating button sits: a screen edge and the distance kept from the edges, in px. */
public class FloatingViewConfig {

    public enum GRAVITY { LEFT_CENTER, RIGHT_CENTER }

    int paddingLeft, paddingTop, paddingRight, paddingBottom;
    /**
     * Defaults to the right edge with all paddings 0.
     */
    GRAVITY gravity = GRAVITY.RIGHT_CENTER;

    public static class Builder {
        private final FloatingViewConfig config = new FloatingViewConfig();

        public Builder setPaddingLeft(int px) { config.paddingLeft = px; return this; }

        public Builder setPaddingTop(int px) { config.paddingTop = px; return this; }

        public Builder setPaddingRight(int px) { config.paddingRight = px; return this; }

        public Builder setPaddingBottom(int px) { config.paddingBottom = px; return this; }

        public Builder setGravity(GRAVITY gravity) { config.gravity = gravity; return this; }

        /**
         * Returns the builder's own instance rather than a copy, so setters called after build
         * still change it.
         */
        public FloatingViewConfig build() { return config; }
    }
}
