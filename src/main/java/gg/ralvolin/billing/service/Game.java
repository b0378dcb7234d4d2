/*
 * Mutable per-package record of a game's login, user and purchase state, kept in
 * BillingService.games under its package name and read by the payment screens. All fields are
 * public and have no locking, so readers and writers share one instance directly.
 */
package gg.ralvolin.billing.service;

import gg.ralvolin.billing.service.bean.CurrentOrderState;
import gg.ralvolin.billing.service.constants.Constants;

import java.util.HashMap;

public class Game {
    public String packageName;
    public String appId;
    public String inGameId;
    public boolean isInGameIdGame;
    /**
     * Starts as NONE; the other fields start at Java defaults, so strings, skuItems and
     * currentOrderState are null until assigned.
     */
    public Constants.LOGINTYPE loginType = Constants.LOGINTYPE.NONE;
    public boolean isActivityLive;
    public String token;
    public String refreshToken;
    public int tokenRefreshTime;
    public String loginToken;
    public boolean isRefreshRun;
    public boolean isNowbuxEnabled;
    public String nowbuxCashbackTagline;
    public String nowbuxCancelDescription;
    public String userId;
    public String userEmail;
    public String guid;
    public String appName;
    public String appIcon;
    public HashMap<String, SkuItemDetails> skuItems;
    /**
     * Read by the cancel and incomplete screens and serialized with toJson for each analytics
     * event they send; while it is null, those screens send no event.
     */
    public CurrentOrderState currentOrderState;

    @Override
    public String toString() {
        return "Game{" +
                "packageName='" + packageName + '\'' +
                ", appId='" + appId + '\'' +
                ", inGameId='" + inGameId + '\'' +
                ", isInGameIdGame=" + isInGameIdGame +
                ", loginType=" + loginType +
                ", isActivityLive=" + isActivityLive +
                ", token='" + token + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", tokenRefreshTime=" + tokenRefreshTime +
                ", loginToken='" + loginToken + '\'' +
                ", isRefreshRun=" + isRefreshRun +
                ", isNowbuxEnabled=" + isNowbuxEnabled +
                ", nowbuxCashbackTagline='" + nowbuxCashbackTagline + '\'' +
                ", nowbuxCancelDescription='" + nowbuxCancelDescription + '\'' +
                ", userId='" + userId + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", guid='" + guid + '\'' +
                ", appName='" + appName + '\'' +
                ", appIcon='" + appIcon + '\'' +
                ", skuItems=" + skuItems +
                ", currentOrderState=" + currentOrderState +
                '}';
    }
}
