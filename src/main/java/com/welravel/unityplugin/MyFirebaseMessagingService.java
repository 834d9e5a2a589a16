package com.welravel.unityplugin;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Queues each received message until the game takes it with FirebaseMessagingPlugin.getNextMessage.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService
{
  @Override
  public void onMessageReceived(RemoteMessage message)
  {
    FirebaseMessagingPlugin.addMessage(message);
  }
}
