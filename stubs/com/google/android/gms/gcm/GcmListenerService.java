// Stand-in for the GCM listener (not served; the push server is not rebuilt): a started service
// hands the intent's "from" extra and its other extras to onMessageReceived, then stops.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
  public abstract void onMessageReceived(String from, Bundle data);

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Bundle data = new Bundle(intent.getExtras());
    data.remove("from");
    onMessageReceived(intent.getStringExtra("from"), data);
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
