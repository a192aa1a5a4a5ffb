/*
 * Binds the default fragment_get_started layout, whose root is a ScrollView, and applies the two
 * color codes to four title and four description text views. Setting a code stores it, raises a
 * dirty bit and requests a rebind. executeBindings then reads and clears the bits under the object
 * lock, parses the changed codes with Color.parseColor and recolors only the affected group.
 * invalidateAll, also run by the constructor, marks a full rebind so that the first pass colors
 * all eight views.
 */
package com.quaveza.iconsole4th.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quaveza.iconsole4th.R;

public class FragmentGetStartedBindingImpl extends FragmentGetStartedBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps each row container's view id to its slot in the bindings array, filling slots 9 to 18.
    // Slot 0 holds the root and slots 1 to 8 hold the eight bound text views.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.rlQuickstart, 9);
    sViewsWithIds.put(R.id.rlInterval, 10);
    sViewsWithIds.put(R.id.rlRoute, 11);
    sViewsWithIds.put(R.id.rlConstantPower, 12);
    sViewsWithIds.put(R.id.rlPrograms, 13);
    sViewsWithIds.put(R.id.rlStepCounter, 14);
    sViewsWithIds.put(R.id.rlEGravity, 15);
    sViewsWithIds.put(R.id.rlAiTraining, 16);
    sViewsWithIds.put(R.id.rlStreaming, 17);
    sViewsWithIds.put(R.id.rlSmartExercise, 18);
  }
  @NonNull
  private final ScrollView rootScrollView;

  public FragmentGetStartedBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Nineteen slots: one root, eight bound text views and ten row containers.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
  }
  private FragmentGetStartedBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the base constructor order. llGetStarted gets null because this variant
    // exposes no such view, and the zero means no observable fields are tracked.
    super(bindingComponent, root, 0
        , null
        , (android.widget.RelativeLayout) bindings[16]
        , (android.widget.RelativeLayout) bindings[12]
        , (android.widget.RelativeLayout) bindings[15]
        , (android.widget.RelativeLayout) bindings[10]
        , (android.widget.RelativeLayout) bindings[13]
        , (android.widget.RelativeLayout) bindings[9]
        , (android.widget.RelativeLayout) bindings[11]
        , (android.widget.RelativeLayout) bindings[18]
        , (android.widget.RelativeLayout) bindings[14]
        , (android.widget.RelativeLayout) bindings[17]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[5]
        );
    this.rootScrollView = (android.widget.ScrollView) bindings[0];
    this.rootScrollView.setTag(null);
    // Each bound text view gets a "title" or "desc" tag that matches the color executeBindings
    // gives it.
    this.txvAiTrainingDesc.setTag("desc");
    this.txvAiTrainingTitle.setTag("title");
    this.txvEGravityDesc.setTag("desc");
    this.txvEGravityTitle.setTag("title");
    this.txvSmartExerciseDesc.setTag("desc");
    this.txvSmartExerciseTitle.setTag("title");
    this.txvStreamingDesc.setTag("desc");
    this.txvStreamingTitle.setTag("title");
    // Records this binding on the root view so a later bind call on the same view finds it.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets only flag 2 (0x4). Both masks in executeBindings include 0x4, so this alone makes
        // the next pass parse both codes and recolor all eight views.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 1: subTextColorCode, 2: textColorCode
    if (1 == variableId) {
      setSubTextColorCode((String) variable);
    }
    else if (2 == variableId) {
      setTextColorCode((String) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setSubTextColorCode(@Nullable String SubTextColorCode) {
    this.mSubTextColorCode = SubTextColorCode;
    synchronized(this) {
      // Flag 0 (0x1) marks the sub text color as changed; the OR keeps any other pending bits.
      mDirtyFlags |= 0x1L;
    }
    // Property id 1 is the same id setVariable maps to subTextColorCode, so listeners see the
    // change before the rebind runs.
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  @Override
  public void setTextColorCode(@Nullable String TextColorCode) {
    this.mTextColorCode = TextColorCode;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // Flags are copied and cleared together under the lock. A setter that runs during this pass
    // raises a fresh bit and schedules another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String mSubTextColorCode = this.mSubTextColorCode;
    java.lang.String mTextColorCode = this.mTextColorCode;
    // Zero is a placeholder. It reaches a view only when the matching mask is set, and by then
    // parseColor has replaced it.
    int subTextColor = 0;
    int textColor = 0;

    // Mask 0x5 is flag 0 or flag 2. Example: after only setTextColorCode the flags are 0x2. Since
    // 0x2 & 0x5 is 0, the descriptions keep their color, while 0x2 & 0x6 is 2, so the titles are
    // recolored.
    if ((dirtyFlags & 0x5L) != 0) {
            // read Color.parseColor(SubTextColorCode)
        subTextColor = android.graphics.Color.parseColor(mSubTextColorCode);
    }
    // Color.parseColor throws IllegalArgumentException for a string it cannot read, and the
    // exception surfaces during this binding pass.
    if ((dirtyFlags & 0x6L) != 0) {
            // read Color.parseColor(TextColorCode)
        textColor = android.graphics.Color.parseColor(mTextColorCode);
    }
    if ((dirtyFlags & 0x5L) != 0) {
        this.txvAiTrainingDesc.setTextColor(subTextColor);
        this.txvEGravityDesc.setTextColor(subTextColor);
        this.txvSmartExerciseDesc.setTextColor(subTextColor);
        this.txvStreamingDesc.setTextColor(subTextColor);
    }
    if ((dirtyFlags & 0x6L) != 0) {
        this.txvAiTrainingTitle.setTextColor(textColor);
        this.txvEGravityTitle.setTextColor(textColor);
        this.txvSmartExerciseTitle.setTextColor(textColor);
        this.txvStreamingTitle.setTextColor(textColor);
    }
  }
  /**
   * Starts with every bit set; invalidateAll in the constructor then replaces it with 0x4.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): subTextColorCode
      flag 1 (0x2L): textColorCode
      flag 2 (0x4L): null
    flag mapping end*/
}
