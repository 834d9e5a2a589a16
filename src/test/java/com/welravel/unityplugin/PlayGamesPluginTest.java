/*
 * Tests PlayGamesPlugin.Init against the games classes here, where the player is the device's
 * first "com.google" account. Success should fill in the player's name, id and an auth code. Each
 * step that fails should leave its own error text.
 */
package com.welravel.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccountManager;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesPluginTest {
  private Activity activity;
  private ShadowAccountManager accounts;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    accounts = shadowOf(AccountManager.get(activity));
  }

  private void init() {
    PlayGamesPlugin.Init(activity);
    // Init returns with its work still pending and finishes only once the main looper runs.
    assertTrue(PlayGamesPlugin.IsInProgress());
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(PlayGamesPlugin.IsInProgress());
  }

  @Test
  public void initSignsInAndFetchesPlayerAndAuthCode() {
    accounts.addAccount(new Account("ada.lovelace@gmail.com", "com.google"));
    init();
    assertNull(PlayGamesPlugin.GetError());
    // The display name is the part of the account name before the @.
    assertEquals("ada.lovelace", PlayGamesPlugin.GetPlayerName());
    String playerId = PlayGamesPlugin.GetPlayerId();
    assertNotNull(playerId);
    String clientId = activity.getString(activity.getResources()
        .getIdentifier("OAUTH_2_WEB_CLIENT_ID", "string", activity.getPackageName()));
    // The server auth code is the client id and the player id joined by "/", so it holds both.
    assertTrue(PlayGamesPlugin.GetAuthToken().contains(clientId));
    assertTrue(PlayGamesPlugin.GetAuthToken().contains(playerId));
  }

  @Test
  public void initWithoutAccountFailsToSignIn() {
    init();
    assertEquals("Failed to initialize Google Play Games", PlayGamesPlugin.GetError());
    assertNull(PlayGamesPlugin.GetPlayerId());
  }

  @Test
  public void initAfterAccountRemovedFailsToFetchPlayer() {
    accounts.addAccount(new Account("ada.lovelace@gmail.com", "com.google"));
    init();
    // GamesSignInClient keeps the first sign-in in preferences, so the second Init is expected to
    // get past sign-in and then fail on the player lookup, since no account is left.
    accounts.removeAllAccounts();
    init();
    assertEquals("Failed to fetch player id", PlayGamesPlugin.GetError());
    assertNull(PlayGamesPlugin.GetAuthToken());
  }
}
