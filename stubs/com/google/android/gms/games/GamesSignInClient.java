// Stand-in for Play Games Services v2 (a sign-in service, not rebuilt): the player is the device's
// Google account. Signing in needs such an account and is remembered in the app's
// preferences; the server auth code is made from the client id and the player id.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
  private final Activity activity;

  GamesSignInClient(Activity activity) {
    this.activity = activity;
  }

  private SharedPreferences prefs() {
    return activity.getSharedPreferences("PlayGamesSignIn", Context.MODE_PRIVATE);
  }

  public Task<AuthenticationResult> isAuthenticated() {
    return Tasks.forResult(new AuthenticationResult(prefs().getBoolean("signedIn", false)));
  }

  public Task<AuthenticationResult> signIn() {
    return PlayGames.getPlayersClient(activity).getCurrentPlayer().onSuccessTask(player -> {
      prefs().edit().putBoolean("signedIn", true).apply();
      return Tasks.forResult(new AuthenticationResult(true));
    });
  }

  public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
    return PlayGames.getPlayersClient(activity).getCurrentPlayer().onSuccessTask(
        player -> Tasks.forResult(serverClientId + "/" + player.getPlayerId()));
  }
}
