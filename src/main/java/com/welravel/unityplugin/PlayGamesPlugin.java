package com.welravel.unityplugin;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;

public class PlayGamesPlugin
{
  /**
   * These are polled from outside. Init clears them and sets _inProgress. Every path ends with
   * _inProgress false, with _error set on failure or _authToken set on success. _inProgress is
   * volatile and written last, so a poller that sees it false also sees the other fields.
   */
  static volatile boolean _inProgress;
  static String _error;
  static String _playerId;
  static String _playerName;
  static String _authToken;
  public static boolean IsInProgress()
  {
    return _inProgress;
  }
  public static String GetError()
  {
    return _error;
  }
  public static String GetPlayerId()
  {
    return _playerId;
  }
  public static String GetPlayerName()
  {
    return _playerName;
  }
  public static String GetAuthToken()
  {
    return _authToken;
  }

  /**
   * Chain of steps: check authentication, sign in if needed, fetch the player, then request server
   * access. The callbacks finish later, so callers poll IsInProgress.
   */
  public static void Init(Activity activity)
  {
    _inProgress = true;
    _error = null;
    _playerId = null;
    _playerName = null;
    _authToken = null;

    PlayGamesSdk.initialize(activity.getApplicationContext());
    GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
    gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
      // A failed isAuthenticated task counts as not signed in and leads to an interactive sign-in.
      boolean isAuthenticated =
        (isAuthenticatedTask.isSuccessful() &&
          isAuthenticatedTask.getResult().isAuthenticated());

      if (isAuthenticated)
      {
        // Continue with Play Games Services
        FetchPlayerId(activity);
      }
      else
      {
        // Not signed in yet: ask the player to sign in
        gamesSignInClient.signIn().addOnCompleteListener(signInTask -> {
          if (signInTask.isSuccessful())
          {
            FetchPlayerId(activity);
          }
          else
          {
            _error = "Failed to initialize Google Play Games";
            _inProgress = false;
          }
        });
      }
    });
  }

  static void FetchPlayerId(Activity activity)
  {
    PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(task -> {
      // A result without valid data is treated as a failure.
      if (task.isSuccessful() && task.getResult().isDataValid())
      {
        _playerId = task.getResult().getPlayerId();
        _playerName = task.getResult().getDisplayName();
        FetchServerAuth(activity);
      }
      else
      {
        _error = "Failed to fetch player id";
        _inProgress = false;
      }
    });
  }

  static void FetchServerAuth(Activity activity)
  {
    String serverClientId = activity.getString(activity.getResources().getIdentifier("OAUTH_2_WEB_CLIENT_ID", "string", activity.getPackageName()));
    Log.i("PlayGamesPlugin", "OAUTH_2_WEB_CLIENT_ID = " + serverClientId);

    // The result is a server auth code, stored in _authToken. The true argument forces a refresh
    // token.
    PlayGames.getGamesSignInClient(activity).requestServerSideAccess(serverClientId, true).addOnCompleteListener(
      task -> {
        if (task.isSuccessful())
        {
          _authToken = task.getResult();
          _inProgress = false;
        }
        else
        {
          _error = "Failed to fetch Auth Token";
          _inProgress = false;
        }
      }
    );
  }
}
