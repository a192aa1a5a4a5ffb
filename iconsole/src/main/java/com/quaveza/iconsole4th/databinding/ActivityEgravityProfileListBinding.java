/*
 * Wraps activity_egravity_profile_list, whose only required view is the rvProflieList
 * RecyclerView. inflate builds the tree and passes the root to bind. bind either returns a binding
 * that holds the LinearLayout root and that list, or throws a NullPointerException naming the
 * missing id.
 */
package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaveza.iconsole4th.R;

/**
 * Binding for activity_egravity_profile_list.
 */
public final class ActivityEgravityProfileListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind finds this list through R.id.rvProflieList, so renaming the id in the layout also
   * requires changing that lookup.
   */
  @NonNull
  public final RecyclerView rvProflieList;

  private ActivityEgravityProfileListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvProflieList) {
    this.rootView = rootView;
    this.rvProflieList = rvProflieList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEgravityProfileListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEgravityProfileListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the check below, so bind gets the inflated layout root even when a
    // parent is given.
    View root = inflater.inflate(R.layout.activity_egravity_profile_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEgravityProfileListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rvProflieList;
      RecyclerView rvProflieList = ViewBindings.findChildViewById(rootView, id);
      if (rvProflieList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is called directly with a root that is not a
      // LinearLayout.
      return new ActivityEgravityProfileListBinding((LinearLayout) rootView, rvProflieList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
