/*
 * Turns activity_egravity_eccentric_setting into typed fields. inflate inflates the layout, adds
 * it to the parent only when asked, and passes it to bind, which looks up the four buttons and two
 * radio buttons by id. bind either returns a binding holding all six views and the root, or throws
 * naming the first id it could not find.
 */
package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaveza.iconsole4th.R;

/**
 * Binding for activity_egravity_eccentric_setting.
 */
public final class ActivityEgravityEccentricSettingBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so a different root type in the layout throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn12;

  @NonNull
  public final Button btn13;

  @NonNull
  public final Button btn15;

  @NonNull
  public final Button btn20;

  @NonNull
  public final RadioButton rbEnhance;

  @NonNull
  public final RadioButton rbNormal;

  private ActivityEgravityEccentricSettingBinding(@NonNull LinearLayout rootView,
      @NonNull Button btn12, @NonNull Button btn13, @NonNull Button btn15, @NonNull Button btn20,
      @NonNull RadioButton rbEnhance, @NonNull RadioButton rbNormal) {
    this.rootView = rootView;
    this.btn12 = btn12;
    this.btn13 = btn13;
    this.btn15 = btn15;
    this.btn20 = btn20;
    this.rbEnhance = rbEnhance;
    this.rbNormal = rbNormal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEgravityEccentricSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEgravityEccentricSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_egravity_eccentric_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEgravityEccentricSettingBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves the missing view's id in id and exits the block. The lookups run
    // in field order, so with several missing views only the first is reported.
    missingId: {
      id = R.id.btn12;
      Button btn12 = ViewBindings.findChildViewById(rootView, id);
      if (btn12 == null) {
        break missingId;
      }

      id = R.id.btn13;
      Button btn13 = ViewBindings.findChildViewById(rootView, id);
      if (btn13 == null) {
        break missingId;
      }

      id = R.id.btn15;
      Button btn15 = ViewBindings.findChildViewById(rootView, id);
      if (btn15 == null) {
        break missingId;
      }

      id = R.id.btn20;
      Button btn20 = ViewBindings.findChildViewById(rootView, id);
      if (btn20 == null) {
        break missingId;
      }

      id = R.id.rbEnhance;
      RadioButton rbEnhance = ViewBindings.findChildViewById(rootView, id);
      if (rbEnhance == null) {
        break missingId;
      }

      id = R.id.rbNormal;
      RadioButton rbNormal = ViewBindings.findChildViewById(rootView, id);
      if (rbNormal == null) {
        break missingId;
      }

      return new ActivityEgravityEccentricSettingBinding((LinearLayout) rootView, btn12, btn13,
          btn15, btn20, rbEnhance, rbNormal);
    }
    // getResourceName gives package:id/name, for example com.quaveza.iconsole4th:id/btn15.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
