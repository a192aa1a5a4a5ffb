/*
 * Holds typed references to the four required views of activity_egravity_settings, found under a
 * LinearLayout root. inflate creates the tree and defers to bind. bind either builds the binding
 * from all four views or throws a NullPointerException naming the first missing id. The two fields
 * whose names begin with layout are typed differently: one is a TextView and the other a
 * LinearLayout, and bind's assignments enforce those types.
 */
package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaveza.iconsole4th.R;

/**
 * Binding for activity_egravity_settings (machine setting).
 */
public final class ActivityEgravitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed TextView despite its prefix; if the layout declares a different view type under this id,
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView layoutExercieSettings;

  /**
   * The only container among the four fields; it and the other three are each looked up directly
   * from the root.
   */
  @NonNull
  public final LinearLayout layoutMachineRatio;

  @NonNull
  public final TextView layoutReactivationMachine;

  @NonNull
  public final TextView txvRatio;

  private ActivityEgravitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView layoutExercieSettings, @NonNull LinearLayout layoutMachineRatio,
      @NonNull TextView layoutReactivationMachine, @NonNull TextView txvRatio) {
    this.rootView = rootView;
    this.layoutExercieSettings = layoutExercieSettings;
    this.layoutMachineRatio = layoutMachineRatio;
    this.layoutReactivationMachine = layoutReactivationMachine;
    this.txvRatio = txvRatio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEgravitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEgravitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view equal to the layout's root, which bind
    // needs for its LinearLayout cast.
    View root = inflater.inflate(R.layout.activity_egravity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEgravitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order, and the first null ends the block and leaves id set for the
    // error message.
    missingId: {
      id = R.id.layoutExercieSettings;
      TextView layoutExercieSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutExercieSettings == null) {
        break missingId;
      }

      id = R.id.layoutMachineRatio;
      LinearLayout layoutMachineRatio = ViewBindings.findChildViewById(rootView, id);
      if (layoutMachineRatio == null) {
        break missingId;
      }

      id = R.id.layoutReactivationMachine;
      TextView layoutReactivationMachine = ViewBindings.findChildViewById(rootView, id);
      if (layoutReactivationMachine == null) {
        break missingId;
      }

      id = R.id.txvRatio;
      TextView txvRatio = ViewBindings.findChildViewById(rootView, id);
      if (txvRatio == null) {
        break missingId;
      }

      // Built only when all four lookups returned non-null, which is what lets every field carry
      // @NonNull.
      return new ActivityEgravitySettingsBinding((LinearLayout) rootView, layoutExercieSettings,
          layoutMachineRatio, layoutReactivationMachine, txvRatio);
    }
    // getResourceName turns the numeric id back into its resource name, so the message shows
    // something like package:id/txvRatio instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
