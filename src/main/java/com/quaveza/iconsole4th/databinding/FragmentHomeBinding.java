/*
 * Holds typed references to the views of fragment_home. Its RelativeLayout root holds two image
 * buttons, a bar container, a NavigationTabStrip, a ViewPager and an optional logo. inflate builds
 * the view tree and hands it to bind. bind looks up each view by id and either creates the binding
 * or throws an exception naming the first required id that was absent.
 */
package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.quaveza.iconsole4th.R;
import com.gigamole.navigationtabstrip.NavigationTabStrip;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnMenu;

  @NonNull
  public final ImageButton btnMessage;

  @NonNull
  public final RelativeLayout fakeActionBar;

  /**
   * Nullable because bind accepts a layout without it; every other field is non-null once bind
   * returns.
   */
  @Nullable
  public final ImageView ivLogo;

  @NonNull
  public final NavigationTabStrip ntsTop;

  @NonNull
  public final ViewPager vpContent;

  private FragmentHomeBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnMenu,
      @NonNull ImageButton btnMessage, @NonNull RelativeLayout fakeActionBar,
      @Nullable ImageView ivLogo, @NonNull NavigationTabStrip ntsTop, @NonNull ViewPager vpContent) {
    this.rootView = rootView;
    this.btnMenu = btnMenu;
    this.btnMessage = btnMessage;
    this.fakeActionBar = fakeActionBar;
    this.ivLogo = ivLogo;
    this.ntsTop = ntsTop;
    this.vpContent = vpContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when a parent is given. The result is the layout root, which
    // bind needs, and it still takes its layout params from the parent before being added by hand.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup sets id first, so when a break leaves the block, id holds the view that
    // was not found. The optional logo lookup never changes id.
    missingId: {
      id = R.id.btnMenu;
      ImageButton btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.btnMessage;
      ImageButton btnMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnMessage == null) {
        break missingId;
      }

      id = R.id.fakeActionBar;
      RelativeLayout fakeActionBar = ViewBindings.findChildViewById(rootView, id);
      if (fakeActionBar == null) {
        break missingId;
      }

      // optional: not present in every layout variant
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, R.id.ivLogo);

      id = R.id.ntsTop;
      NavigationTabStrip ntsTop = ViewBindings.findChildViewById(rootView, id);
      if (ntsTop == null) {
        break missingId;
      }

      id = R.id.vpContent;
      ViewPager vpContent = ViewBindings.findChildViewById(rootView, id);
      if (vpContent == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new FragmentHomeBinding((RelativeLayout) rootView, btnMenu, btnMessage, fakeActionBar,
          ivLogo, ntsTop, vpContent);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
