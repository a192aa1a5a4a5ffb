package com.quaveza.iconsole4th.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.lifecycle.LiveData;

/**
 * Whether the soft keyboard is open, from the activity's visible frame: it counts as open when
 * something covers more than a fifth of the content's height. Observers get each change.
 */
public class KeyboardTriggerBehavior extends LiveData<KeyboardTriggerBehavior.Status> {
    public enum Status {
        OPEN, CLOSED
    }

    private final View mContentView;
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = this::update;

    public KeyboardTriggerBehavior(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
    }

    private void update() {
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        int height = mContentView.getRootView().getHeight();
        Status status = height - visible.bottom > height / 5 ? Status.OPEN : Status.CLOSED;
        if (status != getValue()) {
            setValue(status);
        }
    }

    @Override
    protected void onActive() {
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onInactive() {
        mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
    }
}
