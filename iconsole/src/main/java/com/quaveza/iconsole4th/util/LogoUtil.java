package com.quaveza.iconsole4th.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveza.iconsole4th.App;
import com.quaveza.iconsole4th.R;

/**
 * The app's theme colours ("#rrggbb" strings, from the colour resources) and their application to
 * views: a button's or layout's background, a text's colour, an image's tint.
 */
public class LogoUtil {
    public static String getThemeColor() {
        return colorString(R.color.AppTint);
    }

    public static String getThemeSecondaryColor() {
        return colorString(R.color.AppTintSecondary);
    }

    public static String getThemeTextColor() {
        return colorString(R.color.AppTintText);
    }

    public static void applyThemeColor(View v) {
        apply(v, getThemeColor());
    }

    public static void applyThemeSecondaryColor(View v) {
        apply(v, getThemeSecondaryColor());
    }

    public static void applyThemeTextColor(View v) {
        apply(v, getThemeTextColor());
    }

    private static void apply(View v, String color) {
        int c = Color.parseColor(color);
        if (v instanceof Button || !(v instanceof TextView || v instanceof ImageView)) {
            v.setBackgroundTintList(ColorStateList.valueOf(c));
        } else if (v instanceof TextView) {
            ((TextView) v).setTextColor(c);
        } else if (v.isClickable()) {
            // a selectable image keeps its unselected state apart: the colour, faded
            ((ImageView) v).setImageTintList(new ColorStateList(
                    new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{c, (c & 0x00FFFFFF) | 0x66000000}));
        } else {
            ((ImageView) v).setImageTintList(ColorStateList.valueOf(c));
        }
    }

    private static String colorString(int resId) {
        return String.format("#%06X", 0xFFFFFF & App.getAppContext().getColor(resId));
    }
}
