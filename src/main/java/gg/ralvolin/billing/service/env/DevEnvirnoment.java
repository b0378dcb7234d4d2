/*
 * Supplies the fixed endpoints of the "dev" environment: each Environment getter is overridden to
 * return a constant string, and the name given to the superclass is what getEnvName reports.
 * Several values are the same as QA's, so a change meant for dev alone has to be made in this
 * class.
 */
package gg.ralvolin.billing.service.env;

public class DevEnvirnoment extends Environment {


    public DevEnvirnoment() {
        super("dev");
    }

    @Override
    public String getBaseUrl() {
        return "https://payment-api-dev.corp-lab.example";
    }

    @Override
    public String getPaymentsDataUrl() {
        // The same data host is returned by the QA and Staging environments.
        return "https://data-center-india.corp-lab.example";
    }

    @Override
    public String getPaymentsCheckoutUrl() {
        // Ends with '#', so anything a caller appends becomes the URL fragment rather than part of
        // the path.
        return "https://dev.test-site.example/user/payment/iappay.html#";
    }

    @Override
    public String getPaymentsEventReportingUrl() {
        return "https://funnel-reporting-dev.example";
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
        return "https://dev.test-site.example";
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
