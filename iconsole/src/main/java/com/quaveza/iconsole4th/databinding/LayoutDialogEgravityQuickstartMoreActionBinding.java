/*
 * Gives typed access to a menu layout with a LinearLayout root and three TextView entries, for
 * training, reset and settings. Callers use inflate, or bind on an existing view. They get either
 * a binding with every entry present or a NullPointerException naming the absent one.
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
 * Binding for layout_dialog_egravity_quickstart_more_action, the hub's "more" menu.
 */
public final class LayoutDialogEgravityQuickstartMoreActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnMyTraining;

  @NonNull
  public final TextView btnReset;

  @NonNull
  public final TextView btnSettings;

  private LayoutDialogEgravityQuickstartMoreActionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnMyTraining, @NonNull TextView btnReset, @NonNull TextView btnSettings) {
    this.rootView = rootView;
    this.btnMyTraining = btnMyTraining;
    this.btnReset = btnReset;
    this.btnSettings = btnSettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogEgravityQuickstartMoreActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogEgravityQuickstartMoreActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The resource is inflated with parent for layout parameters but with attachToParent false.
    // Attaching is left to the explicit addView, so inflate and bind share one path.
    View root = inflater.inflate(R.layout.layout_dialog_egravity_quickstart_more_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogEgravityQuickstartMoreActionBinding bind(@NonNull View rootView) {
    int id;
    // A missing child breaks out with id still holding its resource id, skipping construction.
    // With btnReset absent, id equals R.id.btnReset, and only that name appears in the exception,
    // even if btnSettings is missing too.
    missingId: {
      id = R.id.btnMyTraining;
      TextView btnMyTraining = ViewBindings.findChildViewById(rootView, id);
      if (btnMyTraining == null) {
        break missingId;
      }

      id = R.id.btnReset;
      TextView btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      TextView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      return new LayoutDialogEgravityQuickstartMoreActionBinding((LinearLayout) rootView,
          btnMyTraining, btnReset, btnSettings);
    }
    // getResourceName gives the package, type and entry of the id, so the message identifies the
    // view within the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
