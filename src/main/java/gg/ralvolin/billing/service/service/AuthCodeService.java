/*
 * Runs as a foreground service that adds or updates a device account from credentials passed in
 * start intents. onCreate creates the notification channel, goes foreground and registers a local
 * receiver whose stop action ends the service; onDestroy unregisters that receiver. onStartCommand
 * dispatches on the intent action. AUTH_CODE and REFRESH_TOKEN pass the extras to
 * AddAccountHelper, while ADD_NOWGG_ACCOUNT writes the account through AccountManager itself and
 * reports the outcome to a ResultReceiver taken from the extras. Every command returns
 * START_NOT_STICKY, so the system does not recreate the service to redeliver a command after its
 * process is killed.
 */
package gg.ralvolin.billing.service.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bugsnag.android.Bugsnag;

import gg.ralvolin.billing.service.ApplicationSDK;
import gg.ralvolin.billing.service.R;
import gg.ralvolin.billing.service.authenticator.AddAccountHelper;
import gg.ralvolin.billing.service.utils.Utils;

import timber.log.Timber;

public class AuthCodeService extends Service {

    private static final String TAG = "AuthCodeService";
    /**
     * The same id is used both to create the channel and to build the notification, so the two
     * must stay equal.
     */
    private static final String CHANNEL_ID = "authcode-service";
    /**
     * Senders must broadcast this exact action through LocalBroadcastManager; a system-wide
     * broadcast never reaches the receiver registered below.
     */
    private static final String ACTION_STOP_AUTH_CODE_SERVICE = "gg.ralvolin.accounts.STOP_AUTH_CODE_SERVICE";

