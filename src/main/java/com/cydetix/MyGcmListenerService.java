/*
 * Receives push messages, may show a system notification, and forwards every message to Unity as
 * JSON. onMessageReceived builds a notification only when the payload has a "message" string and
 * Unity is not in the foreground, then always calls sendToUnity; a failure in either step is
 * logged and does not stop the other. The four notification flags live in a SharedPreferences file
 * named by this service's manifest meta-data, and GcmManager reads and writes them through the
 * static getNotifyOptions and setNotifyOptions.
 */
package com.cydetix;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

  /**
   * Missing keys default to true, so notifications, light, sound and vibration stay on until they
   * are turned off.
   */
  public static NotificationOptions getNotifyOptions(Context context) {
    SharedPreferences prefs = getPrefs(context);
    NotificationOptions result = new NotificationOptions();
    result.hasSound = prefs.getBoolean("hasSound", true);
    result.hasVibrate = prefs.getBoolean("hasVibrate", true);
    result.hasNotification = prefs.getBoolean("hasNotification", true);
    result.hasLight = prefs.getBoolean("hasLight", true);
    return result;
  }

  public static void setNotifyOptions(Context context, NotificationOptions options) {
    SharedPreferences.Editor editor = getPrefs(context).edit();
    editor.putBoolean("hasSound", options.hasSound);
    editor.putBoolean("hasVibrate", options.hasVibrate);
    editor.putBoolean("hasNotification", options.hasNotification);
    editor.putBoolean("hasLight", options.hasLight);
    // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
    // following getNotifyOptions sees the new values.
    editor.apply();
  }

  // The preferences file name comes from this service's manifest meta-data
  private static SharedPreferences getPrefs(Context context) {
    // Any failure, such as the service not being found, is logged and rethrown unchecked; for
    // showNotification this happens outside its own try, so onMessageReceived's catch handles it.
    try {
      ComponentName service = new ComponentName(context, MyGcmListenerService.class);
      ServiceInfo serviceInfo =
          context
              .getPackageManager()
              .getServiceInfo(service, PackageManager.GET_META_DATA);
      Bundle bundle = serviceInfo.metaData;
      String prefName = bundle.getString("sharedPreferencesName");
      Log.i(MyGcmListenerService.class.getName(), "Using shared preference " + prefName);
      return context.getSharedPreferences(prefName, MODE_PRIVATE);
    } catch (Exception e) {
      Log.w(MyGcmListenerService.class.getName(), "Unable to get shared preferences", e);
      throw new RuntimeException(e);
    }
  }

  private void sendToUnity(Bundle bundle) throws JSONException {
    // Copies every extra under its own key; for example, message="Hi" with priority="low" becomes
    // {"message":"Hi","priority":"low"}.
    JSONObject jsonObj = new JSONObject();
    for (String key : bundle.keySet()) {
      jsonObj.put(key, bundle.get(key));
    }
    String jsonString = jsonObj.toString();
    Log.i(this.getClass().getName(), "Sending GCM Message to Unity:" + jsonString);
    UnityUtil.SendUnityMessage(GcmManager.mUnityCallback, "OnGcmMessage", jsonString);
  }

  private void showNotification(String message, int priority) {
    NotificationOptions notifyOptions = getNotifyOptions(this);
    if (!notifyOptions.hasNotification) {
      return;
    }
    // Used when the meta-data lookup fails or has no "title" entry.
    String title = "Notification";
    try {
      ComponentName service = new ComponentName(this, this.getClass());
      ServiceInfo serviceInfo =
          getPackageManager()
              .getServiceInfo(service, PackageManager.GET_META_DATA);
      Bundle bundle = serviceInfo.metaData;
      title = bundle.getString("title", "Notification");
    } catch (Exception e) {
      Log.w(this.getClass().getName(), "Unable to get title from meta-data", e);
    }
    int icon = this.getApplicationInfo().icon;
    // Falls back to a drawable named app_icon; if that is also missing, only a warning is logged
    // and icon 0 is passed on.
    if (icon == 0) {
      icon = getResources().getIdentifier("app_icon", "drawable", getPackageName());
    }
    if (icon == 0) {
      Log.w(this.getClass().getName(), "Unable to find application icon");
    }
    Intent resultIntent = new Intent(this, UnityPlayerActivity.class);
    // CLEAR_TOP with SINGLE_TOP brings an existing Unity activity to the front instead of stacking
    // a new one.
    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
    // Built as a bit mask; for example, light and sound on with vibrate off gives DEFAULT_LIGHTS |
    // DEFAULT_SOUND.
    int defaults = 0;
    if (notifyOptions.hasLight) {
      defaults |= NotificationCompat.DEFAULT_LIGHTS;
    }
    if (notifyOptions.hasSound) {
      defaults |= NotificationCompat.DEFAULT_SOUND;
    }
    if (notifyOptions.hasVibrate) {
      defaults |= NotificationCompat.DEFAULT_VIBRATE;
    }
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setContentTitle(title)
        .setContentText(message)
        .setTicker(message)
        .setSmallIcon(icon)
        .setContentIntent(resultPendingIntent)
        .setDefaults(defaults)
        .setPriority(priority)
        .setAutoCancel(true);
    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // A fixed id of 0 makes each new notification replace the previous one.
    notificationManager.notify(0, builder.build());
  }

  @Override
  public void onMessageReceived(String from, Bundle bundle) {
    Log.d(this.getClass().getName(), "onMessageReceived " + from);
    String message = bundle.getString("message");
    // With no "message" or with Unity in the foreground, no notification is shown, but the bundle
    // is still sent to Unity below.
    if (message != null && !GcmManager.isUnityInForeground) {
      // A missing "priority" counts as "high"; lowercasing lets "LOW" match "low".
      int priority =
          parsePriority(bundle.getString("priority", "high").toLowerCase());
      try {
        showNotification(message, priority);
      } catch (Exception e) {
        Log.e(this.getClass().getName(), "Error displaying notification", e);
      }
    }
    try {
        sendToUnity(bundle);
    } catch (Exception e) {
        Log.e(this.getClass().getName(), "Error sending to unity", e);
    }
  }

  // Unknown values fall back to high priority
  public int parsePriority(String priority) {
    // Each later check overrides only on an exact match. "low" gives HIGH here, then LOW on the
    // next line, and stays LOW; "urgent" matches nothing and stays HIGH.
    int priorityI = (priority.equals("default")) ? NotificationCompat.PRIORITY_DEFAULT : NotificationCompat.PRIORITY_HIGH;
    priorityI = (priority.equals("low")) ? NotificationCompat.PRIORITY_LOW : priorityI;
    priorityI = (priority.equals("min")) ? NotificationCompat.PRIORITY_MIN : priorityI;
    priorityI = (priority.equals("max")) ? NotificationCompat.PRIORITY_MAX : priorityI;
    return priorityI;
  }

  public static class NotificationOptions {
    public boolean hasLight;
    public boolean hasNotification;
    public boolean hasSound;
    public boolean hasVibrate;
  }
}
