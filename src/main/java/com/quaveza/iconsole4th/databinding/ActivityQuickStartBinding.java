/*
 * Binds the quick-start screen's layout to typed fields, one for each view the code requires.
 * inflate builds the view tree from activity_quick_start and passes its root to bind. bind looks
 * up each view by id in a fixed order and builds the binding only when all of them are found. If a
 * lookup fails, bind throws a NullPointerException naming the resource of the first missing id. A
 * layout change that drops or renames one of these ids therefore fails at bind time rather than
 * later, when the view is used.
 */
package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.quaveza.iconsole4th.R;
import com.quaveza.iconsole4th.view.CircleView2;

import me.relex.circleindicator.CircleIndicator;

public final class ActivityQuickStartBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnPin;

  @NonNull
  public final CircleView2 cvTimerCircle;

  @NonNull
  public final CircleIndicator indicator;

  @NonNull
  public final ImageView ivPlayGround;

  @NonNull
  public final RelativeLayout layout1;

  @NonNull
  public final RelativeLayout layoutCirclePane;

  @NonNull
  public final RelativeLayout layoutInfoPane;

  @NonNull
  public final RelativeLayout layoutLevel;

  /**
   * Not looked up by id: bind casts the root view itself into this field.
   */
  @NonNull
  public final RelativeLayout layoutRoot;

  @NonNull
  public final RelativeLayout layoutSpeedInCircle;

  @NonNull
  public final ViewPager rvDataPager;

  @NonNull
  public final TextView txvLap;

  @NonNull
  public final TextView txvLevel;

  @NonNull
  public final TextView txvLevelTitle;

  @NonNull
  public final TextView txvSpeedInCircle;

  @NonNull
  public final TextView txvTotalDistance;

  @NonNull
  public final TextView txvUnit;

  /**
   * Private, so instances exist only through bind, which has already checked every argument for
   * null.
   */
  private ActivityQuickStartBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnPin,
      @NonNull CircleView2 cvTimerCircle, @NonNull CircleIndicator indicator,
      @NonNull ImageView ivPlayGround, @NonNull RelativeLayout layout1,
      @NonNull RelativeLayout layoutCirclePane, @NonNull RelativeLayout layoutInfoPane,
      @NonNull RelativeLayout layoutLevel, @NonNull RelativeLayout layoutRoot,
      @NonNull RelativeLayout layoutSpeedInCircle, @NonNull ViewPager rvDataPager,
      @NonNull TextView txvLap, @NonNull TextView txvLevel, @NonNull TextView txvLevelTitle,
      @NonNull TextView txvSpeedInCircle, @NonNull TextView txvTotalDistance,
      @NonNull TextView txvUnit) {
    this.rootView = rootView;
    this.btnPin = btnPin;
    this.cvTimerCircle = cvTimerCircle;
    this.indicator = indicator;
    this.ivPlayGround = ivPlayGround;
    this.layout1 = layout1;
    this.layoutCirclePane = layoutCirclePane;
    this.layoutInfoPane = layoutInfoPane;
    this.layoutLevel = layoutLevel;
    this.layoutRoot = layoutRoot;
    this.layoutSpeedInCircle = layoutSpeedInCircle;
    this.rvDataPager = rvDataPager;
    this.txvLap = txvLap;
    this.txvLevel = txvLevel;
    this.txvLevelTitle = txvLevelTitle;
    this.txvSpeedInCircle = txvSpeedInCircle;
    this.txvTotalDistance = txvTotalDistance;
    this.txvUnit = txvUnit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQuickStartBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the layout_ attributes on the layout's root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQuickStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so the returned view is the layout root; inflating with
    // attach set would return the parent instead, and bind needs the root.
    View root = inflater.inflate(R.layout.activity_quick_start, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws here.
      parent.addView(root);
    }
    // Any missing view surfaces here as the exception from bind, after the tree has already been
    // added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityQuickStartBinding bind(@NonNull View rootView) {
    // Holds the id looked up most recently, so after a break it names the view that was missing.
    int id;
    // Each break leaves this block with id still set and falls through to the exception below; the
    // return inside the block is the only way out when every view exists.
    missingId: {
      id = R.id.btnPin;
      // The result is assigned to the declared field type, so a view of another type under this id
      // throws a ClassCastException here instead of yielding null.
      ImageButton btnPin = ViewBindings.findChildViewById(rootView, id);
      if (btnPin == null) {
        break missingId;
      }

      id = R.id.cvTimerCircle;
      CircleView2 cvTimerCircle = ViewBindings.findChildViewById(rootView, id);
      if (cvTimerCircle == null) {
        break missingId;
      }

      id = R.id.indicator;
      CircleIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.ivPlayGround;
      ImageView ivPlayGround = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayGround == null) {
        break missingId;
      }

      id = R.id.layout1;
      RelativeLayout layout1 = ViewBindings.findChildViewById(rootView, id);
      if (layout1 == null) {
        break missingId;
      }

      id = R.id.layoutCirclePane;
      RelativeLayout layoutCirclePane = ViewBindings.findChildViewById(rootView, id);
      if (layoutCirclePane == null) {
        break missingId;
      }

      id = R.id.layoutInfoPane;
      RelativeLayout layoutInfoPane = ViewBindings.findChildViewById(rootView, id);
      if (layoutInfoPane == null) {
        break missingId;
      }

      id = R.id.layoutLevel;
      RelativeLayout layoutLevel = ViewBindings.findChildViewById(rootView, id);
      if (layoutLevel == null) {
        break missingId;
      }

      // The root's own id is not searched for among its children; the cast requires the layout
      // root to be a RelativeLayout, otherwise a ClassCastException follows.
      RelativeLayout layoutRoot = (RelativeLayout) rootView;

      id = R.id.layoutSpeedInCircle;
      RelativeLayout layoutSpeedInCircle = ViewBindings.findChildViewById(rootView, id);
      if (layoutSpeedInCircle == null) {
        break missingId;
      }

      id = R.id.rvDataPager;
      ViewPager rvDataPager = ViewBindings.findChildViewById(rootView, id);
      if (rvDataPager == null) {
        break missingId;
      }

      id = R.id.txvLap;
      TextView txvLap = ViewBindings.findChildViewById(rootView, id);
      if (txvLap == null) {
        break missingId;
      }

      id = R.id.txvLevel;
      TextView txvLevel = ViewBindings.findChildViewById(rootView, id);
      if (txvLevel == null) {
        break missingId;
      }

      id = R.id.txvLevelTitle;
      TextView txvLevelTitle = ViewBindings.findChildViewById(rootView, id);
      if (txvLevelTitle == null) {
        break missingId;
      }

      id = R.id.txvSpeedInCircle;
      TextView txvSpeedInCircle = ViewBindings.findChildViewById(rootView, id);
      if (txvSpeedInCircle == null) {
        break missingId;
      }

      id = R.id.txvTotalDistance;
      TextView txvTotalDistance = ViewBindings.findChildViewById(rootView, id);
      if (txvTotalDistance == null) {
        break missingId;
      }

      id = R.id.txvUnit;
      TextView txvUnit = ViewBindings.findChildViewById(rootView, id);
      if (txvUnit == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list, because several neighbouring
      // parameters share the RelativeLayout and TextView types and a swap would still compile.
      return new ActivityQuickStartBinding((RelativeLayout) rootView, btnPin, cvTimerCircle,
          indicator, ivPlayGround, layout1, layoutCirclePane, layoutInfoPane, layoutLevel, layoutRoot,
          layoutSpeedInCircle, rvDataPager, txvLap, txvLevel, txvLevelTitle, txvSpeedInCircle,
          txvTotalDistance, txvUnit);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the view as it is written in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
