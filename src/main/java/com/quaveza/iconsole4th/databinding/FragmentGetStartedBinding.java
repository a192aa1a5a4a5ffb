/*
 * Declares the shared binding type for the fragment_get_started layout. Its public fields expose
 * the row containers and text views, and two bindable strings hold the color codes for titles and
 * descriptions. The data binding library builds a concrete subclass from the inflated layout, and
 * each subclass implements the two setters, so whether a new color reaches any view depends on
 * that subclass. The inflate overloads all end in ViewDataBinding.inflateInternal with this layout
 * id, and the bind overloads go through ViewDataBinding.bind. Overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent().
 */
package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quaveza.iconsole4th.R;

public abstract class FragmentGetStartedBinding extends ViewDataBinding {
  /**
   * Filled from the constructor argument, and a subclass passes null when its layout variant has
   * no such view, so check it before use.
   */
  @NonNull
  public final LinearLayout llGetStarted;

  @NonNull
  public final RelativeLayout rlAiTraining;

  @NonNull
  public final RelativeLayout rlConstantPower;

  @NonNull
  public final RelativeLayout rlEGravity;

  @NonNull
  public final RelativeLayout rlInterval;

  @NonNull
  public final RelativeLayout rlPrograms;

  @NonNull
  public final RelativeLayout rlQuickstart;

  @NonNull
  public final RelativeLayout rlRoute;

  @NonNull
  public final RelativeLayout rlSmartExercise;

  @NonNull
  public final RelativeLayout rlStepCounter;

  @NonNull
  public final RelativeLayout rlStreaming;

  /**
   * In the subclass that binds them, title views get the text color and description views get the
   * sub text color. The other variants pass null for all eight.
   */
  @NonNull
  public final TextView txvAiTrainingDesc;

  @NonNull
  public final TextView txvAiTrainingTitle;

  @NonNull
  public final TextView txvEGravityDesc;

  @NonNull
  public final TextView txvEGravityTitle;

  @NonNull
  public final TextView txvSmartExerciseDesc;

  @NonNull
  public final TextView txvSmartExerciseTitle;

  @NonNull
  public final TextView txvStreamingDesc;

  @NonNull
  public final TextView txvStreamingTitle;

  /**
   * Color string meant for the title views; getTextColorCode returns it exactly as the subclass
   * setter stored it.
   */
  @Bindable
  protected String mTextColorCode;

  @Bindable
  protected String mSubTextColorCode;

  /**
   * Stores each view reference handed in by the subclass, which takes them from the array built by
   * mapBindings. _localFieldCount is the number of observable fields tracked, and it is zero in
   * every subclass of this type shown here.
   */
  protected FragmentGetStartedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llGetStarted, RelativeLayout rlAiTraining, RelativeLayout rlConstantPower,
      RelativeLayout rlEGravity, RelativeLayout rlInterval, RelativeLayout rlPrograms,
      RelativeLayout rlQuickstart, RelativeLayout rlRoute, RelativeLayout rlSmartExercise,
      RelativeLayout rlStepCounter, RelativeLayout rlStreaming, TextView txvAiTrainingDesc,
      TextView txvAiTrainingTitle, TextView txvEGravityDesc, TextView txvEGravityTitle,
      TextView txvSmartExerciseDesc, TextView txvSmartExerciseTitle, TextView txvStreamingDesc,
      TextView txvStreamingTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llGetStarted = llGetStarted;
    this.rlAiTraining = rlAiTraining;
    this.rlConstantPower = rlConstantPower;
    this.rlEGravity = rlEGravity;
    this.rlInterval = rlInterval;
    this.rlPrograms = rlPrograms;
    this.rlQuickstart = rlQuickstart;
    this.rlRoute = rlRoute;
    this.rlSmartExercise = rlSmartExercise;
    this.rlStepCounter = rlStepCounter;
    this.rlStreaming = rlStreaming;
    this.txvAiTrainingDesc = txvAiTrainingDesc;
    this.txvAiTrainingTitle = txvAiTrainingTitle;
    this.txvEGravityDesc = txvEGravityDesc;
    this.txvEGravityTitle = txvEGravityTitle;
    this.txvSmartExerciseDesc = txvSmartExerciseDesc;
    this.txvSmartExerciseTitle = txvSmartExerciseTitle;
    this.txvStreamingDesc = txvStreamingDesc;
    this.txvStreamingTitle = txvStreamingTitle;
  }

  /**
   * One subclass stores the value, raises a dirty bit and requests a rebind. The others only store
   * it.
   */
  public abstract void setTextColorCode(@Nullable String textColorCode);

  public String getTextColorCode() {
    return mTextColorCode;
  }

  public abstract void setSubTextColorCode(@Nullable String subTextColorCode);

  public String getSubTextColorCode() {
    return mSubTextColorCode;
  }

  @NonNull
  public static FragmentGetStartedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is process-wide and may be null when none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGetStartedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_get_started under root and returns the binding made for its top view; the
    // type argument only fixes the return type.
    return ViewDataBinding.<FragmentGetStartedBinding>inflateInternal(inflater, R.layout.fragment_get_started, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGetStartedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGetStartedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and attachToRoot false, so the returned root is detached and gets no layout
    // params from a parent.
    return ViewDataBinding.<FragmentGetStartedBinding>inflateInternal(inflater, R.layout.fragment_get_started, null, false, component);
  }

  public static FragmentGetStartedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentGetStartedBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from fragment_get_started; the library chooses the subclass
    // from that view.
    return (FragmentGetStartedBinding)bind(component, view, R.layout.fragment_get_started);
  }
}
