/*
 * Stand-in for Firebase Authentication's credential (see FirebaseAuth): an email with its password,
 * or a Google id token, whose text is the Google account's email address.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String email;
    final String password;
    final boolean google;

    AuthCredential(String email, String password, boolean google) {
        this.email = email;
        this.password = password;
        this.google = google;
    }
}
