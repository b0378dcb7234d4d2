/*
 * Supplies the production endpoints: every Environment getter returns a constant string, and the
 * superclass records "prod" as the name getEnvName reports. None of its values is shared with the
 * other environment classes.
 */
package gg.ralvolin.billing.service.env;

public class ProdEnvironment extends Environment {

    public ProdEnvironment() {
        super("prod");
    }

    @Override
    public String getBaseUrl() {
        return "https://cloud-api.vendor-cn.example";
    }

    @Override
    public String getPaymentsDataUrl() {
        return "https://payment-data.shop.example";
    }

    @Override
    public String getPaymentsCheckoutUrl() {
        // Ends with '#', so anything a caller appends becomes the URL fragment.
        return "https://shop.example/user/payment/iappay.html#";
    }

    @Override
    public String getPaymentsEventReportingUrl() {
        return "https://funnel-reporting.example";
    }

    @Override
    public String getStoreEventsReportingUrl() {
        return "https://store-reporting.example";
    }

    @Override
    public String bstCloudUrl() {
        return "https://cloud.vendor.example";
    }

    @Override
    public String getStoreWebviewUrl() {
        // The checkout and rewards URLs both sit on this same host.
        return "https://shop.example";
    }

    @Override
    public String getOffersServiceBaseUrl() {
        return "https://offers-api.shop.example";
    }

    @Override
    public String getRewardsUrl() {
        return "https://shop.example/myaccount/credits";
    }

    @Override
    public String getCustomTabBaseUrl() {
        return "https://www.vendor.example";
    }

}
