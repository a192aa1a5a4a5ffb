/*
 * Holds typed references to a RelativeLayout root and its four children, three image buttons and a
 * title text, so callers need no findViewById. inflate creates the tree and always finishes
 * through bind, which looks up each child by id and throws if any is absent, so a returned binding
 * never has a null field.
 */
package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaveza.iconsole4th.R;

/**
 * Binding for layout_custom_actionbar, the custom view of every eGravity screen's action bar.
 */
public final class LayoutCustomActionbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton ibLeft;

  @NonNull
  public final ImageButton ibRight1;

  @NonNull
  public final ImageButton ibRight2;

  @NonNull
  public final TextView txvTitle;

  private LayoutCustomActionbarBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton ibLeft, @NonNull ImageButton ibRight1, @NonNull ImageButton ibRight2,
      @NonNull TextView txvTitle) {
    this.rootView = rootView;
    this.ibLeft = ibLeft;
    this.ibRight1 = ibRight1;
    this.ibRight2 = ibRight2;
    this.txvTitle = txvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomActionbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCustomActionbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only to derive layout parameters. Attaching, if requested, is done by
    // addView so that bind sees the same tree in both cases; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.layout_custom_actionbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCustomActionbarBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before looking it up, so breaking out of this labelled block leaves
    // id naming the first missing view. For example, a layout without ibRight1 ends with id =
    // R.id.ibRight1, and the message names that resource as its full package:id/ibRight1 name.
    missingId: {
      id = R.id.ibLeft;
      ImageButton ibLeft = ViewBindings.findChildViewById(rootView, id);
      if (ibLeft == null) {
        break missingId;
      }

      id = R.id.ibRight1;
      ImageButton ibRight1 = ViewBindings.findChildViewById(rootView, id);
      if (ibRight1 == null) {
        break missingId;
      }

      id = R.id.ibRight2;
      ImageButton ibRight2 = ViewBindings.findChildViewById(rootView, id);
      if (ibRight2 == null) {
        break missingId;
      }

      id = R.id.txvTitle;
      TextView txvTitle = ViewBindings.findChildViewById(rootView, id);
      if (txvTitle == null) {
        break missingId;
      }

      return new LayoutCustomActionbarBinding((RelativeLayout) rootView, ibLeft, ibRight1,
          ibRight2, txvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
