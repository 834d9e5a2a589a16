/*
 * Starts RegisterIdIntentService again when the instance ID token is refreshed, so GcmManager
 * receives and forwards the new token.
 */
package com.cydetix;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

  @Override
  public void onTokenRefresh() {
    Log.i(this.getClass().getName(), "Received Token Refresh");
    startService(new Intent(this, RegisterIdIntentService.class));
  }

}
