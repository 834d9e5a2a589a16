// Stand-in for Unity's player (the host engine, not rebuilt here): it holds the current activity
// and logs each message sent to Unity under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
  public static Activity currentActivity;

  public static void UnitySendMessage(String gameObject, String methodName, String message) {
    Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
  }
}
