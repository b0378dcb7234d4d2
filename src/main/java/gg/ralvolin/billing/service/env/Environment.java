package gg.ralvolin.billing.service.env;

/**
 * One subclass per deployment. Each fixes its name in the constructor and returns constant URLs,
 * so changing targets means picking another subclass.
 */
public abstract class Environment {
    private final String envName;

    public Environment(String envName) {
        this.envName = envName;
    }

    /**
     * Returns the name passed by the subclass: "dev", "qa", "staging" or "prod".
     */
    public String getEnvName() {
        return envName;
    }

    /**
     * Returns the payments API base URL for the given environment.
     *
     * @return Payments API base URL
     */
    public abstract String getBaseUrl();

    /**
     * Returns the Data Center Service URL for payments data.
     *
     * @return Data Center Service URL
     */
    public abstract String getPaymentsDataUrl();

    /**
     * Returns the page url of payments checkout.
     *
     * @return Payments checkout page
     */
    public abstract String getPaymentsCheckoutUrl();

    /**
     * Returns the Reporting API base url for Payment events logging.
     *
     * @return Payment reporting service url
     */
    public abstract String getPaymentsEventReportingUrl();

    /**
     * Returns the Reporting API base url for store events.
     *
     * @return Store reporting API url
     */
    public abstract String getStoreEventsReportingUrl();

    /**
     * Returns the bstCloudUrl
     *
     * @return bst cloud url
     */
    public abstract String bstCloudUrl();

    /**
     * Returns the store webview url
     *
     * @return store webview url
     */
    public abstract String getStoreWebviewUrl();

    /**
     * Returns the offer service baseUrl
     *
     * @return offer service baseUrl
     */
    public abstract String getOffersServiceBaseUrl();

    /**
     * Return Rewards URL.
     *
     * @return Rewards URL
     */
    public abstract String getRewardsUrl();

    /**
     * Return Custom tab base url
     *
     * @return Custom tab base url
     */
    public abstract String getCustomTabBaseUrl();

}
