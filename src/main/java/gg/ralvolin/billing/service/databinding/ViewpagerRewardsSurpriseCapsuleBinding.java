/*
 * Wraps the views of the rewards surprise-capsule layout as typed, non-null fields so callers need
 * no per-view lookups. Both inflate overloads build the view tree from
 * R.layout.viewpager_rewards_surprise_capsule and hand its root to bind. bind finds twelve child
 * views by ID and only then calls the private constructor. A binding is therefore either complete
 * or never created: any missing child makes bind throw instead of returning a partial result.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import gg.ralvolin.billing.service.R;
import gg.ralvolin.billing.service.view.StrokeTextView;

/**
 * Holds view references and no other state; each inflate or bind call produces a fresh instance.
 */
public final class ViewpagerRewardsSurpriseCapsuleBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the given root to FrameLayout, so the
   * layout's top element must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView capsuleClosed;

  @NonNull
  public final ImageView capsuleOpenedBackground;

  @NonNull
  public final LottieAnimationView confettiAnimationView;

  @NonNull
  public final ImageButton openCapsuleButton;

  @NonNull
  public final ImageView openSupriseImage;

  @NonNull
  public final LottieAnimationView pulseEffectAnimation;

  @NonNull
  public final LinearLayout rewardAmountContainer;

  @NonNull
  public final ImageView rewardsBackgroundImageCapsule;

  @NonNull
  public final TextView rewardsCapsuleSubtitle;

  @NonNull
  public final TextView rewardsCapsuleTitle;

  @NonNull
  public final StrokeTextView surpriseRewardAmountText;

  @NonNull
  public final StrokeTextView surpriseRewardText;

  /**
   * Reachable only from bind, which calls it after every lookup has succeeded, so no field is ever
   * null.
   */
  private ViewpagerRewardsSurpriseCapsuleBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView capsuleClosed, @NonNull ImageView capsuleOpenedBackground,
      @NonNull LottieAnimationView confettiAnimationView,
      @NonNull ImageButton openCapsuleButton, @NonNull ImageView openSupriseImage,
      @NonNull LottieAnimationView pulseEffectAnimation,
      @NonNull LinearLayout rewardAmountContainer,
      @NonNull ImageView rewardsBackgroundImageCapsule, @NonNull TextView rewardsCapsuleSubtitle,
      @NonNull TextView rewardsCapsuleTitle, @NonNull StrokeTextView surpriseRewardAmountText,
      @NonNull StrokeTextView surpriseRewardText) {
    this.rootView = rootView;
    this.capsuleClosed = capsuleClosed;
    this.capsuleOpenedBackground = capsuleOpenedBackground;
    this.confettiAnimationView = confettiAnimationView;
    this.openCapsuleButton = openCapsuleButton;
    this.openSupriseImage = openSupriseImage;
    this.pulseEffectAnimation = pulseEffectAnimation;
    this.rewardAmountContainer = rewardAmountContainer;
    this.rewardsBackgroundImageCapsule = rewardsBackgroundImageCapsule;
    this.rewardsCapsuleSubtitle = rewardsCapsuleSubtitle;
    this.rewardsCapsuleTitle = rewardsCapsuleTitle;
    this.surpriseRewardAmountText = surpriseRewardAmountText;
    this.surpriseRewardText = surpriseRewardText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewpagerRewardsSurpriseCapsuleBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the inflater gives the layout's root no container layout params, so the
    // caller must supply them when it adds the root somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewpagerRewardsSurpriseCapsuleBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because attaching would make it return the parent
    // rather than the layout root, and bind would then search the wrong tree; parent is still
    // passed so the root gets matching layout params.
    View root = inflater.inflate(R.layout.viewpager_rewards_surprise_capsule, parent, false);
    // Precondition: attachToParent true needs a non-null parent, or addView fails with a
    // NullPointerException before any binding is made.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the layout's own root, a FrameLayout with all twelve IDs beneath it; binding the same
   * tree twice yields two bindings over the same views.
   */
  @NonNull
  public static ViewpagerRewardsSurpriseCapsuleBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so that a missing view can be reported by name.
    int id;
    // The labeled block gives one exit for every failed lookup: a null result breaks out with id
    // still set, while full success returns from inside, so the lines after the block run only on
    // failure.
    missingId: {
      // Lookups run in field order and stop at the first miss, so if both openCapsuleButton and
      // surpriseRewardText were absent, only openCapsuleButton would be named.
      id = R.id.capsuleClosed;
      ImageView capsuleClosed = ViewBindings.findChildViewById(rootView, id);
      if (capsuleClosed == null) {
        break missingId;
      }

      id = R.id.capsuleOpenedBackground;
      ImageView capsuleOpenedBackground = ViewBindings.findChildViewById(rootView, id);
      if (capsuleOpenedBackground == null) {
        break missingId;
      }

      id = R.id.confettiAnimationView;
      LottieAnimationView confettiAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (confettiAnimationView == null) {
        break missingId;
      }

      id = R.id.openCapsuleButton;
      ImageButton openCapsuleButton = ViewBindings.findChildViewById(rootView, id);
      if (openCapsuleButton == null) {
        break missingId;
      }

      id = R.id.openSupriseImage;
      ImageView openSupriseImage = ViewBindings.findChildViewById(rootView, id);
      if (openSupriseImage == null) {
        break missingId;
      }

      id = R.id.pulseEffectAnimation;
      LottieAnimationView pulseEffectAnimation = ViewBindings.findChildViewById(rootView, id);
      if (pulseEffectAnimation == null) {
        break missingId;
      }

      id = R.id.rewardAmountContainer;
      LinearLayout rewardAmountContainer = ViewBindings.findChildViewById(rootView, id);
      if (rewardAmountContainer == null) {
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

      id = R.id.surpriseRewardAmountText;
      StrokeTextView surpriseRewardAmountText = ViewBindings.findChildViewById(rootView, id);
      if (surpriseRewardAmountText == null) {
        break missingId;
      }

      id = R.id.surpriseRewardText;
      StrokeTextView surpriseRewardText = ViewBindings.findChildViewById(rootView, id);
      if (surpriseRewardText == null) {
        break missingId;
      }

      // The FrameLayout cast comes after all lookups, so a missing child is reported by name
      // before a wrong root type could raise ClassCastException.
      return new ViewpagerRewardsSurpriseCapsuleBinding((FrameLayout) rootView, capsuleClosed,
          capsuleOpenedBackground, confettiAnimationView, openCapsuleButton, openSupriseImage,
          pulseEffectAnimation, rewardAmountContainer, rewardsBackgroundImageCapsule,
          rewardsCapsuleSubtitle, rewardsCapsuleTitle, surpriseRewardAmountText, surpriseRewardText);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is signalled by exception rather than a null return, which keeps the @NonNull
    // result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
