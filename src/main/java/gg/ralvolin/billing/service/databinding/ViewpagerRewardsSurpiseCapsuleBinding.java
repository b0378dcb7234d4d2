/*
 * Binds the views of the surprise-capsule rewards page layout to typed fields, so callers can
 * reach them without repeated lookups. Both inflate overloads end in bind, and callers can also
 * pass an already inflated root to bind directly. bind looks up six required child views by ID in
 * a fixed order and builds the binding only when all of them are present. The first one that is
 * absent stops the lookup with an exception naming its resource.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gg.ralvolin.billing.service.R;

public final class ViewpagerRewardsSurpiseCapsuleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView capsuleClosed;

  @NonNull
  public final Guideline guidelineCoinAnchor;

  @NonNull
  public final ImageButton openCapsuleButton;

  @NonNull
  public final ImageView rewardsBackgroundImageCapsule;

  @NonNull
  public final TextView rewardsCapsuleSubtitle;

  @NonNull
  public final TextView rewardsCapsuleTitle;

  private ViewpagerRewardsSurpiseCapsuleBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView capsuleClosed, @NonNull Guideline guidelineCoinAnchor,
      @NonNull ImageButton openCapsuleButton, @NonNull ImageView rewardsBackgroundImageCapsule,
      @NonNull TextView rewardsCapsuleSubtitle, @NonNull TextView rewardsCapsuleTitle) {
    this.rootView = rootView;
    this.capsuleClosed = capsuleClosed;
    this.guidelineCoinAnchor = guidelineCoinAnchor;
    this.openCapsuleButton = openCapsuleButton;
    this.rewardsBackgroundImageCapsule = rewardsBackgroundImageCapsule;
    this.rewardsCapsuleSubtitle = rewardsCapsuleSubtitle;
    this.rewardsCapsuleTitle = rewardsCapsuleTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same view that bind received as the layout root, already cast to FrameLayout.
    return rootView;
  }

  @NonNull
  public static ViewpagerRewardsSurpiseCapsuleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewpagerRewardsSurpiseCapsuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false and attaches by hand afterwards, so the returned binding wraps
    // the layout's own root rather than the parent; parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.viewpager_rewards_surpise_capsule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewpagerRewardsSurpiseCapsuleBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so on a break out of this labelled block id still holds
    // the ID of the view that was not found.
    missingId: {
      id = R.id.capsuleClosed;
      ImageView capsuleClosed = ViewBindings.findChildViewById(rootView, id);
      if (capsuleClosed == null) {
        break missingId;
      }

      id = R.id.guideline_coin_anchor;
      Guideline guidelineCoinAnchor = ViewBindings.findChildViewById(rootView, id);
      if (guidelineCoinAnchor == null) {
        break missingId;
      }

      id = R.id.openCapsuleButton;
      ImageButton openCapsuleButton = ViewBindings.findChildViewById(rootView, id);
      if (openCapsuleButton == null) {
        break missingId;
      }

      id = R.id.rewardsBackgroundImageCapsule;
      ImageView rewardsBackgroundImageCapsule = ViewBindings.findChildViewById(rootView, id);
      if (rewardsBackgroundImageCapsule == null) {
        break missingId;
      }

      id = R.id.rewardsCapsuleSubtitle;
      TextView rewardsCapsuleSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (rewardsCapsuleSubtitle == null) {
        break missingId;
      }

      id = R.id.rewardsCapsuleTitle;
      TextView rewardsCapsuleTitle = ViewBindings.findChildViewById(rootView, id);
      if (rewardsCapsuleTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ViewpagerRewardsSurpiseCapsuleBinding((FrameLayout) rootView, capsuleClosed,
          guidelineCoinAnchor, openCapsuleButton, rewardsBackgroundImageCapsule,
          rewardsCapsuleSubtitle, rewardsCapsuleTitle);
    }
    // Reached only after a lookup returned null; getResourceName turns the numeric ID into its
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
