/*
 * Stand-in for Firebase Authentication's user (see FirebaseAuth): one account of the in-memory
 * sign-in service. A user with no email is the anonymous one.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {

    final String uid = UUID.randomUUID().toString().replace("-", "");
    String email;
    String password;
    boolean emailVerified;

    FirebaseUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public boolean isAnonymous() {
        return email == null;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The Task completes at once and no mail is sent, unlike Firebase, which emails a verification
     * link.
     */
    public Task<Void> sendEmailVerification() {
        if (email == null) {
            return FirebaseAuth.fail("This user has no email address.");
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updateEmail(String newEmail) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        String error = auth.checkNewEmail(newEmail, this);
        if (error != null) {
            return FirebaseAuth.fail(error);
        }
        if (!newEmail.equals(email)) {
            auth.accounts.remove(email);
            auth.accounts.put(newEmail, this);
            email = newEmail;
            emailVerified = false;
        }
        return Tasks.forResult(null);
    }

    /**
     * A Google credential passes here on its email alone, whereas Firebase checks the id token
     * with Google.
     */
    public Task<Void> reauthenticate(AuthCredential credential) {
        if (email == null || !email.equals(credential.email)
                || (!credential.google && (password == null || !password.equals(credential.password)))) {
            return FirebaseAuth.fail("The email or password is wrong.");
        }
        return Tasks.forResult(null);
    }

    /**
     * Gives the anonymous user the credential's email (and password), keeping its uid.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (email != null) {
            return FirebaseAuth.fail("This user already has an email address.");
        }
        FirebaseAuth auth = FirebaseAuth.getInstance();
        String error = auth.checkNewEmail(credential.email, this);
        if (error != null) {
            return FirebaseAuth.fail(error);
        }
        email = credential.email;
        password = credential.password;
        emailVerified = credential.google;
        auth.accounts.put(email, this);
        return Tasks.forResult(new AuthResult(this));
    }
}
