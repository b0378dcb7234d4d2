/*
 * Loads the url extra with scripts and DOM storage on. It tracks whether any later page has
 * finished loading and uses that to choose the result when the close button is pressed.
 */
package gg.ralvolin.billing.service;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import gg.ralvolin.billing.service.databinding.ActivityWebViewBinding;

/**
 * A payment provider's web page (Bitpay, Rapyd): loads the url extra under the title extra. Closed
 * once the page has led on from the payment page, it answers RESULT_OK; closed before, cancelled.
 */
public class WebViewActivity extends AppCompatActivity {
    private ActivityWebViewBinding binding;
    /**
     * Set once a finished page differs from the starting url, and never cleared, so going back to
     * the start still counts as done.
     */
    private boolean paymentStepDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWebViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        String url = getIntent().getStringExtra("url");
        binding.tvTitle.setText(getIntent().getStringExtra("title"));
        binding.wvWebview.getSettings().setJavaScriptEnabled(true);
        binding.wvWebview.getSettings().setDomStorageEnabled(true);
        binding.wvWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                if (!loaded.equals(url)) {
                    paymentStepDone = true;
                }
            }
        });
        // Routed through onBackPressed, so it walks web history before leaving.
        binding.wvBack.setOnClickListener(v -> onBackPressed());
        binding.wvClose.setOnClickListener(v -> {
            // Only the close button sets a result.
            setResult(paymentStepDone ? RESULT_OK : RESULT_CANCELED);
            finish();
        });
        binding.wvWebview.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Leaves only once the web history is used up. This path sets no result, so the caller
        // gets RESULT_CANCELED.
        if (binding.wvWebview.canGoBack()) {
            binding.wvWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
