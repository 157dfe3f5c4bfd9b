/*
 * Stand-in for Firebase Authentication's sign-in result (see FirebaseAuth): the user signed in.
 */
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
