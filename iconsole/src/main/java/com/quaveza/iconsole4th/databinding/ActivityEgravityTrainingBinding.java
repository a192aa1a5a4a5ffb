/*
 * Connects the activity_egravity_training layout to twenty-five typed fields. Most are buttons,
 * text views and container layouts. Two are nested LayoutDataPieceBinding objects for the included
 * tiles, and two are EGravityMotionView instances. inflate expands the layout and calls bind. bind
 * walks the ids in a fixed order, stops at the first one not found and throws a
 * NullPointerException naming it. Only when every view is present does it call the private
 * constructor. For the two tiles, bind first finds the tile's root view as a plain View, then
 * builds its nested binding right away, before moving on to the next id. Callers therefore reach a
 * tile's inner views through piece1 or piece2, not through fields on this class.
 */
package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaveza.iconsole4th.R;
import com.quaveza.iconsole4th.activity.retrainer.training.EGravityMotionView;

/**
 * Binding for activity_egravity_training. piece1 and piece2 are included layout_data_piece
 * tiles.
 */
public final class ActivityEgravityTrainingBinding implements ViewBinding {
  /**
   * The LinearLayout that every other field is found under; exposed through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnStopWorkout;

  @NonNull
  public final Button btnSwitchMotor;

  @NonNull
  public final ImageView ivHrIcon;

  @NonNull
  public final LinearLayout layoutDataPanelRow1Column2;

  @NonNull
  public final LinearLayout layoutHrPanel;

  @NonNull
  public final LinearLayout layoutRepsRight;

  @NonNull
  public final LinearLayout layoutRestPanel;

  /**
   * A nested binding, not a View; its own fields give access to the tile's inner views.
   */
  @NonNull
  public final LayoutDataPieceBinding piece1;

  @NonNull
  public final LayoutDataPieceBinding piece2;

  @NonNull
  public final TextView txvCurrentSet;

  @NonNull
  public final TextView txvHr;

  @NonNull
  public final TextView txvHrUnit;

  @NonNull
  public final TextView txvHrZone;

  @NonNull
  public final TextView txvHrZoneTitle;

  @NonNull
  public final TextView txvNextSet;

  @NonNull
  public final TextView txvOneMoreNextSet;

  /**
   * Power, reps and speed each have a left and a right view looked up separately, so a layout that
   * lacks either side fails bind.
   */
  @NonNull
  public final TextView txvPowerLeft;

  @NonNull
  public final TextView txvPowerRight;

  @NonNull
  public final TextView txvRepsLeft;

  @NonNull
  public final TextView txvRepsRight;

  @NonNull
  public final TextView txvSpeedLeft;

  @NonNull
  public final TextView txvSpeedRight;

  @NonNull
  public final TextView txvTimer;

  /**
   * Custom view type; bind's assignment checks that the view with this id is an EGravityMotionView
   * and throws ClassCastException if it is not.
   */
  @NonNull
  public final EGravityMotionView viewProgressLeft;

  @NonNull
  public final EGravityMotionView viewProgressRight;