    public AuthCodeService() {}

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate:");
        // Channels exist only from API 26, and on those versions a foreground notification posted
        // to a channel that was never created is rejected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "AuthCode Service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

        }

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("BlueStacks")
                .setContentText("Adding account")
                .setSmallIcon(R.drawable.ic_notification)
                .build();

        // The id must be nonzero for startForeground. This runs in onCreate, so the service is in
        // the foreground before the first onStartCommand.
        startForeground(1, notification);
        // Paired with the unregister call in onDestroy; the receiver lives exactly as long as the
        // service.
        registerReceiverForLogin();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients must use startService or
        // startForegroundService rather than binding.
        return null;
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy:");
        // Without this, the local broadcast manager would keep holding the receiver, and through
        // it the destroyed service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.tag(TAG).d("onStartCommand() called with: intent = [" + intent + "]");
        String action = null;
        ResultReceiver resultReceiver = null;
        try {
            if (intent != null) {
                action = intent.getAction();
            }
            Timber.tag(TAG).d("onStartCommand:intent=" + intent + ",action=" + action);
            // A null intent, an intent without an action, or an action not matched below does
            // nothing and falls through to START_NOT_STICKY.
            if (intent != null && intent.getAction() != null) {
                String intentAction = intent.getAction();
                Bundle bundle = intent.getExtras();
                if (intentAction.equals("AUTH_CODE")) {
                    Timber.tag(TAG).d("onHandleIntent: intentAction is AUTH_CODE");
                    // The empty default applies only when there are no extras; if extras exist but
                    // lack the key, getString returns null and the helper receives null.
                    String authCode = "";
                    if (bundle != null) {
                        authCode = bundle.getString("authCode");
                    }
                    AddAccountHelper helper = new AddAccountHelper(this);
                    helper.addAccount(authCode);
                } else if (intentAction.equals("REFRESH_TOKEN")) {
                    Timber.tag(TAG).d("onHandleIntent: intentAction is REFRESH_TOKEN");
                    String refreshToken = "";
                    String accessToken = "";
                    String userEmail = "";
                    if (bundle != null) {
                        refreshToken = bundle.getString("refreshToken");
                    }
                    if (bundle != null) {
                        accessToken = bundle.getString("accessToken");
                    }
                    if (bundle != null) {
                        userEmail = bundle.getString("email");
                    }
                    AddAccountHelper helper = new AddAccountHelper(this);
                    // The three values are used only when this ApplicationSDK check passes;
                    // otherwise the helper is built and the intent is ignored.
                    if (ApplicationSDK.isBluestacksOrMobile()) {
                        helper.addAccount(refreshToken, accessToken, userEmail);
                    }
                } else if (intentAction.equals("ADD_NOWGG_ACCOUNT")) {
                    Timber.tag(TAG).d("onHandleIntent: intentAction is ADD_NOWGG_ACCOUNT");
                    if (bundle != null) {
                        AccountManager accountManager = AccountManager.get(this);
                        // Defaulting to "" turns a missing key into an empty string, which the
                        // isEmpty test below rejects like an explicit empty value.
                        String accountType = bundle.getString("accountType", "");
                        String userName = bundle.getString("userName", "");
                        String refreshToken = bundle.getString("refreshToken", "");
                        String accessToken = bundle.getString("accessToken", "");
                        // Stored in the method-level variable so the catch block can still report
                        // a failure once the receiver has been read.
                        resultReceiver = bundle.getParcelable("resultReceiver");
                        if (!TextUtils.isEmpty(accountType)
                                && !TextUtils.isEmpty(userName)
                                && !TextUtils.isEmpty(refreshToken)
                                && !TextUtils.isEmpty(accessToken) && resultReceiver != null) {
                            Bundle resultBundle = new Bundle();
                            Timber.tag(TAG).d("accountType : %s userName : %s", accountType, userName);
                            // Only the first account of this type is examined, so the code keeps
                            // at most one account per type.
                            Account[] accounts = accountManager.getAccountsByType(accountType);
                            if (accounts.length > 0) {
                                // Same user: the password slot is overwritten with the refresh
                                // token and the "accessToken" token type with the access token,
                                // then the method returns early without adding anything.
                                if (userName.equals(accounts[0].name)) {
                                    Timber.tag(TAG).d("Updating credentials for now.gg account: %s", accounts[0].name);
                                    accountManager.setPassword(accounts[0], refreshToken);
                                    accountManager.setAuthToken(accounts[0], "accessToken", accessToken);
                                    resultReceiver.send(Activity.RESULT_OK, resultBundle);
                                    stopSelf();
                                    return START_NOT_STICKY;
                                } else {
                                    // Different user: the old account must be removed before the
                                    // new one is added, so a failed removal reports -101 and stops
                                    // before any add.
                                    Bugsnag.leaveBreadcrumb("Restored user name: " + accounts[0].name + " doesn't match with new current user name: " + userName);
                                    if (!accountManager.removeAccountExplicitly(accounts[0])) {
                                        Bugsnag.notify(new Exception("Old account could not be deleted"));
                                        resultReceiver.send(-101, resultBundle);
                                        stopSelf();
                                        return START_NOT_STICKY;
                                    }

                                }
                            }
                            // Reached when no account of this type existed or the old one was just
                            // removed.
                            Timber.tag(TAG).d("Adding account with saved credentials");
                            Account account = new Account(userName, accountType);
                            // addAccountExplicitly returns false when the account already exists
                            // or cannot be stored; the auth token is set only after a successful
                            // add.
                            if (accountManager.addAccountExplicitly(account, refreshToken, null)) {
                                Timber.tag(TAG).d("%s account added successfully", accountType);
                                accountManager.setAuthToken(account, "accessToken", accessToken);
                                resultReceiver.send(Activity.RESULT_OK, resultBundle);
                                if (ApplicationSDK.isBluestacksOrMobile()) {
                                    Utils.sendAccountAddedBroadcast(this);
                                }
                            } else {
                                Bugsnag.notify(new Exception("addNowggAccount : addAccountExplicitly failed"));
                                resultReceiver.send(-101, resultBundle);
                            }
                            // Both the success and the failure outcomes stop the service after the
                            // receiver has been answered.
                            stopSelf();

                        } else {
                            // Only whether each token is empty is logged, not its value, alongside
                            // the type and user name.
                            Bugsnag.leaveBreadcrumb("accountType : " + accountType + " userName : " + userName + " refreshToken empty : " + TextUtils.isEmpty(refreshToken) + " accessToken empty : " + TextUtils.isEmpty(accessToken));
                            Bugsnag.notify(new Exception("One of the basic values are null AccountType to receiver"));
                            // The receiver itself may be the missing value, so it is checked
                            // before replying.
                            if (resultReceiver != null) {
                                resultReceiver.send(-101, new Bundle());
                            }
                            stopSelf();
                        }

                    } else {
                        // With no extras there is no receiver to answer, so the service only
                        // reports and stops.
                        Bugsnag.notify(new Exception("Bundle should now be null in ADD_NOWGG_ACCOUNT"));
                        stopSelf();
                    }
                }
            }
        } catch (Exception e) {
            // This path does not call stopSelf, and neither do the AUTH_CODE and REFRESH_TOKEN
            // branches, so the service stays in the foreground until the stop broadcast or another
            // stop ends it.
            if (resultReceiver != null) {
                resultReceiver.send(-101, new Bundle());
            }
            e.printStackTrace();
        }
        return START_NOT_STICKY;
    }


    private void registerReceiverForLogin() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_STOP_AUTH_CODE_SERVICE);
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(loginBroadcastReceiver, intentFilter);
    }

    /**
     * As a field initializer, this object exists before onCreate registers it.
     */
    private final BroadcastReceiver loginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.tag(TAG).d("loginBroadcastReceiver: onReceive called");
            // The filter already limits delivery to this action; the check also ignores any other
            // intent that reaches the receiver.
            if (ACTION_STOP_AUTH_CODE_SERVICE.equals(intent.getAction())) {
                Timber.tag(TAG).d("loginBroadcastReceiver: Stopping AuthCodeService as per broadcast");
                stopSelf();
            }
        }
    };
}
