/*
 * Binds a LinearLayout holding three text views for a title, a value and a unit. inflate always
 * delegates to bind, which resolves all three children by id before any binding exists.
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
 * Binding for layout_data_piece, one data tile (title, value, unit).
 */
public final class LayoutDataPieceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txvTitle;

  @NonNull
  public final TextView txvUnit;

  @NonNull
  public final TextView txvValue;

  private LayoutDataPieceBinding(@NonNull LinearLayout rootView, @NonNull TextView txvTitle,
      @NonNull TextView txvUnit, @NonNull TextView txvValue) {
    this.rootView = rootView;
    this.txvTitle = txvTitle;
    this.txvUnit = txvUnit;
    this.txvValue = txvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDataPieceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDataPieceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when a parent is given, so the parent's layout parameters
    // apply. The optional addView that follows needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_data_piece, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDataPieceBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order (title, unit, value) and stop at the first null. id then still
    // names that view, and the code after the block turns it into a readable resource name for the
    // NullPointerException.
    missingId: {
      id = R.id.txvTitle;
      TextView txvTitle = ViewBindings.findChildViewById(rootView, id);
      if (txvTitle == null) {
        break missingId;
      }

      id = R.id.txvUnit;
      TextView txvUnit = ViewBindings.findChildViewById(rootView, id);
      if (txvUnit == null) {
        break missingId;
      }

      id = R.id.txvValue;
      TextView txvValue = ViewBindings.findChildViewById(rootView, id);
      if (txvValue == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; any other root type raises ClassCastException
      // here.
      return new LayoutDataPieceBinding((LinearLayout) rootView, txvTitle, txvUnit, txvValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
