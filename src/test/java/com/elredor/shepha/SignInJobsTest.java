/*
 * Robolectric tests that drive the app's sign-in, sign-up, anonymous, Google, password-reset and
 * log-out flows through real clicks on the launcher, LogDialog, DialogForgotPassword and
 * MainActivity, then check the shown texts, visibilities, toasts and the FirebaseAuth user. Each
 * test starts from AppHost.reset, opens a dialog with open, types with fill or submits with
 * AppHost.submit, and runs pending work with AppHost.idle before asserting. Activities are
 * followed by chaining AppHost.next, once per started activity, such as launcher to Splash to
 * Main. Accounts come from account and newEmail, which share the static counter so every address
 * in a run differs.
 */
package com.elredor.shepha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1 to 7, 20 and 21: signing in, up and out from the launcher, through LogDialog,
 * DialogForgotPassword, SplashActivity and MainActivity, with the sign-in stand-in and Google's own
 * sign-in client (the host returns the chooser's result to onActivityResult).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Shared by newEmail, googleAccount and the unknown address in the forgot-password test, and
     * never reset by setUp, so each prefix, Google id and address differs across all tests in one
     * run.
     */
    private static int count;

    @Before
    public void setUp() {
        // Runs before every test so no dialog, activity or signed-in user from an earlier test is
        // seen; the counter is deliberately left alone.
        AppHost.reset();
    }

    /** Job 1. */
    @Test
    public void launchSignedOutShowsLogInAndCreateAccount() {
        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class);

        assertEquals("Log in", AppHost.text(welcome, R.id.WelcomeActivityButtonLogIn));
        assertEquals("Create account", AppHost.text(welcome, R.id.WelcomeActivityButtonCreateAccount));
        assertTrue(welcome.findViewById(R.id.WelcomeActivityButtonLogIn).isShown());
        // Signed out, the launcher stays put and starts nothing, unlike the signed-in launch,
        // which finishes at once.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /** Job 2: a spinner while the request runs, then Splash, then Main with the user's name. */
    @Test
    public void logInOpensSplashThenMainWithTheName() {
        String email = account("secret1");
        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class);
        Dialog logDialog = open(welcome, R.id.WelcomeActivityButtonLogIn);
        assertEquals("Sign in", text(logDialog, R.id.LogDialogTextViewLabel));

        fill(logDialog, email, "secret1");
        logDialog.findViewById(R.id.LogDialogButtonLog).performClick();
        // The spinner is read before idling, so it must already be showing while the sign-in
        // request is still pending; after AppHost.idle it is gone.
        Dialog spinner = AppHost.dialog();
        assertNotSame(logDialog, spinner);
        assertTrue(spinner.isShowing());
        AppHost.idle();

        assertFalse(spinner.isShowing());
        // Two hops: the launcher starts Splash, and Splash starts Main.
        MainActivity main = AppHost.next(AppHost.next(welcome));
        assertEquals(email.split("@")[0], AppHost.text(main, R.id.NavigationDrawerTextViewName));
        assertEquals("Log out", AppHost.text(main, R.id.NavigationDrawerButtonLogout));
        assertTrue(welcome.isFinishing());
    }

    /** Blank fields only block; a malformed email and a short password show their labels. */
    @Test
    public void logInChecksTheFieldsBeforeAnyRequest() {
        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class);
        Dialog logDialog = open(welcome, R.id.WelcomeActivityButtonLogIn);
        View invalidEmail = logDialog.findViewById(R.id.LogDialogTextViewInvalidEmail);
        View badPassword = logDialog.findViewById(R.id.LogDialogTextViewBadPassword);

        // With both fields blank, neither label appears and the same LogDialog stays the current
        // dialog, so the blank case only blocks the request.
        AppHost.submit(logDialog, "", "");
        assertEquals(View.GONE, invalidEmail.getVisibility());
        assertEquals(View.GONE, badPassword.getVisibility());
        assertSame(logDialog, AppHost.dialog());

        AppHost.submit(logDialog, "not-an-email", "secret1");
        assertEquals(View.VISIBLE, invalidEmail.getVisibility());
        assertEquals(View.GONE, badPassword.getVisibility());

        // A five-character password shows the bad-password label while a seven-character one, as
        // with "secret1", passes; the email label is hidden again once the address is well formed.
        AppHost.submit(logDialog, "someone@test.example", "12345");
        assertEquals(View.GONE, invalidEmail.getVisibility());
        assertEquals(View.VISIBLE, badPassword.getVisibility());

        assertSame(logDialog, AppHost.dialog());
        assertTrue(logDialog.isShowing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // No user being signed in shows that none of the three submissions reached the sign-in
        // service.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void wrongPasswordToastsAndKeepsTheDialog() {
        String email = account("secret1");
        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class);
        Dialog logDialog = open(welcome, R.id.WelcomeActivityButtonLogIn);

        // The account exists with "secret1", so "secret2" must fail with the generic toast and
        // leave the dialog open for another try.
        AppHost.submit(logDialog, email, "secret2");

        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(logDialog.isShowing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** Job 3: register from the launcher; Main asks to verify the email. */
    @Test
    public void createAccountShowsTheEmailVerificationAlert() {
        String email = newEmail();
        MainActivity main = AppHost.register(email, "secret1");

        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(email.split("@")[0], AppHost.text(main, R.id.NavigationDrawerTextViewName));
        // A user registered by email is unverified, so Main shows the alert; the Google test
        // expects it hidden because that user comes back verified.
        assertEquals(View.VISIBLE, main.findViewById(R.id.MainActivityLayoutAlertEmailVerf).getVisibility());
    }

    /** Job 3: the bottom button switches between log-in and register, clearing the fields. */
    @Test
    public void bottomButtonSwitchesModes() {
        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class);
        Dialog logDialog = open(welcome, R.id.WelcomeActivityButtonLogIn);
        fill(logDialog, "typed@test.example", "typed1");

        // The first click switches to register mode and empties the username typed by fill; the
        // forgot-password row turns INVISIBLE rather than GONE.
        logDialog.findViewById(R.id.LogDialogBottomButton).performClick();
        AppHost.idle();
        assertTrue(logDialog.isShowing());
        assertEquals("Register", text(logDialog, R.id.LogDialogTextViewLabel));
        assertEquals("Sign up", text(logDialog, R.id.LogDialogButtonLog));
        assertEquals("", text(logDialog, R.id.LogDialogEditTextUsername));
        assertEquals(View.INVISIBLE, logDialog.findViewById(R.id.LogDialogLayoutForgotPass).getVisibility());

        logDialog.findViewById(R.id.LogDialogBottomButton).performClick();
        AppHost.idle();
        assertEquals("Sign in", text(logDialog, R.id.LogDialogTextViewLabel));
        assertEquals(View.VISIBLE, logDialog.findViewById(R.id.LogDialogLayoutForgotPass).getVisibility());

        // A third click returns to register mode, so the submission below creates the account
        // instead of signing in.
        logDialog.findViewById(R.id.LogDialogBottomButton).performClick();
        String email = newEmail();
        AppHost.submit(logDialog, email, "secret1");
        MainActivity main = AppHost.next(AppHost.next(welcome));
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(email.split("@")[0], AppHost.text(main, R.id.NavigationDrawerTextViewName));
    }

    @Test
    public void creatingAnExistingAccountToasts() {
        String email = account("secret1");
        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class);
        // The Create account button opens the same LogDialog class; reusing an existing email
        // fails with the same generic toast as a wrong password.
        Dialog logDialog = open(welcome, R.id.WelcomeActivityButtonCreateAccount);

        AppHost.submit(logDialog, email, "secret2");

        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(logDialog.isShowing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /** Job 4: continue anonymously. */
    @Test
    public void continueAnonymouslyShowsAnonymousAndCreateAccount() {
        MainActivity main = anonymousMain();

        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals("Anonymous", AppHost.text(main, R.id.NavigationDrawerTextViewName));
        assertEquals("Create Account", AppHost.text(main, R.id.NavigationDrawerButtonLogout));
        // An anonymous user has no email, so no verification alert is shown.
        assertEquals(View.GONE, main.findViewById(R.id.MainActivityLayoutAlertEmailVerf).getVisibility());
    }

    /** Job 5: the Google button asks for the chooser with request 905; its account signs in. */
    @Test
    public void googleSignInFromWelcome() {
        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class);
        Dialog logDialog = open(welcome, R.id.WelcomeActivityButtonLogIn);
        String email = newEmail();

        // chooseGoogleAccount returns its host, here the launcher, so the two hops reach Main as
        // in an email sign-in.
        MainActivity main = AppHost.next(AppHost.next(chooseGoogleAccount(welcome, logDialog, email)));

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(email, user.getEmail());
        assertTrue(user.isEmailVerified());
        assertEquals(email.split("@")[0], AppHost.text(main, R.id.NavigationDrawerTextViewName));
        assertEquals(View.GONE, main.findViewById(R.id.MainActivityLayoutAlertEmailVerf).getVisibility());
    }

    @Test
    public void failedGoogleSignInShowsAMessage() {
        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class);
        Dialog logDialog = open(welcome, R.id.WelcomeActivityButtonLogIn);
        logDialog.findViewById(R.id.LogDialogButtonGoogle).performClick();
        // The Google button starts the chooser for a result on the host activity.
        ShadowActivity.IntentForResult request = shadowOf(welcome).getNextStartedActivityForResult();

        // A cancelled result with no data must end in a DialogMessage titled "Google sign in
        // failed", with the launcher kept open and nobody signed in.
        shadowOf(welcome).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        AppHost.idle();

        Dialog message = AppHost.dialog();
        assertTrue(message instanceof DialogMessage);
        assertTrue(message.isShowing());
        assertEquals("Google sign in failed", text(message, R.id.DialogMessageTextTitle));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(welcome.isFinishing());
    }

    /** Job 5 from Main: the anonymous user's Google account is linked, keeping its uid. */
    @Test
    public void googleSignUpLinksTheAnonymousUser() {
        MainActivity main = anonymousMain();
        String uid = FirebaseAuth.getInstance().getUid();
        // For an anonymous user this button reads "Create Account" and opens a register LogDialog,
        // which AppHost.dialog then returns for the Google tap.
        main.findViewById(R.id.NavigationDrawerButtonLogout).performClick();
        AppHost.idle();
        String email = newEmail();

        MainActivity next = AppHost.next(AppHost.next(chooseGoogleAccount(main, AppHost.dialog(), email)));

        // An unchanged uid shows the Google credential was linked to the anonymous user rather
        // than signing in a new one.
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(email.split("@")[0], AppHost.text(next, R.id.NavigationDrawerTextViewName));
        assertTrue(main.isFinishing());
    }

    /**
     * Job 6: an unknown address shows the service's message and starts no wait; a known one gets
     * "Email sent."; another send within 60 seconds is refused.
     */
    @Test
    public void forgotPasswordSendsThenWaits() {
        String email = account("secret1");
        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class);
        Dialog logDialog = open(welcome, R.id.WelcomeActivityButtonLogIn);

        // The pre-incremented counter gives an address never registered, so the service refuses it
        // and the dialog stays open.
        Dialog forgot = forgotPassword(logDialog, "nobody" + (++count) + "@test.example");
        assertEquals("There is no account with this email address.", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isShowing());

        // The same dialog is reused with the known address; a successful send closes it.
        send(forgot, email);
        assertEquals("Email sent.", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isShowing());

        // A new dialog opened straight after the send is refused; the pattern accepts 59 or 60 so
        // a second passing between sends does not fail the test.
        Dialog again = forgotPassword(logDialog, email);
        assertTrue(again.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().matches("Resend email in (59|60) seconds\\."));
    }

    /** Job 7. */
    @Test
    public void launchSignedInGoesStraightToSplashThenMain() {
        String email = account("secret1");
        // Signing in before launch makes the launcher finish itself and go to Splash without
        // showing its buttons.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");

        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class);
        assertTrue(welcome.isFinishing());
        SplashActivity splash = AppHost.next(welcome);
        MainActivity main = AppHost.next(splash);

        assertEquals(email.split("@")[0], AppHost.text(main, R.id.NavigationDrawerTextViewName));
    }

    /** Job 20: the anonymous user's Log out (reading "Create Account") registers it. */
    @Test
    public void anonymousLogOutOpensRegisterAndLinksTheEmail() {
        // The taken account is made first because account signs out at the end, which would
        // otherwise drop the anonymous user made next.
        String taken = account("secret1");
        MainActivity main = anonymousMain();
        String uid = FirebaseAuth.getInstance().getUid();
        main.findViewById(R.id.NavigationDrawerButtonLogout).performClick();
        AppHost.idle();
        Dialog register = AppHost.dialog();
        assertRegistersTheAnonymousUser(register);

        // Registering with an address already in use fails and leaves the user anonymous, so a
        // second attempt can still link.
        AppHost.submit(register, taken, "secret2");
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isShowing());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());

        String email = newEmail();
        AppHost.submit(register, email, "secret1");
        // main is the activity that started Splash here, so the two hops begin from it.
        MainActivity next = AppHost.next(AppHost.next(main));

        assertEquals(uid, FirebaseAuth.getInstance().getUid());
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(email.split("@")[0], AppHost.text(next, R.id.NavigationDrawerTextViewName));
        assertEquals("Log out", AppHost.text(next, R.id.NavigationDrawerButtonLogout));
    }

    /** Job 20: Become premium asks the anonymous user to create an account first. */
    @Test
    public void anonymousBecomePremiumAsksForAnAccount() {
        MainActivity main = anonymousMain();

        // Become premium must not open anything for an anonymous user; it toasts and shows the
        // register dialog instead.
        main.findViewById(R.id.NavigationDrawerButtonBecomePremium).performClick();
        AppHost.idle();

        assertEquals("Please create account before!", ShadowToast.getTextOfLatestToast());
        assertRegistersTheAnonymousUser(AppHost.dialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Job 21. */
    @Test
    public void logOutClearsLocalDataAndReturnsToWelcome() {
        MainActivity main = AppHost.register(newEmail(), "secret1");
        // Registering leaves data in the "user_db" preferences; log-out must empty them.
        assertFalse(main.getSharedPreferences("user_db", Context.MODE_PRIVATE).getAll().isEmpty());

        main.findViewById(R.id.NavigationDrawerButtonLogout).performClick();
        AppHost.idle();

        assertTrue(main.getSharedPreferences("user_db", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(main.isFinishing());
        WelcomeActivity welcome = AppHost.next(main);
        assertFalse(welcome.isFinishing());
        assertTrue(welcome.findViewById(R.id.WelcomeActivityButtonLogIn).isShown());
    }

    /** Taps LogDialog's Google button and returns the chosen account as the host would. */
    private static Activity chooseGoogleAccount(Activity host, Dialog logDialog, String email) {
        // The dialog's Google button starts the chooser from the host, so the request is read from
        // the host's shadow.
        logDialog.findViewById(R.id.LogDialogButtonGoogle).performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(905, request.requestCode);
        // LogDialog closes itself before the result comes back, so the outcome is judged only on
        // the host.
        assertFalse(logDialog.isShowing());

        Intent result = new Intent();
        // The chosen account and a success status travel in the result intent as extras under
        // these keys.
        result.putExtra("googleSignInAccount", googleAccount(email));
        result.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Delivered with RESULT_OK to the same request, then AppHost.idle lets the credential
        // sign-in finish.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, result);
        AppHost.idle();
        return host;
    }

    /** An account whose id token is its email; zaa is fromJson in play-services-auth 17.0.0. */
    private static GoogleSignInAccount googleAccount(String email) {
        try {
            // The JSON sets id from the counter and both token and email to the address;
            // expirationTime is in seconds one hour ahead, so at 1,000,000,000 ms it is 1,000,000
            // + 3600 = 1,003,600.
            return GoogleSignInAccount.zaa("{\"id\":\"" + (++count) + "\",\"tokenId\":\"" + email
                    + "\",\"email\":\"" + email + "\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                    + "\",\"obfuscatedIdentifier\":\"" + email + "\",\"grantedScopes\":[\"email\"]}");
        } catch (org.json.JSONException e) {
            // Wrapping the checked parse exception fails the test directly and keeps callers free
            // of throws clauses.
            throw new AssertionError(e);
        }
    }

    /**
     * Signs in anonymously from a fresh launcher and returns Main, reached through Splash.
     */
    private static MainActivity anonymousMain() {
        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class);
        Dialog logDialog = open(welcome, R.id.WelcomeActivityButtonLogIn);
        logDialog.findViewById(R.id.LogDialogButtonLoginAnony).performClick();
        AppHost.idle();
        return AppHost.next(AppHost.next(welcome));
    }

    /**
     * Checks LogDialog is in register mode with the mode switch and anonymous button GONE, so the
     * user can only create an account.
     */
    private static void assertRegistersTheAnonymousUser(Dialog dialog) {
        assertTrue(dialog instanceof LogDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Register", text(dialog, R.id.LogDialogTextViewLabel));
        assertEquals(View.GONE, dialog.findViewById(R.id.LogDialogBottomButton).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.LogDialogButtonLoginAnony).getVisibility());
    }

    /**
     * Opens the forgot-password dialog from LogDialog's row and submits one address, returning the
     * dialog so later toasts and visibility can be checked.
     */
    private static Dialog forgotPassword(Dialog logDialog, String email) {
        logDialog.findViewById(R.id.LogDialogLayoutForgotPassButton).performClick();
        AppHost.idle();
        Dialog forgot = AppHost.dialog();
        assertTrue(forgot instanceof DialogForgotPassword);
        send(forgot, email);
        return forgot;
    }

    /**
     * Types the address and taps send, then idles so the reset request and its toast finish before
     * the caller asserts.
     */
    private static void send(Dialog forgot, String email) {
        ((EditText) forgot.findViewById(R.id.DialogForgotPasswordEditText)).setText(email);
        forgot.findViewById(R.id.DialogForgotPasswordButton).performClick();
        AppHost.idle();
    }

    /**
     * Taps a launcher or drawer button and returns the LogDialog it must show.
     */
    private static Dialog open(Activity welcome, int buttonId) {
        welcome.findViewById(buttonId).performClick();
        AppHost.idle();
        Dialog dialog = AppHost.dialog();
        assertTrue(dialog instanceof LogDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Only types into both fields; callers tap the log button themselves, as in the spinner test.
     */
    private static void fill(Dialog logDialog, String email, String password) {
        ((EditText) logDialog.findViewById(R.id.LogDialogEditTextUsername)).setText(email);
        ((EditText) logDialog.findViewById(R.id.LogDialogEditTextPassword)).setText(password);
    }

    /** An email account made through the stand-in, then signed out. */
    private static String account(String password) {
        // Creates the account and signs out, so the address is taken while tests still start with
        // no current user.
        String email = newEmail();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        FirebaseAuth.getInstance().signOut();
        return email;
    }

    private static String newEmail() {
        return "signin" + (++count) + "." + System.nanoTime() + "@test.example";
    }

    private static String text(Dialog dialog, int id) {
        // Casting to TextView also covers buttons and edit fields, since both extend TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
