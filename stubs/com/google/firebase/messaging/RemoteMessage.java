// Stand-in for Firebase Cloud Messaging (a push service, not rebuilt): a message built from the
// delivered extras, "title" and "body" its notification, the other string extras its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
  private final Notification notification;
  private final Map<String, String> data = new HashMap<>();

  public RemoteMessage(Bundle bundle) {
    String title = bundle.getString("title");
    String body = bundle.getString("body");
    notification = title == null && body == null ? null : new Notification(title, body);
    for (String key : bundle.keySet()) {
      if (!key.equals("title") && !key.equals("body") && bundle.get(key) instanceof String) {
        data.put(key, bundle.getString(key));
      }
    }
  }

  public Notification getNotification() {
    return notification;
  }

  public Map<String, String> getData() {
    return data;
  }

  public static class Notification {
    private final String title;
    private final String body;

    Notification(String title, String body) {
      this.title = title;
      this.body = body;
    }

    public String getTitle() {
      return title;
    }

    public String getBody() {
      return body;
    }
  }
}
