/*
 * Binds a LinearLayout row with a single TextView for a volume figure. inflate builds the row and
 * delegates to bind, which finds that child and either returns a complete binding or throws a
 * NullPointerException with the child's resource name.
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
 * Binding for layout_egravity_worktou_summary_training_volume_list_item, one finished set.
 */
public final class LayoutEgravityWorktouSummaryTrainingVolumeListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txvVolume;

  private LayoutEgravityWorktouSummaryTrainingVolumeListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txvVolume) {
    this.rootView = rootView;
    this.txvVolume = txvVolume;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEgravityWorktouSummaryTrainingVolumeListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEgravityWorktouSummaryTrainingVolumeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false for attaching gives the row the parent's layout parameters without
    // adding it. addView below adds it when asked and fails on a null parent.
    View root = inflater.inflate(R.layout.layout_egravity_worktou_summary_training_volume_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEgravityWorktouSummaryTrainingVolumeListItemBinding bind(@NonNull View rootView) {
    int id;
    // With one child, the labelled block has a single exit by break, taken only when txvVolume is
    // absent, which leaves id set to R.id.txvVolume.
    missingId: {
      id = R.id.txvVolume;
      TextView txvVolume = ViewBindings.findChildViewById(rootView, id);
      if (txvVolume == null) {
        break missingId;
      }

      // The cast fails with ClassCastException for a root that is not a LinearLayout.
      return new LayoutEgravityWorktouSummaryTrainingVolumeListItemBinding((LinearLayout) rootView,
          txvVolume);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
