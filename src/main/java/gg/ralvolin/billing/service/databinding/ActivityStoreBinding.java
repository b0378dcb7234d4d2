/*
 * Gives typed access to activity_store's five views. inflate inflates the layout unattached and
 * adds it to the parent only when asked. bind then looks up the web view, the splash animation and
 * the three state views in that order. A missing view stops the lookup at once, and bind throws a
 * NullPointerException naming the resource of the first missing id, so renaming or removing any of
 * these ids in the layout breaks binding at runtime.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import gg.ralvolin.billing.service.R;
import gg.ralvolin.billing.service.store.GameCenterWebView;

/**
 * Typed handles to the views of activity_store: the store's web view, its splash, and the offline
 * and loading views.
 */
public final class ActivityStoreBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as GameCenterWebView, so the layout must use that class for this id, or the lookup
   * returns a view of the wrong type.
   */
  @NonNull
  public final GameCenterWebView appCenterView;

  /**
   * Must be a LottieAnimationView in the layout, for the same reason.
   */
  @NonNull
  public final LottieAnimationView splashScreenAnimation;

  /**
   * Kept as plain View references, so the layout may use any view class for these ids.
   */
  @NonNull
  public final View reloadWebview;

  @NonNull
  public final View noInternetLayout;

  @NonNull
  public final View progressBarLayout;

  private ActivityStoreBinding(@NonNull FrameLayout rootView, @NonNull GameCenterWebView appCenterView,
      @NonNull LottieAnimationView splashScreenAnimation, @NonNull View reloadWebview,
      @NonNull View noInternetLayout, @NonNull View progressBarLayout) {
    this.rootView = rootView;
    this.appCenterView = appCenterView;
    this.splashScreenAnimation = splashScreenAnimation;
    this.reloadWebview = reloadWebview;
    this.noInternetLayout = noInternetLayout;
    this.progressBarLayout = progressBarLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives false, and the parent is attached by hand below; with attachToParent
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStoreBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so the message after a break names the view that was actually
    // missing.
    missingId: {
      // Lookups run in field order; the first id absent from the layout decides the error.
      id = R.id.app_center_view;
      GameCenterWebView appCenterView = ViewBindings.findChildViewById(rootView, id);
      if (appCenterView == null) {
        break missingId;
      }

      id = R.id.splash_screen_animation;
      LottieAnimationView splashScreenAnimation = ViewBindings.findChildViewById(rootView, id);
      if (splashScreenAnimation == null) {
        break missingId;
      }

      id = R.id.reload_webview;
      View reloadWebview = ViewBindings.findChildViewById(rootView, id);
      if (reloadWebview == null) {
        break missingId;
      }

      id = R.id.no_internet_layout;
      View noInternetLayout = ViewBindings.findChildViewById(rootView, id);
      if (noInternetLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar_layout;
      View progressBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLayout == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new ActivityStoreBinding((FrameLayout) rootView, appCenterView, splashScreenAnimation,
          reloadWebview, noInternetLayout, progressBarLayout);
    }
    // Resolves the numeric id to its resource name for the message, e.g.
    // package:id/reload_webview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
