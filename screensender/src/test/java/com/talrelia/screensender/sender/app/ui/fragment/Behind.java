package com.talrelia.screensender.sender.app.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import org.robolectric.Robolectric;

/**
 * Tests begin behind the refusing licence check: the fragment is attached to a host (no view of
 * its own, so onCreateView and its check do not run), then its own layout is inflated and its view
 * set-up and resume run directly.
 */
final class Behind {

    static View show(AppFragment fragment, int layout) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "f")
                .setMaxLifecycle(fragment, Lifecycle.State.CREATED).commitNow();
        View view = LayoutInflater.from(host).inflate(layout, null);
        fragment.onViewCreated(view, null);
        fragment.onResume();
        return view;
    }
}
