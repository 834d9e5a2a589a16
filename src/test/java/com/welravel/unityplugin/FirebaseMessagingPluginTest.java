/*
 * Tests FirebaseMessagingPlugin. initialize should set up a notification channel and a
 * registration token and ask for the notification permission. Messages delivered to
 * MyFirebaseMessagingService queue in the plugin and come out through getNextMessage, one per
 * call. Received plays Unity's FillMessage part so each field handed over can be checked.
 */
package com.welravel.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingPluginTest {
  /** What Unity's C# side does with each call. */
  static class Received implements FillMessage {
    String title;
    String body;
    /**
     * Collects every setData call; a key given twice keeps its last value.
     */
    Map<String, String> data = new HashMap<>();

    public void setBody(String body) {
      this.body = body;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public void setData(String key, String value) {
      data.put(key, value);
    }
  }

  @Before
  public void setUp() {
    // The queue is static, so messages left by one test would otherwise come out first in the
    // next.
    FirebaseMessagingPlugin._messages.clear();
  }

  /**
   * Extras come as key, value pairs; RemoteMessage takes "title" and "body" as its notification
   * and the other string extras as data.
   */
  private void deliver(String... extras) {
    Intent intent = new Intent();
    for (int i = 0; i < extras.length; i += 2) {
      intent.putExtra(extras[i], extras[i + 1]);
    }
    Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
  }

  @Test
  public void initializeCreatesChannelGetsTokenAndAsksPermission() {
    Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    FirebaseMessagingPlugin.initialize(activity);
    // Runs what initialize posted to the main looper, such as token callbacks, before the checks.
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(FirebaseMessagingPlugin.GetFcmRegistrationToken());
    NotificationChannel channel =
        activity.getSystemService(NotificationManager.class).getNotificationChannel("game_messages");
    assertEquals("Game messages", channel.getName());
    assertEquals("Messages sent to the game", channel.getDescription());
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // Request code 100 is what the plug-in passes when it asks for POST_NOTIFICATIONS.
    assertEquals(100, request.requestCode);
    assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
  }

  @Test
  public void receivedMessagesComeOutOldestFirst() {
    deliver("title", "Raid", "body", "Your base is attacked", "base", "north");
    deliver("title", "Gift", "body", "A chest waits");
    Received first = new Received();
    FirebaseMessagingPlugin.getNextMessage(first);
    assertEquals("Raid", first.title);
    assertEquals("Your base is attacked", first.body);
    assertEquals("north", first.data.get("base"));
    Received second = new Received();
    FirebaseMessagingPlugin.getNextMessage(second);
    assertEquals("Gift", second.title);
    // The second message had only title and body extras, so it carries no data.
    assertTrue(second.data.isEmpty());
  }

  @Test
  public void emptyQueueAndMissingTitleLeaveFieldsUnset() {
    Received received = new Received();
    received.title = "kept";
    // The queue is empty here, so nothing may be set: title keeps "kept" and body stays null.
    FirebaseMessagingPlugin.getNextMessage(received);
    assertEquals("kept", received.title);
    assertNull(received.body);
    deliver("body", "No title here");
    // A message with a body but no title is expected to set the body only, so the earlier title
    // survives.
    FirebaseMessagingPlugin.getNextMessage(received);
    assertEquals("kept", received.title);
    assertEquals("No title here", received.body);
  }
}
