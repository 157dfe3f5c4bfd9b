/*
 * Drives the account and purchase screens through AppHost under Robolectric, checking email
 * verification, the verification gate in front of billing, and what the drawer shows after a
 * purchase. Each test starts from AppHost.reset() and then signs in, either by registering with a
 * password or through verified(). It reaches Main through launchSignedIn, which follows Welcome to
 * Splash to Main. recordPurchases replaces an activity's bp field with a BillingProcessor subclass
 * that logs each product id before passing the request on to super.purchase, so tests can assert
 * which plans were asked for. Calling onProductPurchased directly plays a completed order, and
 * pro() and date() build users and calendar dates for the expiry rules.
 */
package com.elredor.shepha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.elredor.shepha.objects.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * Jobs 17 (email verification), 18 (become premium) and 19 (special deal), the paid path that only a test
 * can take, and the expiry rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumJobsTest {

    /**
     * Register and the re-authentication dialog must get the same password;
     * wrongPasswordKeepsTheCurrentAddress prepends "wrong-" to make them differ.
     */
    private static final String PASSWORD = "secret12";

    @Before
    public void setUp() {
        // Every test then makes its own account from a unique() address, so no test relies on
        // another's user or data.
        AppHost.reset();
    }

    @Test
    public void job17_resendSendsToCurrentAddressOrChangesItAfterReAuthentication() {
        // A fresh random address keeps registration from meeting an account made earlier in the
        // run.
        String email = unique("verify");
        MainActivity main = AppHost.register(email, PASSWORD);
        // A newly registered email account is unverified, so Main shows the verification alert.
        assertEquals(View.VISIBLE, main.findViewById(R.id.MainActivityLayoutAlertEmailVerf).getVisibility());

        // From the alert, Resend opens DialogEmailVerification; Resend there with no new address
        // sends to the current address and closes the dialog.
        main.findViewById(R.id.MainActivityLayoutAlertEmailVerfButtonResend).performClick();
        AppHost.idle();
        Dialog verification = AppHost.dialog();
        assertTrue(verification instanceof DialogEmailVerification);
        verification.findViewById(R.id.DialogEmailVerificationButtonResend).performClick();
        AppHost.idle();
        assertEquals("Email verification sent to " + email, ShadowToast.getTextOfLatestToast());
        assertFalse(verification.isShowing());

        // The first dialog is closed by now, so a new one is shown directly on Main.
        verification = openVerification(main);
        // The not-my-email button asks for the password in a dialog that uses the forgot-password
        // layout ids; the new-address field only appears once that password is accepted.
        verification.findViewById(R.id.DialogEmailVerificationLayoutNotEmailButton).performClick();
        AppHost.idle();
        Dialog reAuth = AppHost.dialog();
        ((EditText) reAuth.findViewById(R.id.DialogForgotPasswordEditText)).setText(PASSWORD);
        reAuth.findViewById(R.id.DialogForgotPasswordButton).performClick();
        AppHost.idle();
        EditText newEmail = verification.findViewById(R.id.DialogEmailVerificationEditTextEmail);
        assertEquals(View.VISIBLE, newEmail.getVisibility());

        // With the field shown but left empty, Resend refuses with a toast and keeps the dialog
        // open.
        verification.findViewById(R.id.DialogEmailVerificationButtonResend).performClick();
        AppHost.idle();
        assertEquals("Please enter email!", ShadowToast.getTextOfLatestToast());
        assertTrue(verification.isShowing());

        // Once the field is filled, Resend changes the signed-in user's email and sends
        // verification to the new address.
        String changed = unique("changed");
        newEmail.setText(changed);
        verification.findViewById(R.id.DialogEmailVerificationButtonResend).performClick();
        AppHost.idle();
        assertEquals("Email verification sent to " + changed, ShadowToast.getTextOfLatestToast());
        assertEquals(changed, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertFalse(verification.isShowing());
    }

    @Test
    public void wrongPasswordKeepsTheCurrentAddress() {
        String email = unique("wrongpw");
        MainActivity main = AppHost.register(email, PASSWORD);
        Dialog verification = openVerification(main);
        verification.findViewById(R.id.DialogEmailVerificationLayoutNotEmailButton).performClick();
        AppHost.idle();
        Dialog reAuth = AppHost.dialog();
        ((EditText) reAuth.findViewById(R.id.DialogForgotPasswordEditText)).setText("wrong-" + PASSWORD);
        // Cleared here so the count below sees only toasts raised by the failed re-authentication.
        ShadowToast.reset();
        reAuth.findViewById(R.id.DialogForgotPasswordButton).performClick();
        AppHost.idle();

        // A wrong password gives exactly one toast, and the new-address field stays hidden.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, verification.findViewById(R.id.DialogEmailVerificationEditTextEmail).getVisibility());
        // Resend still goes to the registered address, which the failed attempt left unchanged.
        verification.findViewById(R.id.DialogEmailVerificationButtonResend).performClick();
        AppHost.idle();
        assertEquals("Email verification sent to " + email, ShadowToast.getTextOfLatestToast());
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void job18_becomePremiumReachesBillingForVerifiedUserWhoStaysBasic() {
        // A Google sign-in counts as verified here, so the verification gate lets the plan clicks
        // reach billing.
        ActivityController<MainActivity> main = launchSignedIn(verified("premium"));
        main.get().findViewById(R.id.NavigationDrawerButtonBecomePremium).performClick();
        BecomePremiumActivity premium = AppHost.next(main.get());
        List<String> asked = recordPurchases(premium, new ArrayList<>());

        // Each plan view asks for its own product: the 1-month card for sub_1m, the 3-month card
        // for sub_3m, and the 6-month layout for sub_6mo.
        premium.findViewById(R.id.BecomePremiumActivityCardView1Month).performClick();
        premium.findViewById(R.id.BecomePremiumActivityCardView3Month).performClick();
        premium.findViewById(R.id.BecomePremiumActivityLayout6Month).performClick();
        AppHost.idle();

        assertEquals(List.of("sub_1m", "sub_3m", "sub_6mo"), asked);
        // No purchase callback arrives, so the plan screen stays open.
        assertFalse(premium.isFinishing());
        // Pausing and resuming makes Main redraw the drawer from the stored user, which is still
        // basic.
        main.pause().resume();
        assertEquals("Basic Member", AppHost.text(main.get(), R.id.NavigationDrawerTextViewMemberType));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.NavigationDrawerButtonBecomePremium).getVisibility());
    }

    @Test
    public void job19_specialDealReachesBillingForVerifiedUserWhoStaysBasic() {
        MainActivity main = launchSignedIn(verified("deal")).get();
        // Main's own processor is swapped, because the special-deal dialog buys through its host
        // activity.
        List<String> asked = recordPurchases(main, new ArrayList<>());
        main.findViewById(R.id.MainActivityLayoutSpecialDeal).performClick();
        AppHost.idle();
        Dialog offer = AppHost.dialog();
        assertTrue(offer instanceof DialogSpecialOffer);

        offer.findViewById(R.id.BecomePremiumDialogLayoutDeal).performClick();
        AppHost.idle();

        assertEquals(List.of("fulltime_access"), asked);
        // Asking for fulltime_access does not by itself change the stored user type.
        assertEquals("basic", UserData.getUserData(main).getUserType());
        assertEquals(View.VISIBLE, main.findViewById(R.id.MainActivityLayoutSpecialDeal).getVisibility());
    }

    @Test
    public void premiumAndDealAskAnAnonymousUserToCreateAnAccount() {
        // The anonymous path: Log In on Welcome, then the anonymous button, then two hops from
        // Welcome through Splash to Main.
        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class);
        welcome.findViewById(R.id.WelcomeActivityButtonLogIn).performClick();
        AppHost.dialog().findViewById(R.id.LogDialogButtonLoginAnony).performClick();
        AppHost.idle();
        MainActivity main = AppHost.next(AppHost.next(welcome));

        // Both entry points behave the same for an anonymous user: a toast, a LogDialog with its
        // anonymous button hidden, and no activity started.
        for (int id : new int[] {R.id.NavigationDrawerButtonBecomePremium, R.id.MainActivityLayoutSpecialDeal}) {
            main.findViewById(id).performClick();
            AppHost.idle();
            assertEquals("Please create account before!", ShadowToast.getTextOfLatestToast());
            Dialog register = AppHost.dialog();
            assertTrue(register instanceof LogDialog);
            assertEquals(View.GONE, register.findViewById(R.id.LogDialogButtonLoginAnony).getVisibility());
            assertNull(shadowOf(main).getNextStartedActivity());
            // Dismissed before the next entry point is tried, so the next check sees a newly
            // opened dialog.
            register.dismiss();
            AppHost.idle();
        }
    }

    @Test
    public void premiumAndDealSendAnUnverifiedUserToEmailVerification() {
        // An email registration is unverified, which makes the purchase gate trigger.
        MainActivity main = AppHost.register(unique("unverified"), PASSWORD);
        List<String> asked = recordPurchases(main, new ArrayList<>());
        main.findViewById(R.id.MainActivityLayoutSpecialDeal).performClick();
        AppHost.idle();
        // The deal button inside the special-offer dialog is blocked before billing and opens
        // email verification instead.
        AppHost.dialog().findViewById(R.id.BecomePremiumDialogLayoutDeal).performClick();
        AppHost.idle();
        assertEquals("Please verify email before purchase", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.dialog() instanceof DialogEmailVerification);

        main.findViewById(R.id.NavigationDrawerButtonBecomePremium).performClick();
        // Become Premium still opens the plan screen for an unverified user; the gate sits on the
        // plan click.
        BecomePremiumActivity premium = AppHost.next(main);
        // The same list is reused, so the final isEmpty check covers both activities.
        recordPurchases(premium, asked);
        // Cleared so the latest toast is the one raised by this click, not the one raised by the
        // deal.
        ShadowToast.reset();
        premium.findViewById(R.id.BecomePremiumActivityCardView1Month).performClick();
        AppHost.idle();
        assertEquals("Please verify email before purchase", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.dialog() instanceof DialogEmailVerification);
        assertTrue(asked.isEmpty());
    }

    @Test
    public void paidPlanMakesTheUserProWithThePlansExpiryInTheDrawer() {
        ActivityController<MainActivity> main = launchSignedIn(verified("paid"));
        main.get().findViewById(R.id.NavigationDrawerButtonBecomePremium).performClick();
        BecomePremiumActivity premium = AppHost.next(main.get());

        // The billing callback for a completed order. Ordered on 15 Jan 2024, a sub_3m plan runs
        // three months, so the drawer shows 15/04/24 in day/month/two-digit-year form. The plan
        // screen then finishes.
        premium.onProductPurchased("sub_3m", new TransactionDetails("GPA.3", date(2024, Calendar.JANUARY, 15)));
        assertTrue(premium.isFinishing());
        // Pausing and resuming Main makes its drawer read the upgraded user.
        main.pause().resume();

        assertEquals("PRO Member", AppHost.text(main.get(), R.id.NavigationDrawerTextViewMemberType));
        assertEquals("Expires - 15/04/24", AppHost.text(main.get(), R.id.NavigationDrawerTextViewMemberTypeExpires));
        assertEquals(View.GONE, main.get().findViewById(R.id.NavigationDrawerButtonBecomePremium).getVisibility());
        User user = UserData.getUserData(main.get());
        // The product id sub_3m is stored as the plan name "3mo", and the order id as the purchase
        // id.
        assertEquals("3mo", user.getSubscribeType());
        assertEquals("GPA.3", user.getPurchaseId());
    }

    @Test
    public void paidDealMakesTheUserProForever() {
        ActivityController<MainActivity> main = launchSignedIn(verified("paiddeal"));
        main.get().findViewById(R.id.MainActivityLayoutSpecialDeal).performClick();
        AppHost.idle();
        Dialog offer = AppHost.dialog();

        // Delivered to Main while the offer dialog is open. A fulltime_access order closes the
        // dialog, stores the plan "unlimited", shows no end date and hides the deal layout.
        main.get().onProductPurchased("fulltime_access", new TransactionDetails("GPA.9", new Date()));
        AppHost.idle();

        assertFalse(offer.isShowing());
        MainActivity now = main.get();
        assertEquals("unlimited", UserData.getUserData(now).getSubscribeType());
        assertEquals("PRO Member", AppHost.text(now, R.id.NavigationDrawerTextViewMemberType));
        assertEquals("Expires - NEVER", AppHost.text(now, R.id.NavigationDrawerTextViewMemberTypeExpires));
        assertEquals(View.GONE, now.findViewById(R.id.MainActivityLayoutSpecialDeal).getVisibility());
    }

    @Test
    public void proExpiryFollowsThePlanFromTheLastOrder() {
        // Expiry is the last order date plus the plan's months: 1mo gives 15 Feb, 3mo gives 15 Apr
        // and 6mo gives 15 Jul. Both unlimited and a user with no plan give null.
        Date ordered = date(2024, Calendar.JANUARY, 15);
        assertEquals(date(2024, Calendar.FEBRUARY, 15), pro("1mo", ordered).getProExpiresDate());
        assertEquals(date(2024, Calendar.APRIL, 15), pro("3mo", ordered).getProExpiresDate());
        assertEquals(date(2024, Calendar.JULY, 15), pro("6mo", ordered).getProExpiresDate());
        assertNull(pro("unlimited", ordered).getProExpiresDate());
        assertNull(new User().getProExpiresDate());
    }

    @Test
    public void signInDowngradesOnlyAnExpiredLimitedPlan() {
        // With an order two months back, a 1mo plan ended a month ago and is downgraded at
        // sign-in, a 6mo plan still has four months left and stays pro, and unlimited never ends.
        Calendar twoMonthsAgo = Calendar.getInstance();
        twoMonthsAgo.add(Calendar.MONTH, -2);
        Date old = twoMonthsAgo.getTime();

        MainActivity expired = launchWithOnlineUser(pro("1mo", old));
        assertEquals("basic", UserData.getUserData(expired).getUserType());
        assertEquals("Basic Member", AppHost.text(expired, R.id.NavigationDrawerTextViewMemberType));

        MainActivity current = launchWithOnlineUser(pro("6mo", old));
        assertEquals("pro", UserData.getUserData(current).getUserType());
        assertEquals("PRO Member", AppHost.text(current, R.id.NavigationDrawerTextViewMemberType));

        MainActivity forever = launchWithOnlineUser(pro("unlimited", old));
        assertEquals("pro", UserData.getUserData(forever).getUserType());
        assertEquals("Expires - NEVER", AppHost.text(forever, R.id.NavigationDrawerTextViewMemberTypeExpires));
    }

    private static Dialog openVerification(MainActivity main) {
        // A new dialog is shown on Main and run until idle; the dialog AppHost then reports is
        // returned.
        new DialogEmailVerification(main).show();
        AppHost.idle();
        return AppHost.dialog();
    }

    /** Signs in with a Google account, which the auth stand-in holds verified. */
    private static String verified(String name) {
        String email = unique(name);
        // The address is passed as the credential's token. The call's task is not awaited;
        // launchSignedIn checks the current user before it goes on.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(email, null));
        return email;
    }

    /** Launches while signed in and follows Splash to Main, keeping Main's controller. */
    private static ActivityController<MainActivity> launchSignedIn(String email) {
        // Fails early if the sign-in has not taken the given address.
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // Welcome opened while signed in goes on to Splash. The intent Splash starts is then built
        // into Main with setup(), and the controller is kept so tests can pause and resume Main.
        Activity splash = AppHost.next(AppHost.launch(WelcomeActivity.class));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppHost.idle();
        return main;
    }

    /** A new Google account whose users document holds the given user, launched on a device with no local data. */
    private static MainActivity launchWithOnlineUser(User online) {
        // Signs in a fresh Google account and writes the given user as its online document.
        // Deleting local data makes Main's launch start from the online copy, which the sign-in
        // expiry check then sees.
        verified("online");
        UserData.updateUserDataDB(online);
        UserData.deleteAllLocalData(RuntimeEnvironment.getApplication());
        return launchSignedIn(FirebaseAuth.getInstance().getCurrentUser().getEmail()).get();
    }

    private static User pro(String plan, Date ordered) {
        // Only type, plan and order date are set; every other field keeps its User default.
        User user = new User();
        user.setUserType("pro");
        user.setSubscribeType(plan);
        user.setLastOrderDate(ordered);
        return user;
    }

    private static Date date(int year, int month, int day) {
        // GregorianCalendar months count from zero, hence the Calendar constants. The time is
        // local midnight, so equal calls give equal Dates and assertEquals can compare them
        // exactly.
        return new GregorianCalendar(year, month, day).getTime();
    }

    /** Puts a billing processor that notes each product asked for before the stand-in answers. */
    private static List<String> recordPurchases(Activity activity, List<String> asked) {
        // The cast requires the activity to be its own billing handler; the processor reports back
        // to it.
        BillingProcessor.IBillingHandler handler = (BillingProcessor.IBillingHandler) activity;
        BillingProcessor recording = new BillingProcessor(activity, "YOUR_GOOGLE_PLAY_LICENSE_KEY", handler) {
            @Override
            public void purchase(Activity from, String productId, String payload, Bundle extraParams) {
                asked.add(productId);
                // The id is recorded before super.purchase runs, so asked holds it even if the
                // purchase itself then fails.
                super.purchase(from, productId, payload, extraParams);
            }
        };
        // Main and BecomePremiumActivity are the only two types handled; any other activity fails
        // with a ClassCastException in the else branch.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).bp = recording;
        } else {
            ((BecomePremiumActivity) activity).bp = recording;
        }
        return asked;
    }

    private static String unique(String name) {
        return name + "-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }
}
