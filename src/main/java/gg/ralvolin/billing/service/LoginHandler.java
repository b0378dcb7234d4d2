/*
 * Runs a game login on a background thread that has its own Looper, then posts a task to the main
 * thread. That task calls the listener's onSuccess, records the game in BillingService.games under
 * its package name, and stops the background loop.
 */
package gg.ralvolin.billing.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import gg.ralvolin.billing.service.utils.LoginUtil;

class LoginHandler extends Thread {
  final Context context;
  final String packageName;
  final Game game;
  final LoginCompletionListener listener;
  public LoginHandler(PurchaseActivity context, String packageName, Game game, LoginCompletionListener listener) {
    this.listener = listener;
    this.context = context;
    this.packageName = packageName;
    this.game = game;
  }
  @Override
  public void run() {
    super.run();
    // Must run before Looper.myLooper below, which returns null on a thread without a prepared
    // Looper.
    Looper.prepare();
    LoginUtil.loginGame(packageName, context, new gg.ralvolin.billing.service.utils.LoginCompletionListener() {
      @Override
      public void onAccountAdded() {
      }

      @Override
      public void onLoginSuccess() {
      }

      @Override
      public void onLoginFailure() {
      }
    });
    Handler handler = new Handler(Looper.getMainLooper());
    Looper looper = Looper.myLooper();
    handler.post(() -> {
      listener.onSuccess();
      BillingService.games.put(packageName, game);
      looper.quitSafely();
    });
    // Blocks this thread until the task posted above calls quitSafely on its Looper.
    Looper.loop();
  }
}
