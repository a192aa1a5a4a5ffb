/*
 * Binds a layout rooted at a RelativeLayout by collecting fifteen views by id and passing them to
 * the FragmentMyTrainingBinding constructor. The only variable, textColorCode, is stored by its
 * setter and affects no view. executeBindings has nothing to apply and only clears the dirty
 * flags, so this binding gives typed view access rather than live data updates.
 */
package com.quaveza.iconsole4th.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quaveza.iconsole4th.R;

public class FragmentMyTrainingBindingImpl extends FragmentMyTrainingBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Fifteen ids fill slots 1 to 15, and the root takes slot 0, which gives the array size of 16
    // passed to mapBindings.
    sViewsWithIds.put(R.id.ll1, 1);
    sViewsWithIds.put(R.id.txvAvgDistanceValue, 2);
    sViewsWithIds.put(R.id.txvAvgDistanceUnit, 3);
    sViewsWithIds.put(R.id.txvAvgCaloriesValue, 4);
    sViewsWithIds.put(R.id.txvAvgCaloriesUnit, 5);
    sViewsWithIds.put(R.id.layoutBackground, 6);
    sViewsWithIds.put(R.id.txvWorkoutSessions, 7);
    sViewsWithIds.put(R.id.txv1, 8);
    sViewsWithIds.put(R.id.txvTotalDistanceValue, 9);
    sViewsWithIds.put(R.id.txvTotalDistanceUnit, 10);
    sViewsWithIds.put(R.id.txv2, 11);
    sViewsWithIds.put(R.id.txvTotalTimeValue, 12);
    sViewsWithIds.put(R.id.txv4, 13);
    sViewsWithIds.put(R.id.txvTotalCaloriesValue, 14);
    sViewsWithIds.put(R.id.txvTotalCaloriesUnit, 15);
  }
  @NonNull
  private final RelativeLayout rootLayout;

  public FragmentMyTrainingBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }
  private FragmentMyTrainingBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The first two base arguments are null and the rest are mapped views, cast to the types the
    // base expects. The base constructor fixes the order, so slot numbers do not ascend: slot 6
    // comes before slot 1.
    super(bindingComponent, root, 0
        , null
        , null
        , (android.widget.LinearLayout) bindings[6]
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[15]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[7]
        );
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Only flag 1 (0x2) is used. Setting it makes hasPendingBindings report true until the
        // next pass clears it.
        mDirtyFlags = 0x2L;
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
    // 2: textColorCode
    if (2 == variableId) {
      // Variable id 2 is also the id the fragment_get_started bindings use for textColorCode.
      setTextColorCode((String) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setTextColorCode(@Nullable String TextColorCode) {
    // Stored only: no flag is raised and no rebind is requested, so changing it leaves every view
    // as it was.
    this.mTextColorCode = TextColorCode;
  }

  @Override
  protected void executeBindings() {
    // No view depends on a variable, so resetting the flags is the whole pass.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The constructor registers no observable fields (count 0), so this always returns false.
    return false;
  }

  /**
   * Starts with all bits set; invalidateAll in the constructor replaces it with 0x2.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
