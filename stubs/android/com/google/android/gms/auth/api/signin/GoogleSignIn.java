// Stand-in for Google sign-in (play-services-auth): the signed-in person is the first Google account
// (type "com.google") held by Android's AccountManager; no sign-in service is called.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {

    private static final String ACCOUNT_TYPE = "com.google";

    /** Signs in with the first Google account on the device; null when there is none. */
    public static GoogleSignInAccount signIn(Context c) {
        Account[] accounts = AccountManager.get(c).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) return null;
        prefs(c).edit().putString("mail", accounts[0].name).commit();
        return new GoogleSignInAccount(accounts[0].name);
    }

    /** The account signed in and not signed out since; null when there is none. */
    public static GoogleSignInAccount getLastSignedInAccount(Context c) {
        String mail = prefs(c).getString("mail", null);
        return mail == null ? null : new GoogleSignInAccount(mail);
    }

    /** Signs out and revokes the app's access: the account is forgotten. */
    public static void signOut(Context c) {
        prefs(c).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
