// Stand-in for Play Games Services v2 (a sign-in service, not rebuilt): the player is the device's
// Google account. The id is made from the account name, the display name is its part
// before the @.
package com.google.android.gms.games;

import android.accounts.Account;

import java.util.UUID;

public class Player {
  private final Account account;

  Player(Account account) {
    this.account = account;
  }

  public boolean isDataValid() {
    return true;
  }

  public String getPlayerId() {
    return UUID.nameUUIDFromBytes(account.name.getBytes()).toString();
  }

  public String getDisplayName() {
    return account.name.split("@")[0];
  }
}
