/*
 * Points every address the Environment base exposes at the one host given to the constructor,
 * adding a path only for checkout and rewards; the base is given the name "debug".
 */
package gg.ralvolin.billing.service.env;

/**
 * Every target on one debug host, such as a stand-in on this machine, named by the property
 * nowgg.debug.hosturl.
 */
public class DebugEnvironment extends Environment {
    private final String host;

    public DebugEnvironment(String host) {
        super("debug");
        this.host = host;
    }

    @Override
    public String getBaseUrl() {
        return host;
    }

    @Override
    public String getPaymentsDataUrl() {
        return host;
    }

    @Override
    public String getPaymentsCheckoutUrl() {
        // The host is joined as given, so a host "h" yields "h/checkout#".
        return host + "/checkout#";
    }

    @Override
    public String getPaymentsEventReportingUrl() {
        return host;
    }

    @Override
    public String getStoreEventsReportingUrl() {
        return host;
    }

    @Override
    public String bstCloudUrl() {
        return host;
    }

    @Override
    public String getStoreWebviewUrl() {
        return host;
    }

    @Override
    public String getOffersServiceBaseUrl() {
        return host;
    }

    @Override
    public String getRewardsUrl() {
        // With host "h" this yields "h/rewards".
        return host + "/rewards";
    }

    @Override
    public String getCustomTabBaseUrl() {
        return host;
    }
}
