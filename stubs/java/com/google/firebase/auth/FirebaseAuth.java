/*
 * Stand-in for Firebase Authentication (firebase-auth is not served to this build): the sign-in
 * service, kept in memory for the life of the process. It holds the accounts made here (email,
 * password, uid) and the signed-in user. Calls answer through real play-services-tasks Tasks, already
 * complete, so their listeners run on the main thread after the call returns.
 * A Google credential names its account by its id token: the host that plays Google's account
 * chooser puts the account's email address in the token, and that address is the account's email
 * (verified, as Google vouches for it). A token that is not an email address is refused.
 * Nothing here sends mail or follows a verification link, so email accounts stay unverified.
 * There is no reset: tests call signOut() and use their own addresses.
 */
package com.google.firebase.auth;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    // Accounts that have an email, by that email. An anonymous user lives only as the current user.
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.uid;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String error = checkNewEmail(email, null);
        if (error != null) {
            return fail(error);
        }
        FirebaseUser user = new FirebaseUser(email, password);
        accounts.put(email, user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null) {
            return fail("There is no account with this email address.");
        }
        if (user.password == null || !user.password.equals(password)) {
            return fail("The password is wrong, or this account has no password.");
        }
        return signIn(user);
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(null, null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (!credential.google) {
            return signInWithEmailAndPassword(credential.email, credential.password);
        }
        if (!isEmail(credential.email)) {
            return fail("The Google id token names no account.");
        }
        FirebaseUser user = accounts.get(credential.email);
        if (user == null) {
            user = new FirebaseUser(credential.email, null);
            accounts.put(credential.email, user);
        }
        user.emailVerified = true;
        return signIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return fail("There is no account with this email address.");
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    /**
     * Returns why the email can't be given to the user (null for a new account), or null if it can.
     */
    String checkNewEmail(String email, FirebaseUser user) {
        if (!isEmail(email)) {
            return "The email address is not valid.";
        }
        FirebaseUser owner = accounts.get(email);
        if (owner != null && owner != user) {
            return "The email address belongs to another account.";
        }
        return null;
    }

    private static boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    static <T> Task<T> fail(String message) {
        return Tasks.forException(new Exception(message));
    }
}
