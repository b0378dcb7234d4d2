/*
 * Supplies the "qa" endpoints as constant strings returned by each Environment getter, with "qa"
 * stored as the name getEnvName reports. Its data, store-reporting, cloud, offers, rewards and
 * custom-tab values match Dev's. Its data, both reporting and cloud values match Staging's.
 */
package gg.ralvolin.billing.service.env;

public class QAEnvironment extends Environment {


    public QAEnvironment() {
        super("qa");
    }

    @Override
    public String getBaseUrl() {
        return "https://payment-api-qa.corp-lab.example";
    }

    @Override
    public String getPaymentsDataUrl() {
        return "https://data-center-india.corp-lab.example";
    }

    @Override
    public String getPaymentsCheckoutUrl() {
        // Ends with '#', so anything a caller appends becomes the URL fragment rather than part of
        // the path.
        return "https://sandbox-site.example/user/payment/iappay.html#";
    }

    @Override
    public String getPaymentsEventReportingUrl() {
        // Staging returns this same payment-events reporting host.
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
        return "https://qa1.sandbox-site.example";
    }

    @Override
    public String getOffersServiceBaseUrl() {
        return "https://offers-api-sandbox.test-site.example";
    }

    @Override
    public String getRewardsUrl() {
        return "http://qa1.sandbox-site.example/myaccount/credits";
    }

    @Override
    public String getCustomTabBaseUrl() {
        return "https://qa-internal-cdn.corp-lab.example";
    }

}
