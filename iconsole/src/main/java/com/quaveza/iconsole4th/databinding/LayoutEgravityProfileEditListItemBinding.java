/*
 * Binds an editor row: a LinearLayout root holding three EditText fields, for reps and two
 * weights, and a TextView for the set. bind checks the four children in order and builds the
 * binding only when all are found, so its fields are never null. Otherwise it throws a
 * NullPointerException naming the first absent view.
 */
package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaveza.iconsole4th.R;

/**
 * Binding for layout_egravity_profile_edit_list_item, one set of the profile being edited. The
 * root is also layoutRoot.
 */
public final class LayoutEgravityProfileEditListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etReps;

  @NonNull
  public final EditText etWeight1;

  @NonNull
  public final EditText etWeight2;

  @NonNull
  public final LinearLayout layoutRoot;

  @NonNull
  public final TextView txvSet;

  private LayoutEgravityProfileEditListItemBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etReps, @NonNull EditText etWeight1, @NonNull EditText etWeight2,
      @NonNull LinearLayout layoutRoot, @NonNull TextView txvSet) {
    this.rootView = rootView;
    this.etReps = etReps;
    this.etWeight1 = etWeight1;
    this.etWeight2 = etWeight2;
    this.layoutRoot = layoutRoot;
    this.txvSet = txvSet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEgravityProfileEditListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEgravityProfileEditListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses parent only for layout parameters. A true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.layout_egravity_profile_edit_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEgravityProfileEditListItemBinding bind(@NonNull View rootView) {
    int id;
    // The order etReps, etWeight1, etWeight2, txvSet decides which name is reported. If both
    // weight fields are missing, the error cites etWeight1, because id is set before each lookup
    // and left unchanged by the break.
    missingId: {
      id = R.id.etReps;
      EditText etReps = ViewBindings.findChildViewById(rootView, id);
      if (etReps == null) {
        break missingId;
      }

      id = R.id.etWeight1;
      EditText etWeight1 = ViewBindings.findChildViewById(rootView, id);
      if (etWeight1 == null) {
        break missingId;
      }

      id = R.id.etWeight2;
      EditText etWeight2 = ViewBindings.findChildViewById(rootView, id);
      if (etWeight2 == null) {
        break missingId;
      }

      id = R.id.txvSet;
      TextView txvSet = ViewBindings.findChildViewById(rootView, id);
      if (txvSet == null) {
        break missingId;
      }

      // This reference is taken from the root rather than looked up, so it cannot be missing and
      // equals rootView. The cast throws ClassCastException for a root of another type.
      LinearLayout layoutRoot = (LinearLayout) rootView;

      return new LayoutEgravityProfileEditListItemBinding((LinearLayout) rootView, etReps,
          etWeight1, etWeight2, layoutRoot, txvSet);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
