/*
 * Gathers the twelve required views of activity_egravity_workout_summary into one object whose
 * fields are all final. Those views are five RPE buttons, an EditText, a container layout, two
 * RecyclerViews and three text views. inflate expands the layout and calls bind. bind either
 * builds the binding once every id resolves, or throws a NullPointerException naming the first id
 * that did not resolve. Because all twelve are required, removing any of them from the layout
 * makes every inflate and bind of this layout fail.
 */
package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaveza.iconsole4th.R;

/**
 * Binding for activity_egravity_workout_summary.
 */
public final class ActivityEgravityWorkoutSummaryBinding implements ViewBinding {
  /**
   * Root of the summary tree; getRoot returns it as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The five RPE buttons are separate fields with separate ids, each checked by bind, so none can
   * be left out of the layout.
   */
  @NonNull
  public final Button btnRPE1;

  @NonNull
  public final Button btnRPE2;

  @NonNull
  public final Button btnRPE3;

  @NonNull
  public final Button btnRPE4;

  @NonNull
  public final Button btnRPE5;

  /**
   * Typed EditText, so the layout element with this id must be an EditText or a subclass; any
   * other type fails the assignment in bind.
   */
  @NonNull
  public final EditText etComment;

  @NonNull
  public final LinearLayout layoutTrainingVolume;

  /**
   * Two distinct RecyclerView fields, each with its own id; each needs its own adapter, which this
   * class does not set.
   */
  @NonNull
  public final RecyclerView rvReports;

  @NonNull
  public final RecyclerView rvTrainingVolumeList;

  @NonNull
  public final TextView txvRPE;

  @NonNull
  public final TextView txvTrainingVolume;

  @NonNull
  public final TextView txvTrainingVolumeTitle;

  /**
   * Private so that every instance is built by bind from views it has already checked.
   */
  private ActivityEgravityWorkoutSummaryBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnRPE1, @NonNull Button btnRPE2, @NonNull Button btnRPE3,
      @NonNull Button btnRPE4, @NonNull Button btnRPE5, @NonNull EditText etComment,
      @NonNull LinearLayout layoutTrainingVolume, @NonNull RecyclerView rvReports,
      @NonNull RecyclerView rvTrainingVolumeList, @NonNull TextView txvRPE,
      @NonNull TextView txvTrainingVolume, @NonNull TextView txvTrainingVolumeTitle) {
    this.rootView = rootView;
    this.btnRPE1 = btnRPE1;
    this.btnRPE2 = btnRPE2;
    this.btnRPE3 = btnRPE3;
    this.btnRPE4 = btnRPE4;
    this.btnRPE5 = btnRPE5;
    this.etComment = etComment;
    this.layoutTrainingVolume = layoutTrainingVolume;
    this.rvReports = rvReports;
    this.rvTrainingVolumeList = rvTrainingVolumeList;
    this.txvRPE = txvRPE;
    this.txvTrainingVolume = txvTrainingVolume;
    this.txvTrainingVolumeTitle = txvTrainingVolumeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEgravityWorkoutSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so no container's layout params are applied to the inflated root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEgravityWorkoutSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view equal to the layout's root, which bind then casts to
    // LinearLayout.
    View root = inflater.inflate(R.layout.activity_egravity_workout_summary, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEgravityWorkoutSummaryBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run top to bottom; the first null breaks out with id still set, skipping all later
    // checks.
    missingId: {
      id = R.id.btnRPE1;
      // findChildViewById searches only below rootView, so a root that is itself one of these
      // views does not count.
      Button btnRPE1 = ViewBindings.findChildViewById(rootView, id);
      if (btnRPE1 == null) {
        break missingId;
      }

      id = R.id.btnRPE2;
      Button btnRPE2 = ViewBindings.findChildViewById(rootView, id);
      if (btnRPE2 == null) {
        break missingId;
      }

      id = R.id.btnRPE3;
      Button btnRPE3 = ViewBindings.findChildViewById(rootView, id);
      if (btnRPE3 == null) {
        break missingId;
      }

      id = R.id.btnRPE4;
      Button btnRPE4 = ViewBindings.findChildViewById(rootView, id);
      if (btnRPE4 == null) {
        break missingId;
      }

      id = R.id.btnRPE5;
      Button btnRPE5 = ViewBindings.findChildViewById(rootView, id);
      if (btnRPE5 == null) {
        break missingId;
      }

      id = R.id.etComment;
      EditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.layoutTrainingVolume;
      LinearLayout layoutTrainingVolume = ViewBindings.findChildViewById(rootView, id);
      if (layoutTrainingVolume == null) {
        break missingId;
      }

      id = R.id.rvReports;
      RecyclerView rvReports = ViewBindings.findChildViewById(rootView, id);
      if (rvReports == null) {
        break missingId;
      }

      id = R.id.rvTrainingVolumeList;
      RecyclerView rvTrainingVolumeList = ViewBindings.findChildViewById(rootView, id);
      if (rvTrainingVolumeList == null) {
        break missingId;
      }

      id = R.id.txvRPE;
      TextView txvRPE = ViewBindings.findChildViewById(rootView, id);
      if (txvRPE == null) {
        break missingId;
      }

      id = R.id.txvTrainingVolume;
      TextView txvTrainingVolume = ViewBindings.findChildViewById(rootView, id);
      if (txvTrainingVolume == null) {
        break missingId;
      }

      id = R.id.txvTrainingVolumeTitle;
      TextView txvTrainingVolumeTitle = ViewBindings.findChildViewById(rootView, id);
      if (txvTrainingVolumeTitle == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; the cast throws ClassCastException if bind
      // was handed a root that is not a LinearLayout.
      return new ActivityEgravityWorkoutSummaryBinding((LinearLayout) rootView, btnRPE1, btnRPE2,
          btnRPE3, btnRPE4, btnRPE5, etComment, layoutTrainingVolume, rvReports,
          rvTrainingVolumeList, txvRPE, txvTrainingVolume, txvTrainingVolumeTitle);
    }
    // Example: if btnRPE3 and etComment are both missing, the loop stops at btnRPE3 first, so only
    // its name appears in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
