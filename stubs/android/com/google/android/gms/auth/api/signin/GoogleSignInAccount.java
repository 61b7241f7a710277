// Stand-in for Google sign-in (play-services-auth): a Google account on the device, known by its mail;
// id, name and photo are derived from the mail, so the same account always gives the same person.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {

    private final String mail;

    GoogleSignInAccount(String mail) {
        this.mail = mail;
    }

    public String getId() {
        return Long.toString(mail.toLowerCase().hashCode() & 0xffffffffL);
    }

    public String getEmail() {
        return mail;
    }

    /** The part of the mail before the "@". */
    public String getDisplayName() {
        return mail.split("@")[0];
    }

    /** A profile photo URL in Google's form, sized by its last parameter (sz=50). */
    public Uri getPhotoUrl() {
        return Uri.parse("https://photos.example/" + getId() + "/photo.jpg?sz=50");
    }
}
