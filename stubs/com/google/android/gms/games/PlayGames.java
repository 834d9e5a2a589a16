// Stand-in for Play Games Services v2 (a sign-in service, not rebuilt): the player is the device's
// Google account.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
  public static GamesSignInClient getGamesSignInClient(Activity activity) {
    return new GamesSignInClient(activity);
  }

  public static PlayersClient getPlayersClient(Activity activity) {
    return new PlayersClient(activity);
  }
}
