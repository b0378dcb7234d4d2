package gg.ralvolin.billing.pojo;

public final class R {
    private R() {}
}
