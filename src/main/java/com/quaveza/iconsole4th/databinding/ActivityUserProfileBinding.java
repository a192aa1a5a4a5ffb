/*
 * Binds the user profile screen's layout to typed fields. inflate builds the view tree from
 * activity_user_profile and hands its root to bind. bind looks up each view by id and throws a
 * NullPointerException naming the first required id that is missing. Two buttons, btnHuawei and
 * btnWahoo, are looked up without that check and may be null, so code using them must test for
 * null. Every other field is set only when its view was found.
 */
package com.quaveza.iconsole4th.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaveza.iconsole4th.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class ActivityUserProfileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnFitbit;

  /**
   * Null when the inflated layout has no view with this id.
   */
  @Nullable
  public final Button btnHuawei;

  @NonNull
  public final Button btnStrava;

  @Nullable
  public final Button btnWahoo;

  @NonNull
  public final RoundedImageView ivAvatar;

  @NonNull
  public final ImageView ivPrivacyAgreementMark;

  @NonNull
  public final LinearLayout layoutConnect;

  @NonNull
  public final RelativeLayout layoutGDPR;

  @NonNull
  public final ListView lvProfileList;

  @NonNull
  public final TextView txv1;

  @NonNull
  public final TextView txvUsername;

  /**
   * Private; only bind creates instances, after every required view has been checked.
   */
  private ActivityUserProfileBinding(@NonNull RelativeLayout rootView, @NonNull Button btnFitbit,
      @Nullable Button btnHuawei, @NonNull Button btnStrava, @Nullable Button btnWahoo,
      @NonNull RoundedImageView ivAvatar, @NonNull ImageView ivPrivacyAgreementMark,
      @NonNull LinearLayout layoutConnect, @NonNull RelativeLayout layoutGDPR,
      @NonNull ListView lvProfileList, @NonNull TextView txv1, @NonNull TextView txvUsername) {
    this.rootView = rootView;
    this.btnFitbit = btnFitbit;
    this.btnHuawei = btnHuawei;
    this.btnStrava = btnStrava;
    this.btnWahoo = btnWahoo;
    this.ivAvatar = ivAvatar;
    this.ivPrivacyAgreementMark = ivPrivacyAgreementMark;
    this.layoutConnect = layoutConnect;
    this.layoutGDPR = layoutGDPR;
    this.lvProfileList = lvProfileList;
    this.txv1 = txv1;
    this.txvUsername = txvUsername;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the layout root bind expects; attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.activity_user_profile, parent, false);
    if (attachToParent) {
      // Throws if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserProfileBinding bind(@NonNull View rootView) {
    // Set only before each required lookup, so when a break leaves the block it names the required
    // view that was missing.
    int id;
    missingId: {
      id = R.id.btnFitbit;
      Button btnFitbit = ViewBindings.findChildViewById(rootView, id);
      if (btnFitbit == null) {
        break missingId;
      }

      // Optional in some layout variants
      Button btnHuawei = ViewBindings.findChildViewById(rootView, R.id.btnHuawei);

      id = R.id.btnStrava;
      Button btnStrava = ViewBindings.findChildViewById(rootView, id);
      if (btnStrava == null) {
        break missingId;
      }

      // Optional in some layout variants
      Button btnWahoo = ViewBindings.findChildViewById(rootView, R.id.btnWahoo);

      id = R.id.ivAvatar;
      RoundedImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivPrivacyAgreementMark;
      ImageView ivPrivacyAgreementMark = ViewBindings.findChildViewById(rootView, id);
      if (ivPrivacyAgreementMark == null) {
        break missingId;
      }

      id = R.id.layoutConnect;
      LinearLayout layoutConnect = ViewBindings.findChildViewById(rootView, id);
      if (layoutConnect == null) {
        break missingId;
      }

      id = R.id.layoutGDPR;
      RelativeLayout layoutGDPR = ViewBindings.findChildViewById(rootView, id);
      if (layoutGDPR == null) {
        break missingId;
      }

      id = R.id.lvProfileList;
      ListView lvProfileList = ViewBindings.findChildViewById(rootView, id);
      if (lvProfileList == null) {
        break missingId;
      }

      id = R.id.txv1;
      TextView txv1 = ViewBindings.findChildViewById(rootView, id);
      if (txv1 == null) {
        break missingId;
      }

      id = R.id.txvUsername;
      TextView txvUsername = ViewBindings.findChildViewById(rootView, id);
      if (txvUsername == null) {
        break missingId;
      }

      // The root itself is not looked up; the cast requires the layout's root to be a
      // RelativeLayout, and the argument order must follow the constructor's.
      return new ActivityUserProfileBinding((RelativeLayout) rootView, btnFitbit, btnHuawei,
          btnStrava, btnWahoo, ivAvatar, ivPrivacyAgreementMark, layoutConnect, layoutGDPR,
          lvProfileList, txv1, txvUsername);
    }
    // The message carries the id's resource name rather than its number, so the failing view can
    // be located in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
