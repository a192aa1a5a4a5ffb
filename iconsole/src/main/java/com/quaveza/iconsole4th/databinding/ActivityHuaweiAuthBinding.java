/*
 * Wraps a layout whose only view is a WebView, which serves as both the root and the webview
 * field. inflate builds the view tree and hands it to bind, and bind casts that root once so both
 * references point to one object.
 */
package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quaveza.iconsole4th.R;

/**
 * Binding for activity_huawei_auth.
 */
public final class ActivityHuaweiAuthBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView webview;

  private ActivityHuaweiAuthBinding(@NonNull WebView rootView, @NonNull WebView webview) {
    this.rootView = rootView;
    this.webview = webview;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHuaweiAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHuaweiAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent supply layout parameters.
    // Attaching happens below, only when asked, and then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_huawei_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHuaweiAuthBinding bind(@NonNull View rootView) {
    WebView webview = (WebView) rootView;
    return new ActivityHuaweiAuthBinding(webview, webview);
  }
}
