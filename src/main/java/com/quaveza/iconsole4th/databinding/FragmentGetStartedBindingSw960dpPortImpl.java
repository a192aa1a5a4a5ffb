/*
 * Binds the Sw960dpPort variant of fragment_get_started. It locates by id the root ScrollView, the
 * llGetStarted container and six row containers, and nothing else. The color-code setters keep the
 * strings without touching any view, and executeBindings only clears the dirty flags. rlEGravity,
 * rlSmartExercise, rlStepCounter, rlStreaming and all eight text views in the base are null for
 * this variant.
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

public class FragmentGetStartedBindingSw960dpPortImpl extends FragmentGetStartedBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 7 come from these ids and slot 0 is the root, hence the size 8 given to
    // mapBindings.
    sViewsWithIds.put(R.id.llGetStarted, 1);
    sViewsWithIds.put(R.id.rlQuickstart, 2);
    sViewsWithIds.put(R.id.rlInterval, 3);
    sViewsWithIds.put(R.id.rlRoute, 4);
    sViewsWithIds.put(R.id.rlConstantPower, 5);
    sViewsWithIds.put(R.id.rlPrograms, 6);
    sViewsWithIds.put(R.id.rlAiTraining, 7);
  }
  @NonNull
  private final ScrollView rootScrollView;

  public FragmentGetStartedBindingSw960dpPortImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private FragmentGetStartedBindingSw960dpPortImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // Positions follow the base constructor, so the nulls land on the four absent row containers
    // and the eight text views. Callers of this variant must check those fields before use.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.RelativeLayout) bindings[7]
        , (android.widget.RelativeLayout) bindings[5]
        , null
        , (android.widget.RelativeLayout) bindings[3]
        , (android.widget.RelativeLayout) bindings[6]
        , (android.widget.RelativeLayout) bindings[2]
        , (android.widget.RelativeLayout) bindings[4]
        , null
        , null
        , null
        , null
        , null
        , null
        , null
        , null
        , null
        , null
        , null
        );
    this.rootScrollView = (android.widget.ScrollView) bindings[0];
    this.rootScrollView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets 0x4, so hasPendingBindings is true until executeBindings resets the flags.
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
    // Only stores the string; no dirty bit is raised and no rebind is requested, so the views
    // never change.
    this.mSubTextColorCode = SubTextColorCode;
  }
  @Override
  public void setTextColorCode(@Nullable String TextColorCode) {
    this.mTextColorCode = TextColorCode;
  }

  @Override
  protected void executeBindings() {
    // With no bound expressions, clearing the flags is the whole pass.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, so there is never a change to report.
    return false;
  }

  private  long mDirtyFlags = 0xffffffffffffffffL;
}
