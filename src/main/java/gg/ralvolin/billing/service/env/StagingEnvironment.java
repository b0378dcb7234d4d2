/*
 * Supplies the "staging" endpoints as constants from each Environment getter, with "staging" kept
 * as the name getEnvName reports. Its data, both reporting and cloud URLs match QA's, while its
 * base, checkout, webview, offers, rewards and custom-tab values belong to this class alone.
 */
package gg.ralvolin.billing.service.env;

public class StagingEnvironment extends Environment {

    public StagingEnvironment() {
        super("staging");
    }

    @Override
    public String getBaseUrl() {
        return "https://payment-api-qa1.corp-lab.example";
    }

    @Override
    public String getPaymentsDataUrl() {
        return "https://data-center-india.corp-lab.example";
    }

    @Override
    public String getPaymentsCheckoutUrl() {
        // Checkout and rewards both build on the store webview host returned below.
        return "https://staging-site.example/user/payment/iappay.html#";
    }

    @Override
    public String getPaymentsEventReportingUrl() {
        return "https://funnel-reporting-qa.example";
    }

    @Override
    public String getStoreEventsReportingUrl() {
        return "https://store-reporting-qa.example";
    }

    @Override
    public String bstCloudUrl() {
        return "https://cloud-engg.corp-lab.example";
    }

    @Override
    public String getStoreWebviewUrl() {
        return "https://staging-site.example";
    }

    @Override
    public String getOffersServiceBaseUrl() {
        return "https://offers-api-staging.test-site.example";
    }

    @Override
    public String getRewardsUrl() {
        return "https://staging-site.example/myaccount/credits";
    }

    @Override
    public String getCustomTabBaseUrl() {
        return "https://wp-s-cdn.vendor.example";
    }
}
