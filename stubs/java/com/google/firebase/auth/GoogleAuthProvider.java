/*
 * Stand-in for Firebase Authentication's Google provider (see FirebaseAuth): the id token is taken
 * as the Google account's email address; the access token is not used.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken, null, true);
    }
}
