// Stand-in for Firebase (a push service, not rebuilt): initializing needs nothing here.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
  public static FirebaseApp initializeApp(Context context) {
    return new FirebaseApp();
  }
}
