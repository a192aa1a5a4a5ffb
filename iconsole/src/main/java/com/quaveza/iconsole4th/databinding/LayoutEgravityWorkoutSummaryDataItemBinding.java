/*
 * Binds a LinearLayout root with seven TextViews: a centred one plus title, value and unit views
 * numbered 1 and 2. inflate always calls bind, which requires all seven children and builds the
 * binding only after every lookup succeeds. A row that shows only some of these views still needs
 * all of them in its layout.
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
 * Binding for layout_egravity_workout_summary_data_item, one report row (two columns or a
 * centred header).
 */
public final class LayoutEgravityWorkoutSummaryDataItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txvCenter;

  @NonNull
  public final TextView txvTitle1;

  @NonNull
  public final TextView txvTitle2;

  @NonNull
  public final TextView txvUnit1;

  @NonNull
  public final TextView txvUnit2;

  @NonNull
  public final TextView txvValue1;

  @NonNull
  public final TextView txvValue2;

  private LayoutEgravityWorkoutSummaryDataItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txvCenter, @NonNull TextView txvTitle1, @NonNull TextView txvTitle2,
      @NonNull TextView txvUnit1, @NonNull TextView txvUnit2, @NonNull TextView txvValue1,
      @NonNull TextView txvValue2) {
    this.rootView = rootView;
    this.txvCenter = txvCenter;
    this.txvTitle1 = txvTitle1;
    this.txvTitle2 = txvTitle2;
    this.txvUnit1 = txvUnit1;
    this.txvUnit2 = txvUnit2;
    this.txvValue1 = txvValue1;
    this.txvValue2 = txvValue2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEgravityWorkoutSummaryDataItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEgravityWorkoutSummaryDataItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent for layout parameters but without attaching. Attaching is a separate
    // addView call made only when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.layout_egravity_workout_summary_data_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEgravityWorkoutSummaryDataItemBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups run in order: txvCenter, then the titles, the units and the values. Before
    // each one, id is set to that view's resource id, so a break leaves id on the first failure;
    // if txvUnit2 and txvValue1 are both absent, the message names txvUnit2.
    missingId: {
      id = R.id.txvCenter;
      TextView txvCenter = ViewBindings.findChildViewById(rootView, id);
      if (txvCenter == null) {
        break missingId;
      }

      id = R.id.txvTitle1;
      TextView txvTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (txvTitle1 == null) {
        break missingId;
      }

      id = R.id.txvTitle2;
      TextView txvTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (txvTitle2 == null) {
        break missingId;
      }

      id = R.id.txvUnit1;
      TextView txvUnit1 = ViewBindings.findChildViewById(rootView, id);
      if (txvUnit1 == null) {
        break missingId;
      }

      id = R.id.txvUnit2;
      TextView txvUnit2 = ViewBindings.findChildViewById(rootView, id);
      if (txvUnit2 == null) {
        break missingId;
      }

      id = R.id.txvValue1;
      TextView txvValue1 = ViewBindings.findChildViewById(rootView, id);
      if (txvValue1 == null) {
        break missingId;
      }

      id = R.id.txvValue2;
      TextView txvValue2 = ViewBindings.findChildViewById(rootView, id);
      if (txvValue2 == null) {
        break missingId;
      }

      // Reached only after all seven lookups return non-null. The root cast raises
      // ClassCastException if the root is not a LinearLayout.
      return new LayoutEgravityWorkoutSummaryDataItemBinding((LinearLayout) rootView, txvCenter,
          txvTitle1, txvTitle2, txvUnit1, txvUnit2, txvValue1, txvValue2);
    }
    // Converts the numeric id into its resource name for the message instead of printing the raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
