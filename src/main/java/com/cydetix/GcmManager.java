/*
 * Static bridge between Unity and the push services. Unity calls register with the name of a game
 * object, which becomes the target of later callbacks, and starts RegisterIdIntentService; that
 * service later calls setDeviceToken, which stores the token and forwards it to the object as
 * OnReceiveToken. The notification getters and setters read and write four preference flags
 * through MyGcmListenerService. The foreground flag tells that service whether to show a system
 * notification. The synchronized methods share the class lock, but register and direct reads of
 * the public fields do not take it.
 */
package com.cydetix;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class GcmManager {
  /**
   * Read by MyGcmListenerService.onMessageReceived without the lock; while true, incoming messages
   * skip the system notification and only go to Unity.
   */
  public static boolean isUnityInForeground = false;
  /**
   * Game object that receives OnReceiveToken and OnGcmMessage; it stays null until register is
   * called.
   */
  public static String mUnityCallback;
  /**
   * Stays null until RegisterIdIntentService delivers a token.
   */
  private static String mDeviceToken;

  public static synchronized String getDeviceToken() {
    return mDeviceToken;
  }

  public static synchronized boolean isNotify() {
    // Each getter reads the preference file again and uses the current Unity activity as the
    // Context; unset keys default to true.
    return MyGcmListenerService.getNotifyOptions(UnityPlayer.currentActivity).hasNotification;
  }

  public static synchronized boolean isNotifyLight() {
    return MyGcmListenerService.getNotifyOptions(UnityPlayer.currentActivity).hasLight;
  }

  public static synchronized boolean isNotifySound() {
    return MyGcmListenerService.getNotifyOptions(UnityPlayer.currentActivity).hasSound;
  }

  public static synchronized boolean isNotifyVibrate() {
    return MyGcmListenerService.getNotifyOptions(UnityPlayer.currentActivity).hasVibrate;
  }

  public static void register(String unityCallback) {
    // Stored before the service starts so the token it delivers later reaches this object; if
    // there is no activity, the name is still kept but no registration runs.
    mUnityCallback = unityCallback;
    Log.i(GcmManager.class.getName(), "register() " + mUnityCallback);
    Activity context = UnityPlayer.currentActivity;
    if (context == null) {
      Log.e(GcmManager.class.getName(), "Unable to register as activity is null");
    } else {
      context.startService(new Intent(context, RegisterIdIntentService.class));
    }
  }

  public static synchronized void setDeviceToken(String token) {
    Log.i(GcmManager.class.getName(), "InstanceID=" + token);
    mDeviceToken = token;
    // Runs for every token, including ones fetched after MyInstanceIDListenerService reports a
    // refresh.
    UnityUtil.SendUnityMessage(mUnityCallback, "OnReceiveToken", mDeviceToken);
  }

  public static synchronized void setInForeground(boolean inForeground) {
    isUnityInForeground = inForeground;
  }

  public static synchronized void setNotify(boolean hasNotification) {
    // Read-modify-write: all four flags are loaded, one is changed, and all four are written back,
    // so the other three keep their stored values; the class lock keeps these setters from
    // overwriting each other's change.
    Activity context = UnityPlayer.currentActivity;
    MyGcmListenerService.NotificationOptions options =
        MyGcmListenerService.getNotifyOptions(context);
    options.hasNotification = hasNotification;
    MyGcmListenerService.setNotifyOptions(context, options);
  }

  public static synchronized void setNotifyLight(boolean hasLight) {
    Activity context = UnityPlayer.currentActivity;
    MyGcmListenerService.NotificationOptions options =
        MyGcmListenerService.getNotifyOptions(context);
    options.hasLight = hasLight;
    MyGcmListenerService.setNotifyOptions(context, options);
  }

  public static synchronized void setNotifySound(boolean hasSound) {
    Activity context = UnityPlayer.currentActivity;
    MyGcmListenerService.NotificationOptions options =
        MyGcmListenerService.getNotifyOptions(context);
    options.hasSound = hasSound;
    MyGcmListenerService.setNotifyOptions(context, options);
  }

  public static synchronized void setNotifyVibrate(boolean hasVibrate) {
    Activity context = UnityPlayer.currentActivity;
    MyGcmListenerService.NotificationOptions options =
        MyGcmListenerService.getNotifyOptions(context);
    options.hasVibrate = hasVibrate;
    MyGcmListenerService.setNotifyOptions(context, options);
  }
}
