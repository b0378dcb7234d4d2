/*
 * Shows a pager of post-purchase rewards, one page per RewardItem, with each page's layout chosen
 * from the item's type string. A cashback page shows its amount and a shimmering link to the
 * rewards URL. A surprise page shows a pulsing capsule; its button starts a chain of timed
 * crossfades and, at the same moment, a claim request for the order. The claim's reply is posted
 * back to the main thread and reveals the bonus either at once or once roughly 1650 ms have passed
 * since capsuleAnimationStartTime, a stamp that every surprise page shares.
 */
package gg.ralvolin.billing.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import gg.ralvolin.billing.service.databinding.ViewpagerRewardsNowbuxBinding;
import gg.ralvolin.billing.service.databinding.ViewpagerRewardsSurpriseCapsuleBinding;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.NGGRequest;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RewardsPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "RewardsPagerAdapter";
    /**
     * Read by position on every count, type and bind call, so any change to its contents must be
     * reported to the adapter.
     */
    private final List<RewardItem> rewardsList;
    private final LayoutInflater inflater;
    private final Context context;
    private final String orderNo;
    private final Game mGame;
    /**
     * Elapsed-realtime stamp taken when a capsule opening begins, and measured against by
     * showRewardAfterAnimationIfNeeded; one field serves every surprise page, so opening another
     * capsule restamps it.
     */
    private long capsuleAnimationStartTime;

    public RewardsPagerAdapter(@NonNull Context context, List<RewardItem> rewardsList, Game game, String orderNo) {
        this.inflater = LayoutInflater.from(context);
        this.rewardsList = rewardsList;
        this.mGame = game;
        this.context = context;
        this.orderNo = orderNo;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are the layout resource ids themselves, as returned by getItemViewType, so
        // the matching binding follows straight from them.
        if (viewType == R.layout.viewpager_rewards_nowbux) {
            ViewpagerRewardsNowbuxBinding binding = ViewpagerRewardsNowbuxBinding.inflate(inflater, parent, false);
            return new RewardsNowbuxViewHolder(binding);
        } else if (viewType == R.layout.viewpager_rewards_surprise_capsule) {
            ViewpagerRewardsSurpriseCapsuleBinding binding = ViewpagerRewardsSurpriseCapsuleBinding.inflate(inflater, parent, false);
            return new SurpriseGiftViewHolder(binding);
        } else {
            // Reached for any item whose type getLayoutForRewardType maps to -1.
            throw new IllegalArgumentException("Unsupported viewType: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RewardItem item = rewardsList.get(position);
        if (holder instanceof RewardsNowbuxViewHolder) {
            RewardsNowbuxViewHolder h = (RewardsNowbuxViewHolder) holder;
            h.binding.nowbuxAmount.setText(item.amount);
            // One dp converted to pixels for the border stroke, e.g. 3 px on a screen of density
            // 3.
            int stroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, h.binding.viewAllRewards.getResources().getDisplayMetrics());
            h.binding.viewAllRewards.setBackground(new ShimmerBorderDrawable(stroke));
            h.binding.viewAllRewards.setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationSDK.mRewardsUrl));
                context.startActivity(i);
            });
        } else if (holder instanceof SurpriseGiftViewHolder) {
            SurpriseGiftViewHolder h = (SurpriseGiftViewHolder) holder;
            // The pulse restarts at three-quarter speed on every bind, because the open button
            // hides and cancels it.
            h.binding.pulseEffectAnimation.setSpeed(0.75f);
            h.binding.pulseEffectAnimation.playAnimation();
            h.binding.pulseEffectAnimation.setVisibility(View.VISIBLE);
            // The prompt image and pulse are removed first so that only the capsule image
            // animates.
            h.binding.openCapsuleButton.setOnClickListener(v -> {
                h.binding.openSupriseImage.setVisibility(View.GONE);
                h.binding.pulseEffectAnimation.cancelAnimation();
                h.binding.pulseEffectAnimation.setVisibility(View.GONE);
                playCapsuleOpenAnimation(h.binding);
            });
        }
    }

    @Override
    public int getItemCount() {
        return rewardsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutForRewardType(rewardsList.get(position).type);
    }

    private int getLayoutForRewardType(String type) {
        // Switching on a null type throws NullPointerException.
        switch (type) {
            case "nowbux_cashback":
                return R.layout.viewpager_rewards_nowbux;
            case "surprise_gift":
                return R.layout.viewpager_rewards_surprise_capsule;
            default:
                // Unknown types give -1, which onCreateViewHolder rejects.
                return -1;
        }
    }

    // ==== ViewHolders ====
    static class RewardsNowbuxViewHolder extends RecyclerView.ViewHolder {
        final ViewpagerRewardsNowbuxBinding binding;

        RewardsNowbuxViewHolder(ViewpagerRewardsNowbuxBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    static class SurpriseGiftViewHolder extends RecyclerView.ViewHolder {
        final ViewpagerRewardsSurpriseCapsuleBinding binding;

        SurpriseGiftViewHolder(ViewpagerRewardsSurpriseCapsuleBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Disables the button so repeated taps send no further claims, then chains three 300 ms
     * crossfades separated by 300 ms pauses; the last one ends about 1500 ms after the start.
     */
    private void playCapsuleOpenAnimation(ViewpagerRewardsSurpriseCapsuleBinding binding) {
        binding.openCapsuleButton.setEnabled(false);
        // The claim goes out before the stamp is taken, but its reply reaches
        // showRewardAfterAnimationIfNeeded only through a post to the main thread, which runs
        // after this method has set the stamp.
        claimNowbuxAndUpdateUI(orderNo, binding);
        capsuleAnimationStartTime = SystemClock.elapsedRealtime();
        BillingLogger.d(TAG, "Capsule open animation started at: " + capsuleAnimationStartTime);
        crossfadeImage(binding.capsuleClosed,
                R.drawable.rewards_capsule_closed,
                R.drawable.rewards_capsule_loading_1,
                300, () -> {
                    // Runs when the first crossfade ends, 300 ms in.
                    binding.rewardsCapsuleTitle.setText(R.string.rewards_capsule_rewards_awaits_title);
                    binding.rewardsCapsuleSubtitle.setText(R.string.rewards_capsule_rewards_awaits_subtitle);

                    binding.capsuleClosed.postDelayed(() ->
                            crossfadeImage(binding.capsuleClosed,
                                    R.drawable.rewards_capsule_loading_1,
                                    R.drawable.rewards_capsule_half_open,
                                    300, () -> {

                                        binding.capsuleClosed.postDelayed(() ->
                                                crossfadeImage(binding.capsuleClosed,
                                                        R.drawable.rewards_capsule_half_open,
                                                        R.drawable.rewards_capsule_opened_rewards,
                                                        300, () -> {

                                                            // Final step, at about 1500 ms, once the capsule
                                                            // shows its opened art.
                                                            binding.rewardsCapsuleTitle.setText(R.string.rewards_congratulations_text);
                                                            binding.capsuleOpenedBackground.setImageResource(R.drawable.surprise_reward_opened_bg);
                                                            binding.capsuleOpenedBackground.setVisibility(View.VISIBLE);

                                                        }), 300);
                                    }), 300);
                });

    }

    private void updateTextWithFade(TextView textView, String newText) {
        textView.animate()
                .alpha(0f)
                .setDuration(150)
                .withEndAction(() -> {
                    textView.setText(newText);
                    textView.animate()
                            .alpha(1f)
                            .setDuration(150)
                            .start();
                })
                .start();
    }

    /**
     * Layers two freshly loaded drawables in a TransitionDrawable and fades from the first to the
     * second over duration ms. After that same delay on the view's queue, the plain target
     * drawable replaces the transition, so the next call starts from a single image; onComplete,
     * which may be null, then runs on the main thread.
     */
    private void crossfadeImage(ImageView imageView, int fromResId, int toResId, int duration, Runnable onComplete) {
        Drawable[] layers = new Drawable[2];
        layers[0] = ContextCompat.getDrawable(imageView.getContext(), fromResId);
        layers[1] = ContextCompat.getDrawable(imageView.getContext(), toResId);

        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(duration);

        imageView.postDelayed(() -> {
            imageView.setImageDrawable(layers[1]);
            if (onComplete != null) {
                onComplete.run();
            }
        }, duration);
    }

    /**
     * Sends the claim for orderNo with OkHttp's enqueue, so both callbacks run off the main thread
     * and UI work is posted back to a view. Failures are only logged and recorded to Crashlytics,
     * and the reward container stays hidden.
     */
    public void claimNowbuxAndUpdateUI(String orderNo, ViewpagerRewardsSurpriseCapsuleBinding binding) {
        try {
            NGGRequest request = new NGGRequest(mGame, context);
            Request getRequest = request.getRequest(
                    ApplicationSDK.baseUrl + "/v2/order/claimNowbux",
                    "order_no=" + orderNo
            );

            ApplicationSDK.client.newCall(getRequest).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    BillingLogger.e(TAG, "/v2/order/claimNowbux onFailure: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    try {
                        // A non-2xx status or a missing body ends the claim here; the response is
                        // closed explicitly because its body is never read.
                        if (!response.isSuccessful() || response.body() == null) {
                            BillingLogger.e(TAG, "claimNowbuxAndUpdateUI response not successful: " + response.message());
                            response.close();
                            return;
                        }
                        String responseData = response.body().string();
                        BillingLogger.d(TAG, "Claim nowbux response: " + responseData);

                        JSONObject json = new JSONObject(responseData);
                        // A missing success field throws JSONException, which the catch below logs
                        // and records.
                        if (json.getBoolean("success")) {
                            JSONObject data = json.getJSONObject("data");
                            // Missing fields fall back: claimed to false, the bonus to "0" and the
                            // message to the congratulations subtitle string.
                            boolean claimed = data.optBoolean("claimed", false);
                            String bonusAmount = data.optString("claimedNowbuxBonus", "0");
                            String claimMessage = data.optString("claimMessage",
                                    context.getString(R.string.rewards_congratulations_subtitle));

                            BillingLogger.d(TAG, "claimNowbuxAndUpdateUI: claimed: " + claimed + ", bonusAmount: " + bonusAmount);

                            // Posted because view changes must happen on the main thread.
                            binding.surpriseRewardAmountText.post(() -> {
                                binding.surpriseRewardAmountText.setText(bonusAmount);
                                binding.surpriseRewardText.setText(R.string.rewards_nowbux_label);
                                showRewardAfterAnimationIfNeeded(binding, claimMessage);
                            });
                        } else {
                            BillingLogger.e(TAG, "claimNowbuxAndUpdateUI codeMsg: " + json.getString("codeMsg"));
                        }
                    } catch (Exception e) {
                        BillingLogger.e(TAG, "claimNowbuxAndUpdateUI Exception: " + e.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while building or enqueuing the request, before any callback
            // exists.
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "claimNowbuxAndUpdateUI: Exception" + e.getMessage());
        }
    }

    private void showRewardAfterAnimationIfNeeded(ViewpagerRewardsSurpriseCapsuleBinding binding, String claimMessage) {

        // Example: a reply 400 ms after the start gives a delay of 1250, so the reward appears at
        // 1650 ms, 150 ms after the last crossfade ends; a reply at 2000 ms gives -350 and the
        // reward shows at once.
        long elapsedTime = SystemClock.elapsedRealtime() - capsuleAnimationStartTime;
        long delay = 1650 - elapsedTime;

        if (delay <= 0) {
            BillingLogger.d(TAG, "showRewardAfterAnimationIfNeeded: No delay needed, showing container immediately.");
            binding.rewardAmountContainer.setVisibility(View.VISIBLE);
            binding.confettiAnimationView.playAnimation();
            binding.rewardsCapsuleSubtitle.setText(claimMessage);
        } else {
            BillingLogger.d(TAG, "showRewardAfterAnimationIfNeeded: Capsule open Animation in progress Delaying visibility by " + delay + "ms");
            // A main-looper handler, so the delayed reveal also runs on the UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                binding.rewardAmountContainer.setVisibility(View.VISIBLE);
                binding.rewardsCapsuleSubtitle.setText(claimMessage);
                binding.confettiAnimationView.playAnimation();
            }, delay);
        }
    }
}
