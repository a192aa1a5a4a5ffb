/*
 * Binds a LinearLayout row holding two TextViews, one brief and one descriptive. inflate always
 * routes through bind, so a binding exists only once both children have been found under the root.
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
 * Binding for layout_egravity_profile_list_item, one row of the profile list.
 */
public final class LayoutEgravityProfileListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txvBrief;

  @NonNull
  public final TextView txvDesc;

  private LayoutEgravityProfileListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txvBrief, @NonNull TextView txvDesc) {
    this.rootView = rootView;
    this.txvBrief = txvBrief;
    this.txvDesc = txvDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEgravityProfileListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEgravityProfileListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters, but the view is not attached here. addView below attaches
    // it only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_egravity_profile_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEgravityProfileListItemBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block ends in one of two ways: it returns a complete binding, or it breaks with
    // id naming the first absent child, checking txvBrief before txvDesc. The next lines turn that
    // id into the exception message.
    missingId: {
      id = R.id.txvBrief;
      TextView txvBrief = ViewBindings.findChildViewById(rootView, id);
      if (txvBrief == null) {
        break missingId;
      }

      id = R.id.txvDesc;
      TextView txvDesc = ViewBindings.findChildViewById(rootView, id);
      if (txvDesc == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new LayoutEgravityProfileListItemBinding((LinearLayout) rootView, txvBrief, txvDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
