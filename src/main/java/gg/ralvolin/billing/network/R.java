package gg.ralvolin.billing.network;

public final class R {
    private R() {
    }
}
