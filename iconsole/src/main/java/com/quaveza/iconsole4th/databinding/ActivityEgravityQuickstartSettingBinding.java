package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaveza.iconsole4th.R;

/**
 * Binding for activity_egravity_quickstart_setting, the eGravity quick-start hub.
 */
public final class ActivityEgravityQuickstartSettingBinding implements ViewBinding {
  /**
   * The same tree that holds every field below; each field points at a descendant of this root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnGo;

  @NonNull
  public final ImageButton btnLink;

  @NonNull
  public final ImageView img1;

  /**
   * Container views are looked up by id just like leaf views; because each child's findViewById
   * searches its whole subtree, a view nested several levels deep is still found.
   */
  @NonNull
  public final RelativeLayout layoutCenter;

  /**
   * Declared as LinearLayout, so the layout element with this id must be a LinearLayout, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout layoutEccentricRatio;

  @NonNull
  public final TextView txvEccentricRatioTitle;

  @NonNull
  public final TextView txvEccentricRatioValue;

  @NonNull
  public final TextView txvUnit;

  @NonNull
  public final TextView txvWeight1;

  @NonNull
  public final TextView txvWeight2;

  private ActivityEgravityQuickstartSettingBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnGo, @NonNull ImageButton btnLink, @NonNull ImageView img1,
      @NonNull RelativeLayout layoutCenter, @NonNull LinearLayout layoutEccentricRatio,
      @NonNull TextView txvEccentricRatioTitle, @NonNull TextView txvEccentricRatioValue,
      @NonNull TextView txvUnit, @NonNull TextView txvWeight1, @NonNull TextView txvWeight2) {
    this.rootView = rootView;
    this.btnGo = btnGo;
    this.btnLink = btnLink;
    this.img1 = img1;
    this.layoutCenter = layoutCenter;
    this.layoutEccentricRatio = layoutEccentricRatio;
    this.txvEccentricRatioTitle = txvEccentricRatioTitle;
    this.txvEccentricRatioValue = txvEccentricRatioValue;
    this.txvUnit = txvUnit;
    this.txvWeight1 = txvWeight1;
    this.txvWeight2 = txvWeight2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEgravityQuickstartSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEgravityQuickstartSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent's layout params still apply to the root even though attaching waits for the flag
    // check below.
    View root = inflater.inflate(R.layout.activity_egravity_quickstart_setting, parent, false);
    if (attachToParent) {
      // Without a parent, a true attachToParent fails here with a NullPointerException before bind
      // runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEgravityQuickstartSettingBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: any failed lookup jumps straight past the return, so no binding is built from
    // a partial set of views.
    missingId: {
      id = R.id.btnGo;
      // A null result means no view below rootView carries this id, which includes the case where
      // rootView has no children.
      Button btnGo = ViewBindings.findChildViewById(rootView, id);
      if (btnGo == null) {
        break missingId;
      }

      id = R.id.btnLink;
      ImageButton btnLink = ViewBindings.findChildViewById(rootView, id);
      if (btnLink == null) {
        break missingId;
      }

      id = R.id.img1;
      ImageView img1 = ViewBindings.findChildViewById(rootView, id);
      if (img1 == null) {
        break missingId;
      }

      id = R.id.layoutCenter;
      RelativeLayout layoutCenter = ViewBindings.findChildViewById(rootView, id);
      if (layoutCenter == null) {
        break missingId;
      }

      id = R.id.layoutEccentricRatio;
      LinearLayout layoutEccentricRatio = ViewBindings.findChildViewById(rootView, id);
      if (layoutEccentricRatio == null) {
        break missingId;
      }

      id = R.id.txvEccentricRatioTitle;
      TextView txvEccentricRatioTitle = ViewBindings.findChildViewById(rootView, id);
      if (txvEccentricRatioTitle == null) {
        break missingId;
      }

      id = R.id.txvEccentricRatioValue;
      TextView txvEccentricRatioValue = ViewBindings.findChildViewById(rootView, id);
      if (txvEccentricRatioValue == null) {
        break missingId;
      }

      id = R.id.txvUnit;
      TextView txvUnit = ViewBindings.findChildViewById(rootView, id);
      if (txvUnit == null) {
        break missingId;
      }

      id = R.id.txvWeight1;
      TextView txvWeight1 = ViewBindings.findChildViewById(rootView, id);
      if (txvWeight1 == null) {
        break missingId;
      }

      id = R.id.txvWeight2;
      TextView txvWeight2 = ViewBindings.findChildViewById(rootView, id);
      if (txvWeight2 == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order, since several parameters
      // share the TextView type and a swap would still compile.
      return new ActivityEgravityQuickstartSettingBinding((LinearLayout) rootView, btnGo, btnLink,
          img1, layoutCenter, layoutEccentricRatio, txvEccentricRatioTitle, txvEccentricRatioValue,
          txvUnit, txvWeight1, txvWeight2);
    }
    // id keeps the value from the last lookup, so when several views are missing, only the
    // earliest in the order above (btnGo first, txvWeight2 last) is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