  /**
   * Private, and fed only by bind after every lookup has passed its null check.
   */
  private ActivityEgravityTrainingBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnStopWorkout, @NonNull Button btnSwitchMotor, @NonNull ImageView ivHrIcon,
      @NonNull LinearLayout layoutDataPanelRow1Column2, @NonNull LinearLayout layoutHrPanel,
      @NonNull LinearLayout layoutRepsRight, @NonNull LinearLayout layoutRestPanel,
      @NonNull LayoutDataPieceBinding piece1, @NonNull LayoutDataPieceBinding piece2,
      @NonNull TextView txvCurrentSet, @NonNull TextView txvHr, @NonNull TextView txvHrUnit,
      @NonNull TextView txvHrZone, @NonNull TextView txvHrZoneTitle, @NonNull TextView txvNextSet,
      @NonNull TextView txvOneMoreNextSet, @NonNull TextView txvPowerLeft,
      @NonNull TextView txvPowerRight, @NonNull TextView txvRepsLeft,
      @NonNull TextView txvRepsRight, @NonNull TextView txvSpeedLeft,
      @NonNull TextView txvSpeedRight, @NonNull TextView txvTimer,
      @NonNull EGravityMotionView viewProgressLeft, @NonNull EGravityMotionView viewProgressRight) {
    this.rootView = rootView;
    this.btnStopWorkout = btnStopWorkout;
    this.btnSwitchMotor = btnSwitchMotor;
    this.ivHrIcon = ivHrIcon;
    this.layoutDataPanelRow1Column2 = layoutDataPanelRow1Column2;
    this.layoutHrPanel = layoutHrPanel;
    this.layoutRepsRight = layoutRepsRight;
    this.layoutRestPanel = layoutRestPanel;
    this.piece1 = piece1;
    this.piece2 = piece2;
    this.txvCurrentSet = txvCurrentSet;
    this.txvHr = txvHr;
    this.txvHrUnit = txvHrUnit;
    this.txvHrZone = txvHrZone;
    this.txvHrZoneTitle = txvHrZoneTitle;
    this.txvNextSet = txvNextSet;
    this.txvOneMoreNextSet = txvOneMoreNextSet;
    this.txvPowerLeft = txvPowerLeft;
    this.txvPowerRight = txvPowerRight;
    this.txvRepsLeft = txvRepsLeft;
    this.txvRepsRight = txvRepsRight;
    this.txvSpeedLeft = txvSpeedLeft;
    this.txvSpeedRight = txvSpeedRight;
    this.txvTimer = txvTimer;
    this.viewProgressLeft = viewProgressLeft;
    this.viewProgressRight = viewProgressRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEgravityTrainingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEgravityTrainingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so this call returns the layout's root and not the parent, which keeps
    // the LinearLayout cast in bind valid.
    View root = inflater.inflate(R.layout.activity_egravity_training, parent, false);
    if (attachToParent) {
      // Adding happens only on request; a null parent with attachToParent true throws a
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEgravityTrainingBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: every failed lookup breaks out of it to the throw below, so a binding is
    // never built from some of its views.
    missingId: {
      // Button lookups come first, so when several views are missing, btnStopWorkout is reported
      // ahead of the others.
      id = R.id.btnStopWorkout;
      Button btnStopWorkout = ViewBindings.findChildViewById(rootView, id);
      if (btnStopWorkout == null) {
        break missingId;
      }

      id = R.id.btnSwitchMotor;
      Button btnSwitchMotor = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchMotor == null) {
        break missingId;
      }

      id = R.id.ivHrIcon;
      ImageView ivHrIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivHrIcon == null) {
        break missingId;
      }

      id = R.id.layoutDataPanelRow1Column2;
      LinearLayout layoutDataPanelRow1Column2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutDataPanelRow1Column2 == null) {
        break missingId;
      }

      id = R.id.layoutHrPanel;
      LinearLayout layoutHrPanel = ViewBindings.findChildViewById(rootView, id);
      if (layoutHrPanel == null) {
        break missingId;
      }

      id = R.id.layoutRepsRight;
      LinearLayout layoutRepsRight = ViewBindings.findChildViewById(rootView, id);
      if (layoutRepsRight == null) {
        break missingId;
      }

      id = R.id.layoutRestPanel;
      LinearLayout layoutRestPanel = ViewBindings.findChildViewById(rootView, id);
      if (layoutRestPanel == null) {
        break missingId;
      }

      id = R.id.piece1;
      // Found as a plain View because only its id is checked here; LayoutDataPieceBinding.bind
      // then reads the tile's inner views.
      View piece1 = ViewBindings.findChildViewById(rootView, id);
      if (piece1 == null) {
        break missingId;
      }
      // This runs before piece2 and the text views are looked up, so any exception from this bind
      // surfaces ahead of the remaining checks.
      LayoutDataPieceBinding binding_piece1 = LayoutDataPieceBinding.bind(piece1);

      id = R.id.piece2;
      View piece2 = ViewBindings.findChildViewById(rootView, id);
      if (piece2 == null) {
        break missingId;
      }
      // Same two steps as piece1, applied to the second tile with its own id.
      LayoutDataPieceBinding binding_piece2 = LayoutDataPieceBinding.bind(piece2);

      // The text views follow in field order; each null check keeps id pointing at the view that
      // failed.
      id = R.id.txvCurrentSet;
      TextView txvCurrentSet = ViewBindings.findChildViewById(rootView, id);
      if (txvCurrentSet == null) {
        break missingId;
      }

      id = R.id.txvHr;
      TextView txvHr = ViewBindings.findChildViewById(rootView, id);
      if (txvHr == null) {
        break missingId;
      }

      id = R.id.txvHrUnit;
      TextView txvHrUnit = ViewBindings.findChildViewById(rootView, id);
      if (txvHrUnit == null) {
        break missingId;
      }

      id = R.id.txvHrZone;
      TextView txvHrZone = ViewBindings.findChildViewById(rootView, id);
      if (txvHrZone == null) {
        break missingId;
      }

      id = R.id.txvHrZoneTitle;
      TextView txvHrZoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (txvHrZoneTitle == null) {
        break missingId;
      }

      id = R.id.txvNextSet;
      TextView txvNextSet = ViewBindings.findChildViewById(rootView, id);
      if (txvNextSet == null) {
        break missingId;
      }

      id = R.id.txvOneMoreNextSet;
      TextView txvOneMoreNextSet = ViewBindings.findChildViewById(rootView, id);
      if (txvOneMoreNextSet == null) {
        break missingId;
      }

      id = R.id.txvPowerLeft;
      TextView txvPowerLeft = ViewBindings.findChildViewById(rootView, id);
      if (txvPowerLeft == null) {
        break missingId;
      }

      id = R.id.txvPowerRight;
      TextView txvPowerRight = ViewBindings.findChildViewById(rootView, id);
      if (txvPowerRight == null) {
        break missingId;
      }

      id = R.id.txvRepsLeft;
      TextView txvRepsLeft = ViewBindings.findChildViewById(rootView, id);
      if (txvRepsLeft == null) {
        break missingId;
      }

      id = R.id.txvRepsRight;
      TextView txvRepsRight = ViewBindings.findChildViewById(rootView, id);
      if (txvRepsRight == null) {
        break missingId;
      }

      id = R.id.txvSpeedLeft;
      TextView txvSpeedLeft = ViewBindings.findChildViewById(rootView, id);
      if (txvSpeedLeft == null) {
        break missingId;
      }

      id = R.id.txvSpeedRight;
      TextView txvSpeedRight = ViewBindings.findChildViewById(rootView, id);
      if (txvSpeedRight == null) {
        break missingId;
      }

      id = R.id.txvTimer;
      TextView txvTimer = ViewBindings.findChildViewById(rootView, id);
      if (txvTimer == null) {
        break missingId;
      }

      // Assigning to an EGravityMotionView variable checks the found view's type as well as its
      // presence.
      id = R.id.viewProgressLeft;
      EGravityMotionView viewProgressLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewProgressLeft == null) {
        break missingId;
      }

      id = R.id.viewProgressRight;
      EGravityMotionView viewProgressRight = ViewBindings.findChildViewById(rootView, id);
      if (viewProgressRight == null) {
        break missingId;
      }

      // Arguments line up with the constructor's parameter order; many share the TextView type, so
      // a swapped pair would compile and bind the wrong view.
      return new ActivityEgravityTrainingBinding((LinearLayout) rootView, btnStopWorkout,
          btnSwitchMotor, ivHrIcon, layoutDataPanelRow1Column2, layoutHrPanel, layoutRepsRight,
          layoutRestPanel, binding_piece1, binding_piece2, txvCurrentSet, txvHr, txvHrUnit,
          txvHrZone, txvHrZoneTitle, txvNextSet, txvOneMoreNextSet, txvPowerLeft, txvPowerRight,
          txvRepsLeft, txvRepsRight, txvSpeedLeft, txvSpeedRight, txvTimer, viewProgressLeft,
          viewProgressRight);
    }
    // Example: if every view through txvHrZone exists but txvHrZoneTitle does not, id holds
    // R.id.txvHrZoneTitle and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
