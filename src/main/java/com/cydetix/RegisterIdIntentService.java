/*
 * Fetches a push token on the IntentService worker thread and passes it to
 * GcmManager.setDeviceToken, which stores it and sends it to Unity. GcmManager.register starts it,
 * and so does MyInstanceIDListenerService on a token refresh. The sender id comes from this
 * service's manifest meta-data. Any failure in the lookup or the fetch is logged, and no token is
 * delivered.
 */
package com.cydetix;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegisterIdIntentService extends IntentService {
  public RegisterIdIntentService() {
    super("RegisterIdIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    try {
      ComponentName myService = new ComponentName(this, this.getClass());
      ServiceInfo serviceInfo =
          getPackageManager()
              .getServiceInfo(myService, PackageManager.GET_META_DATA);
      Bundle bundle = serviceInfo.metaData;
      // The meta-data value carries a 7-character prefix before the actual sender id
      String senderId = bundle.getString("senderId").substring(7);
      Log.i(this.getClass().getName(), "Registering for new instanceID senderId=" + senderId);
      InstanceID instanceID = InstanceID.getInstance(this);
      // This call may block on the network, which onHandleIntent's worker thread allows.
      String token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
      GcmManager.setDeviceToken(token);
    } catch (Exception e) {
      Log.e(this.getClass().getName(), "Error fetching instanceid", e);
    }
  }


}
