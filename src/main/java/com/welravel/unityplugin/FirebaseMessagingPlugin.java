/*
 * Sets up Firebase messaging for a host game and buffers incoming push messages so the game can
 * poll them. initialize must run first: it starts Firebase, registers a notification channel from
 * string resources, starts an asynchronous fetch of the registration token into a static field,
 * and on Android 13 or later asks for the notification permission. addMessage appends messages to
 * a shared list, and getNextMessage removes the oldest one and copies its parts into a
 * FillMessage. Both lock on the list itself.
 */
package com.welravel.unityplugin;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Map;

public class FirebaseMessagingPlugin
{
  private static final String TAG = "FirebaseMessagingPlugin";

  /**
   * Set only by the token callback, so GetFcmRegistrationToken returns null until a fetch
   * succeeds, and stays null if every fetch fails.
   */
  private static String _FcmRegistrationToken;

  public static String GetFcmRegistrationToken()
  {
    return _FcmRegistrationToken;
  }

  /**
   * getIdentifier returns 0 when the app package has no string resource with this name, so callers
   * get null rather than an exception.
   */
  private static String getStringValue(Context context, String name)
  {
    int id = context.getResources()
      .getIdentifier(name, "string", context.getPackageName());
    if (id == 0)
    {
      Log.w(TAG, "getStringValue " + name + " package: " + context.getPackageName() + " is missing");
      return null;
    }
    return context.getString(id);
  }

  private static void createNotificationChannel(Context context)
  {
    // Notification channels exist only from API 26 (O), so older versions skip creating one.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
    {
      return;
    }
    String id = getStringValue(context, "default_notification_channel_id");
    String name = getStringValue(context, "channel_name");
    String description = getStringValue(context, "channel_description");
    NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    channel.setDescription(description);
    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    notificationManager.createNotificationChannel(channel);
    Log.i(TAG, "Created notification channel " + id);
  }



  public static void initialize(Activity activity)
  {
    Log.i(TAG, "Initializing Firebase");
    FirebaseApp.initializeApp(activity);
    Log.i(TAG, "Initialized Firebase");

    // Create notification channel
    createNotificationChannel(activity);

    // The fetch completes later on a callback, so initialize returns before the token is known.
    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
    {
      @Override
      public void onComplete(@NonNull Task<String> task)
      {
        if (!task.isSuccessful())
        {
          Log.w(TAG, "Fetching FCM registration token failed", task.getException());
          return;
        }
        // Get new FCM registration token
        _FcmRegistrationToken = task.getResult();
        Log.i(TAG, "FCM token: " + _FcmRegistrationToken);
      }
    });

    // Request notification permissions
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
      && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
      )
    {
      // The request code 100 comes back to the activity's permission-result callback to identify
      // this request.
      ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.POST_NOTIFICATIONS }, 100);
    }
  }

  // Storage of received messages not yet retrieved by game
  public static ArrayList<RemoteMessage> _messages = new ArrayList<RemoteMessage>();

  public static void addMessage(RemoteMessage message)
  {
    synchronized (_messages)
    {
      _messages.add(message);
    }
  }

  /**
   * Removes and reads messages in arrival order: with A then B queued, the first call fills from A
   * and leaves B. On an empty queue it returns without touching outMessage.
   */
  public static void getNextMessage(FillMessage outMessage)
  {
    synchronized (_messages)
    {
      if (_messages.isEmpty())
      {
        return;
      }
      // Reading and removing under one lock keeps two concurrent callers from getting the same
      // message.
      RemoteMessage message = _messages.get(0);
      _messages.remove(0);
      RemoteMessage.Notification notification = message.getNotification();
      if (notification != null)
      {
        // Null fields are skipped, so outMessage keeps whatever it already held for them.
        if (notification.getBody() != null)
        {
          outMessage.setBody(notification.getBody());
        }
        String title = notification.getTitle();
        if (title != null)
        {
          outMessage.setTitle(title);
        }
      }
      Map<String, String> map = message.getData();
      if (map != null)
      {
        // Each data pair is passed through its own setData call.
        for (Map.Entry<String, String> entry : map.entrySet())
        {
          outMessage.setData(entry.getKey(), entry.getValue());
        }
      }
    }
  }
}
