/*
 * Exercises the GCM side of the plug-in under Robolectric. Registration runs through a started
 * RegisterIdIntentService, whose token is read back from GcmManager and sent to Unity, and a token
 * refresh repeats that. Notification options persist in shared preferences. Delivered messages may
 * post a notification, and the tests expect every message to reach Unity. What Unity receives is
 * read back from the log tag "Unity", where UnityPlayer.UnitySendMessage writes each call as
 * object.method(message).
 */
package com.cydetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
  private Application app;
  private ShadowNotificationManager notifications;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // ShadowNotificationManager records each posted notification so tests can count and inspect
    // them.
    notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    // Creating UnityPlayerActivity sets UnityPlayer.currentActivity, which register needs, as
    // registerWithoutActivityStartsNothing shows by clearing it.
    Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    // Resets the foreground flag that foregroundHidesNotificationUntilSwitchedBack changes, so
    // tests expecting a notification don't depend on run order.
    GcmManager.setInForeground(false);
  }

  private List<ShadowLog.LogItem> unity() {
    return ShadowLog.getLogsForTag("Unity");
  }

  private String runRegistration() {
    // Takes the service that register or a token refresh asked Android to start, which must be
    // RegisterIdIntentService, and runs it by hand so its token is ready to read.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(RegisterIdIntentService.class.getName(), started.getComponent().getClassName());
    Robolectric.buildIntentService(RegisterIdIntentService.class, started).create().handleIntent();
    return GcmManager.getDeviceToken();
  }

  /**
   * Extras come as key, value pairs; "from" always carries the sender id, which the
   * GcmListenerService base class strips before onMessageReceived sees the rest.
   */
  private void deliver(String... extras) {
    Intent intent = new Intent().putExtra("from", "123456789012");
    for (int i = 0; i < extras.length; i += 2) {
      intent.putExtra(extras[i], extras[i + 1]);
    }
    // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, which hands the message
    // over and stops the service.
    Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
  }

  @Test
  public void registerSendsTokenForSenderIdToUnity() {
    GcmManager.register("PushReceiver");
    String token = runRegistration();
    // InstanceID builds tokens as id:scope:sender, with scope
    // GoogleCloudMessaging.INSTANCE_ID_SCOPE "GCM", so this suffix shows the token was asked for
    // sender 123456789012.
    assertTrue(token.endsWith(":GCM:123456789012"));
    assertEquals("PushReceiver.OnReceiveToken(" + token + ")", unity().get(0).msg);
  }

  @Test
  public void registerWithoutActivityStartsNothing() {
    UnityPlayer.currentActivity = null;
    GcmManager.register("PushReceiver");
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void tokenRefreshRegistersAgain() {
    GcmManager.register("PushReceiver");
    String first = runRegistration();
    // The refresh is expected to start RegisterIdIntentService again; InstanceID.getInstance makes
    // a new random id on each call, so the second token differs from the first.
    Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
    String second = runRegistration();
    assertNotEquals(first, second);
    // Index 1 because the first token went to Unity as entry 0.
    assertEquals("PushReceiver.OnReceiveToken(" + second + ")", unity().get(1).msg);
  }

  @Test
  public void optionsAreOnUntilOneIsChangedAlone() {
    // All four options start out on.
    assertTrue(GcmManager.isNotify() && GcmManager.isNotifyLight()
        && GcmManager.isNotifySound() && GcmManager.isNotifyVibrate());
    GcmManager.setNotifySound(false);
    assertFalse(GcmManager.isNotifySound());
    assertTrue(GcmManager.isNotify() && GcmManager.isNotifyLight() && GcmManager.isNotifyVibrate());
    // The change is stored under "hasSound" in the preferences file "GcmNotificationOptions";
    // getBoolean defaults to true here, so reading false proves the write happened.
    assertFalse(app.getSharedPreferences("GcmNotificationOptions", 0).getBoolean("hasSound", true));
  }

  @Test
  public void messageShowsNotificationAndReachesUnity() throws Exception {
    GcmManager.register("PushReceiver");
    // Turning vibration off should drop DEFAULT_VIBRATE from the defaults, leaving only lights and
    // sound, as checked below.
    GcmManager.setNotifyVibrate(false);
    deliver("message", "Your castle is built", "priority", "LOW", "castle", "7");
    Notification notification = notifications.getNotification(0);
    assertEquals("Game News", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Your castle is built", notification.extras.getString(Notification.EXTRA_TEXT));
    // The text "LOW" maps to PRIORITY_LOW, while parsePriority is also expected to accept
    // lowercase names.
    assertEquals(NotificationCompat.PRIORITY_LOW, notification.priority);
    assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, notification.defaults);
    assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()),
        notification.getSmallIcon().getResId());
    assertEquals(UnityPlayerActivity.class.getName(),
        shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    String msg = unity().get(0).msg;
    assertTrue(msg.startsWith("PushReceiver.OnGcmMessage("));
    // Cuts the argument out of "PushReceiver.OnGcmMessage({...})", taking everything after the
    // first '(' and dropping the final ')', which leaves the JSON of the message data.
    JSONObject json = new JSONObject(msg.substring(msg.indexOf('(') + 1, msg.length() - 1));
    assertEquals("7", json.getString("castle"));
    assertEquals("LOW", json.getString("priority"));
  }

  @Test
  public void foregroundHidesNotificationUntilSwitchedBack() {
    GcmManager.setInForeground(true);
    deliver("message", "hidden");
    assertEquals(0, notifications.size());
    GcmManager.setInForeground(false);
    deliver("message", "shown");
    assertEquals(1, notifications.size());
    // Both messages reach Unity even though only the second was shown as a notification.
    assertEquals(2, unity().size());
  }

  @Test
  public void noNotificationWithoutMessageOrWhenTurnedOff() {
    // Without a "message" extra no notification is expected, and none after setNotify(false)
    // either, yet Unity still gets both messages.
    deliver("castle", "7");
    GcmManager.setNotify(false);
    deliver("message", "off");
    assertEquals(0, notifications.size());
    assertEquals(2, unity().size());
  }

  @Test
  public void parsePriorityMapsNamesAndFallsBackToHigh() {
    MyGcmListenerService service = new MyGcmListenerService();
    assertEquals(NotificationCompat.PRIORITY_DEFAULT, service.parsePriority("default"));
    assertEquals(NotificationCompat.PRIORITY_LOW, service.parsePriority("low"));
    assertEquals(NotificationCompat.PRIORITY_MIN, service.parsePriority("min"));
    assertEquals(NotificationCompat.PRIORITY_MAX, service.parsePriority("max"));
    assertEquals(NotificationCompat.PRIORITY_HIGH, service.parsePriority("high"));
    // Any name not listed, such as "urgent", falls back to PRIORITY_HIGH.
    assertEquals(NotificationCompat.PRIORITY_HIGH, service.parsePriority("urgent"));
  }
}
