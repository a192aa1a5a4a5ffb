/*
 * Binds activity_egravity_machine_activtion: inflate creates the layout and hands it to bind,
 * which finds btnCancel, btnDone and txvDescription under the root. The binding is built only when
 * all three exist; otherwise a NullPointerException names the missing one.
 */
package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaveza.iconsole4th.R;

/**
 * Binding for activity_egravity_machine_activtion (grip activation).
 */
public final class ActivityEgravityMachineActivtionBinding implements ViewBinding {
  /**
   * Root as a LinearLayout; bind's cast throws ClassCastException if the layout's root is of
   * another type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final TextView txvDescription;

  private ActivityEgravityMachineActivtionBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnDone, @NonNull TextView txvDescription) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDone = btnDone;
    this.txvDescription = txvDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEgravityMachineActivtionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEgravityMachineActivtionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; with attachToParent it is added afterwards, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_egravity_machine_activtion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEgravityMachineActivtionBinding bind(@NonNull View rootView) {
    int id;
    // A missing view exits the block with its id still in id. The checks run in the order Cancel,
    // Done, description, so only the first missing one is named.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnDone;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.txvDescription;
      TextView txvDescription = ViewBindings.findChildViewById(rootView, id);
      if (txvDescription == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded.
      return new ActivityEgravityMachineActivtionBinding((LinearLayout) rootView, btnCancel,
          btnDone, txvDescription);
    }
    // Resolved to package:id/name for the message, for example com.quaveza.iconsole4th:id/btnDone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
