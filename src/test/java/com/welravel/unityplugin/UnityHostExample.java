/*
 * Walks one session through the plug-in's three jobs in order: GCM registration, token refresh,
 * options and messages, then Play Games sign-in, then Firebase setup and its message queue. Before
 * each line of its own, print echoes every Unity message logged since the last call, so the output
 * reads in the order things happen. The Google account added at the start is the one Play Games
 * signs in with.
 */
package com.welravel.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.cydetix.GcmManager;
import com.cydetix.MyGcmListenerService;
import com.cydetix.MyInstanceIDListenerService;
import com.cydetix.RegisterIdIntentService;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The start: plays Unity's part (Robolectric plays Android's) and runs each job of the plug-in,
 * printing what Unity receives. Run it with mvn -B test -Dtest=UnityHostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
  /**
   * Counts the "Unity" log entries already printed; it only grows, so each entry is printed once.
   */
  private int unityLines;

  private void print(String line) {
    List<ShadowLog.LogItem> received = ShadowLog.getLogsForTag("Unity");
    // Prints the entries after unityLines before the line itself; for example, the OnReceiveToken
    // message sent during registration comes out just ahead of the getDeviceToken line.
    for (; unityLines < received.size(); unityLines++) {
      System.out.println("  Unity received " + received.get(unityLines).msg);
    }
    System.out.println(line);
  }

  private void start(Class<? extends Service> service, Intent intent) {
    // Starts the service directly with flags 0 and start id 1; the base class's onStartCommand
    // hands over the intent and stops the service.
    Robolectric.buildService(service, intent).create().startCommand(0, 1);
  }

  private void runRegistration(Activity activity) {
    // Gets the service that register or the token refresh asked to start; Robolectric only records
    // the request, so the service is run here by hand.
    Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
    print("Android starts " + intent.getComponent().getShortClassName());
    Robolectric.buildIntentService(RegisterIdIntentService.class, intent).create().handleIntent();
  }

  private int notificationCount(Activity activity) {
    return shadowOf(activity.getSystemService(NotificationManager.class)).size();
  }

  @Test
  public void run() {
    Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    // PlayersClient takes the first account of type "com.google" as the player, so the Init below
    // can sign in.
    shadowOf(AccountManager.get(activity)).addAccount(new Account("player.one@gmail.com", "com.google"));

    print("== GCM: register(\"PushReceiver\")");
    GcmManager.register("PushReceiver");
    runRegistration(activity);
    print("getDeviceToken() = " + GcmManager.getDeviceToken());
    print("== GCM: the token is refreshed");
    // A refresh starts registration again, so another service start is waiting for
    // runRegistration.
    start(MyInstanceIDListenerService.class, new Intent());
    runRegistration(activity);

    print("== GCM options: setNotifySound(false), setNotifyVibrate(false)");
    GcmManager.setNotifySound(false);
    GcmManager.setNotifyVibrate(false);
    print("isNotify=" + GcmManager.isNotify() + " isNotifyLight=" + GcmManager.isNotifyLight()
        + " isNotifySound=" + GcmManager.isNotifySound() + " isNotifyVibrate=" + GcmManager.isNotifyVibrate());

    print("== GCM message in the background");
    // "from" is the sender id and is stripped before the listener sees the data, so "castle"
    // travels as data.
    start(MyGcmListenerService.class, new Intent().putExtra("from", "123456789012")
        .putExtra("message", "Your castle is built").putExtra("castle", "7"));
    print("notifications shown: " + notificationCount(activity));
    print("== GCM message in the foreground: setInForeground(true)");
    // In the foreground the notification count is expected to stay the same, while the message
    // still reaches Unity.
    GcmManager.setInForeground(true);
    start(MyGcmListenerService.class, new Intent().putExtra("from", "123456789012")
        .putExtra("message", "Gold arrived").putExtra("gold", "250"));
    print("notifications shown: " + notificationCount(activity));

    print("== Play Games: Init(activity)");
    PlayGamesPlugin.Init(activity);
    // Each pass prints the waiting state and runs the main looper once; the loop ends when Init's
    // work is done.
    while (PlayGamesPlugin.IsInProgress()) {
      print("IsInProgress() = true");
      shadowOf(Looper.getMainLooper()).idle();
    }
    print("GetError()=" + PlayGamesPlugin.GetError() + " GetPlayerId()=" + PlayGamesPlugin.GetPlayerId()
        + " GetPlayerName()=" + PlayGamesPlugin.GetPlayerName() + " GetAuthToken()=" + PlayGamesPlugin.GetAuthToken());

    print("== Firebase: initialize(activity)");
    FirebaseMessagingPlugin.initialize(activity);
    // Lets the callbacks that initialize posted run before the token is read.
    shadowOf(Looper.getMainLooper()).idle();
    print("GetFcmRegistrationToken() = " + FirebaseMessagingPlugin.GetFcmRegistrationToken());
    print("permission asked with code " + shadowOf(activity).getLastRequestedPermission().requestCode);
    start(MyFirebaseMessagingService.class, new Intent().putExtra("title", "Raid")
        .putExtra("body", "Your base is attacked").putExtra("base", "north"));
    // This message has a body but no title, so its getNextMessage should print no title line.
    start(MyFirebaseMessagingService.class, new Intent().putExtra("body", "A chest waits"));
    // Three calls for two queued messages: the third finds the queue empty and prints only its
    // heading.
    for (int i = 0; i < 3; i++) {
      print("getNextMessage:");
      FirebaseMessagingPlugin.getNextMessage(new FillMessage() {
        public void setBody(String body) {
          print("  body = " + body);
        }

        public void setTitle(String title) {
          print("  title = " + title);
        }

        public void setData(String key, String value) {
          print("  data " + key + " = " + value);
        }
      });
    }
  }
}
