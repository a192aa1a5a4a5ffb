/*
 * Turns the activity_egravity_profile_edit layout into one object with typed references to ten of
 * its views. inflate expands the layout and hands the root to bind. bind looks up each required
 * view by id in a fixed order and passes them, with the root, to the private constructor. If any
 * view is absent, bind returns no binding at all and throws a NullPointerException that names the
 * first id it could not find. Every reference is final, so a binding stays tied to the one view
 * tree it was built from.
 */
package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaveza.iconsole4th.R;

/**
 * Binding for activity_egravity_profile_edit.
 */
public final class ActivityEgravityProfileEditBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddTrainingSet;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnCopy;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnGo;

  @NonNull
  public final Button btnInputDescription;

  @NonNull
  public final ImageButton btnLink;

  @NonNull
  public final RecyclerView rvSetList;

  @NonNull
  public final TextView txvExerciseName;

  @NonNull
  public final TextView txvWeight2;

  /**
   * Private so that every instance comes from bind, which has already checked each argument for
   * null.
   */
  private ActivityEgravityProfileEditBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAddTrainingSet, @NonNull Button btnCancel, @NonNull Button btnCopy,
      @NonNull Button btnDelete, @NonNull Button btnGo, @NonNull Button btnInputDescription,
      @NonNull ImageButton btnLink, @NonNull RecyclerView rvSetList,
      @NonNull TextView txvExerciseName, @NonNull TextView txvWeight2) {
    this.rootView = rootView;
    this.btnAddTrainingSet = btnAddTrainingSet;
    this.btnCancel = btnCancel;
    this.btnCopy = btnCopy;
    this.btnDelete = btnDelete;
    this.btnGo = btnGo;
    this.btnInputDescription = btnInputDescription;
    this.btnLink = btnLink;
    this.rvSetList = rvSetList;
    this.txvExerciseName = txvExerciseName;
    this.txvWeight2 = txvWeight2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEgravityProfileEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container until a caller adds
    // it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEgravityProfileEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the inflater uses parent only for layout params and
    // returns the layout's own root, not the parent; attaching is done by hand below so bind
    // always gets that root.
    View root = inflater.inflate(R.layout.activity_egravity_profile_edit, parent, false);
    // parent must not be null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEgravityProfileEditBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break the error below names exactly the
    // view that failed.
    int id;
    missingId: {
      id = R.id.btnAddTrainingSet;
      // findChildViewById searches only below rootView, never rootView itself, and returns null
      // when nothing matches; a null result makes the break skip the return and land on the throw.
      Button btnAddTrainingSet = ViewBindings.findChildViewById(rootView, id);
      if (btnAddTrainingSet == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnCopy;
      Button btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnGo;
      Button btnGo = ViewBindings.findChildViewById(rootView, id);
      if (btnGo == null) {
        break missingId;
      }

      id = R.id.btnInputDescription;
      Button btnInputDescription = ViewBindings.findChildViewById(rootView, id);
      if (btnInputDescription == null) {
        break missingId;
      }

      id = R.id.btnLink;
      ImageButton btnLink = ViewBindings.findChildViewById(rootView, id);
      if (btnLink == null) {
        break missingId;
      }

      id = R.id.rvSetList;
      RecyclerView rvSetList = ViewBindings.findChildViewById(rootView, id);
      if (rvSetList == null) {
        break missingId;
      }

      id = R.id.txvExerciseName;
      TextView txvExerciseName = ViewBindings.findChildViewById(rootView, id);
      if (txvExerciseName == null) {
        break missingId;
      }

      id = R.id.txvWeight2;
      TextView txvWeight2 = ViewBindings.findChildViewById(rootView, id);
      if (txvWeight2 == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the cast throws ClassCastException if bind was
      // given a root that is not a LinearLayout.
      return new ActivityEgravityProfileEditBinding((LinearLayout) rootView, btnAddTrainingSet,
          btnCancel, btnCopy, btnDelete, btnGo, btnInputDescription, btnLink, rvSetList,
          txvExerciseName, txvWeight2);
    }
    // For example, if btnCopy is missing while btnAddTrainingSet and btnCancel exist, id still
    // holds R.id.btnCopy, and getResourceName turns it into a name of the form package:id/btnCopy
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
