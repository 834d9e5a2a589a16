// Stand-in for Play Games Services v2 (a sign-in service, not rebuilt): the player is the device's
// Google account. Nothing needs setting up here.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
  public static void initialize(Context context) {
  }
}
