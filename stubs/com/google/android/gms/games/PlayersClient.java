// Stand-in for Play Games Services v2 (a sign-in service, not rebuilt): the player is the device's
// Google account. The current player fails when there is none.
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
  private final Context context;

  PlayersClient(Context context) {
    this.context = context;
  }

  public Task<Player> getCurrentPlayer() {
    Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
    if (accounts.length == 0) {
      return Tasks.forException(new IllegalStateException("No Google account on the device"));
    }
    return Tasks.forResult(new Player(accounts[0]));
  }
}
