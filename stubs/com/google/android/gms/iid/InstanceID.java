// Stand-in for Instance ID (not served; the push server is not rebuilt): each instance has a random
// id, and a token is made from it, the scope and the sender id.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
  private final String id = UUID.randomUUID().toString();

  public static InstanceID getInstance(Context context) {
    return new InstanceID();
  }

  public String getToken(String authorizedEntity, String scope, Bundle extras) {
    return id + ":" + scope + ":" + authorizedEntity;
  }
}
