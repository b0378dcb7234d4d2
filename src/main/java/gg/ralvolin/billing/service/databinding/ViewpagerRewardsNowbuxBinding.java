/*
 * Binds a rewards page layout under a FrameLayout root: a coin icon, an amount and its label, a
 * background image, two titles and a view-all text. inflate creates the view tree from
 * viewpager_rewards_nowbux, attaches it to a parent only on request, and passes the new root to
 * bind. bind fetches the eight children in a fixed order and treats every one as required. On the
 * first miss it throws with that id's resource name; otherwise it builds one immutable holder
 * whose public final fields callers read directly.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gg.ralvolin.billing.service.R;

public final class ViewpagerRewardsNowbuxBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView coinIcon;

  /**
   * A Guideline is a view that draws nothing, yet bind still requires it, so removing it from the
   * layout makes binding fail.
   */
  @NonNull
  public final Guideline guidelineCoinAnchor;

  @NonNull
  public final TextView nowbuxAmount;

  @NonNull
  public final TextView nowbuxLabel;

  @NonNull
  public final ImageView rewardsBackgroundImage;

  @NonNull
  public final TextView rewardsPageSubTitle;

  @NonNull
  public final TextView rewardsPageTitle;

  @NonNull
  public final TextView viewAllRewards;

  /**
   * Private, so a holder can only come from bind after all eight lookups have returned views.
   */
  private ViewpagerRewardsNowbuxBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView coinIcon, @NonNull Guideline guidelineCoinAnchor,
      @NonNull TextView nowbuxAmount, @NonNull TextView nowbuxLabel,
      @NonNull ImageView rewardsBackgroundImage, @NonNull TextView rewardsPageSubTitle,
      @NonNull TextView rewardsPageTitle, @NonNull TextView viewAllRewards) {
    this.rootView = rootView;
    this.coinIcon = coinIcon;
    this.guidelineCoinAnchor = guidelineCoinAnchor;
    this.nowbuxAmount = nowbuxAmount;
    this.nowbuxLabel = nowbuxLabel;
    this.rewardsBackgroundImage = rewardsBackgroundImage;
    this.rewardsPageSubTitle = rewardsPageSubTitle;
    this.rewardsPageTitle = rewardsPageTitle;
    this.viewAllRewards = viewAllRewards;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewpagerRewardsNowbuxBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root comes back detached and without
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewpagerRewardsNowbuxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached even when attaching is requested. The addView below does the attaching,
    // so the root is added exactly once.
    View root = inflater.inflate(R.layout.viewpager_rewards_nowbux, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind searches the new page root, not the parent, so ids from sibling pages in the same
    // parent cannot be picked up.
    return bind(root);
  }

  @NonNull
  public static ViewpagerRewardsNowbuxBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      // Lookup order sets which id is reported. For example, a layout missing both nowbuxLabel and
      // viewAllRewards fails with nowbuxLabel, because it is checked fourth and viewAllRewards
      // eighth.
      id = R.id.coinIcon;
      ImageView coinIcon = ViewBindings.findChildViewById(rootView, id);
      if (coinIcon == null) {
        break missingId;
      }

      id = R.id.guideline_coin_anchor;
      // Found by id like the other children; its null check works the same way.
      Guideline guidelineCoinAnchor = ViewBindings.findChildViewById(rootView, id);
      if (guidelineCoinAnchor == null) {
        break missingId;
      }

      id = R.id.nowbuxAmount;
      TextView nowbuxAmount = ViewBindings.findChildViewById(rootView, id);
      if (nowbuxAmount == null) {
        break missingId;
      }

      id = R.id.nowbuxLabel;
      TextView nowbuxLabel = ViewBindings.findChildViewById(rootView, id);
      if (nowbuxLabel == null) {
        break missingId;
      }

      id = R.id.rewardsBackgroundImage;
      ImageView rewardsBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (rewardsBackgroundImage == null) {
        break missingId;
      }

      id = R.id.rewardsPageSubTitle;
      TextView rewardsPageSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (rewardsPageSubTitle == null) {
        break missingId;
      }

      id = R.id.rewardsPageTitle;
      TextView rewardsPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (rewardsPageTitle == null) {
        break missingId;
      }

      id = R.id.viewAllRewards;
      TextView viewAllRewards = ViewBindings.findChildViewById(rootView, id);
      if (viewAllRewards == null) {
        break missingId;
      }

      // Reached only when every one of the eight lookups succeeded. The root cast happens here,
      // after the children are known to exist.
      return new ViewpagerRewardsNowbuxBinding((FrameLayout) rootView, coinIcon,
          guidelineCoinAnchor, nowbuxAmount, nowbuxLabel, rewardsBackgroundImage,
          rewardsPageSubTitle, rewardsPageTitle, viewAllRewards);
    }
    // Resolves the id of the failed lookup into its package:type/entry resource name, so the
    // message shows which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
