/*
 * Main screen of the app: it hosts a package list fragment and a lessons fragment in one frame,
 * plus a navigation drawer and alert banners that show the user's name, membership type and how
 * many words and sentences wait for review. The User object is loaded from UserData in onCreate.
 * onResume reloads it and redraws the drawer only when isRefreshNeeded was set beforehand.
 * Purchases come back through the BillingProcessor callbacks, and a completed "fulltime_access"
 * purchase rewrites the user and recreates the activity. Anonymous users are sent to LogDialog. A
 * Google sign-in result arriving in onActivityResult is linked to the current Firebase user, with
 * sign-in as a fallback, and then the app restarts at SplashActivity.
 */
package com.elredor.shepha;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.elredor.shepha.fragments.FragmentLessons;
import com.elredor.shepha.fragments.FragmentPackages;
import com.elredor.shepha.objects.User;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Acts as its own drawer item listener, billing handler and package click target, so fragments and
 * the billing processor call straight back into it.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        BillingProcessor.IBillingHandler, FragmentPackages.PackageClick{

    Toolbar toolbar;
    TextView toolbarTitle;
    /**
     * Set to true just before starting a screen that may change user data. onResume reloads the
     * user when this is true and then clears it.
     */
    boolean isRefreshNeeded;
    /**
     * Loaded once in onCreate. Positions passed to onPackageClick index into this list, both for
     * the lessons fragment and for the toolbar title.
     */
    ArrayList<com.elredor.shepha.objects.Package> packages;
    User user;
    Gson gson;
    int currY;
    /**
     * Read once in onCreate. When false, the special deal banner stays hidden. It is also
     * forwarded as the "specialOffer" extra to BecomePremiumActivity.
     */
    boolean specialOffer;
    /**
     * Request code that onActivityResult compares against to recognise a Google sign-in result.
     */
    public static final int RC_SIGN_IN = 905;
    private FirebaseAuth mAuth;
    private DialogMessage dialogMessage;
    /**
     * Kept only so openDialog can skip creating a second dialog while one is still showing.
     */
    private LogDialog logDialog;

    TextView textViewName;
    TextView textViewMemberType;
    TextView textViewMemberTypeExpires;
    TextView textViewReviewWordsWordsCount;
    TextView textViewReviewGrammarCount;
    Button buttonBecomePremium;
    Button buttonLogout;
    LinearLayout layoutReviewWords;
    LinearLayout layoutReviewGrammar;

    LinearLayout layoutAlertReviewWords;
    LinearLayout layoutAlertReviewGrammar;
    LinearLayout layoutAlertEmailVerification;
    Button buttonAlertReviewWords;
    Button buttonAlertReviewGrammar;
    Button buttonAlertEmailVerification;
    TextView textViewAlertReviewWords;
    TextView textViewAlertReviewGrammar;
    TextView textViewAlertEmailVerification;
    ImageView imageViewAlertReviewWordsClose;
    ImageView imageViewAlertReviewGrammarClose;
    ImageView imageViewAlertEmailVerificationClose;

    DialogSpecialOffer dialogSpecialOffer;

    /**
     * Static, so its value is shared by every instance of this class. It is overwritten from
     * UserData in each onCreate and passed to FragmentLessons. When true, the premium button and
     * special deal banner are hidden.
     */
    static boolean isFree;

    /**
     * Created and initialized in onCreate and released in onDestroy. onActivityResult and
     * DialogSpecialOffer both rely on it being set.
     */
    BillingProcessor bp;

    @Override
    protected void onDestroy() {
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every result goes to the billing processor first, and super only sees results it did not
        // consume. The sign-in check below runs either way.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {//Google Sign In Code

            // getResult throws ApiException when sign-in did not succeed. That case shows the
            // exception text, while a null account shows only the failure title.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if(account!=null){
                    firebaseAuthWithGoogle(account);
                }
                else {
                    dialogMessage.setTitle("Google sign in failed");
                    dialogMessage.show();
                }

            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                dialogMessage.setTitle("Google sign in failed");
                dialogMessage.setText(e.toString());
                dialogMessage.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(isRefreshNeeded){
            user = UserData.getUserData(this);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("LESSONS");
            if(fragment!=null && fragment.isVisible()){
                FragmentLessons fragmentLessons = (FragmentLessons) fragment;
                fragmentLessons.refresh(user);
            }

            isRefreshNeeded=false;
            initNavigation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAuth = FirebaseAuth.getInstance();

        // Passing this as the handler routes purchase results to onProductPurchased and the other
        // IBillingHandler methods below.
        bp = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        bp.initialize();

        dialogMessage = new DialogMessage(this);

        isRefreshNeeded =false;
        currY= -1;
        user = UserData.getUserData(this);
        specialOffer = UserData.getSpecialOfferStatus(this);
        isFree = UserData.getFreeStatus(this);

        toolbar = findViewById(R.id.MainActivityToolbar);
        toolbarTitle = findViewById(R.id.MainActivityToolbarTitle);
        toolbarTitle.setText("Shepha");

        setSupportActionBar(toolbar);

        // The default title is hidden so that only the custom toolbarTitle view shows text in the
        // bar.
        if(getSupportActionBar()!=null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        gson = new Gson();

        packages = UserData.getPackagesData(this);
        // The first fragment is tagged "MAIN" and, like every openFragment call, goes on the back
        // stack. onBackPressed relies on that tag to finish the activity instead of popping to an
        // empty frame.
        openFragment(FragmentPackages.newInstance(packages,user),"MAIN");


        textViewReviewWordsWordsCount = findViewById(R.id.NavigationDrawerLayoutReviewWordsTextViewWordsCount);
        textViewReviewGrammarCount = findViewById(R.id.NavigationDrawerLayoutReviewGrammarTextViewWordsCount);
        buttonLogout = findViewById(R.id.NavigationDrawerButtonLogout);
        buttonBecomePremium = findViewById(R.id.NavigationDrawerButtonBecomePremium);
        LinearLayout layoutProgress = findViewById(R.id.NavigationDrawerLayoutProgress);
        layoutReviewWords = findViewById(R.id.NavigationDrawerLayoutReviewWords);
        layoutReviewGrammar = findViewById(R.id.NavigationDrawerLayoutReviewGrammar);
        textViewName = findViewById(R.id.NavigationDrawerTextViewName);
        textViewMemberType = findViewById(R.id.NavigationDrawerTextViewMemberType);
        textViewMemberTypeExpires = findViewById(R.id.NavigationDrawerTextViewMemberTypeExpires);
        final ConstraintLayout layoutSpecialDeal = findViewById(R.id.MainActivityLayoutSpecialDeal);
        //ALERTS
        buttonAlertReviewWords = findViewById(R.id.MainActivityLayoutAlertReviewWordsButtonReview);
        textViewAlertReviewWords = findViewById(R.id.MainActivityLayoutAlertReviewWordsTextView);
        imageViewAlertReviewWordsClose = findViewById(R.id.MainActivityLayoutAlertReviewWordsButtonClose);
        layoutAlertReviewWords = findViewById(R.id.MainActivityLayoutAlertReviewWords);

        buttonAlertReviewGrammar = findViewById(R.id.MainActivityLayoutAlertReviewGrammarButtonReview);
        textViewAlertReviewGrammar = findViewById(R.id.MainActivityLayoutAlertReviewGrammarTextView);
        imageViewAlertReviewGrammarClose = findViewById(R.id.MainActivityLayoutAlertReviewGrammarButtonClose);
        layoutAlertReviewGrammar = findViewById(R.id.MainActivityLayoutAlertReviewGrammar);

        buttonAlertEmailVerification = findViewById(R.id.MainActivityLayoutAlertEmailVerfButtonResend);
        textViewAlertEmailVerification = findViewById(R.id.MainActivityLayoutAlertEmailVerfTextView);
        imageViewAlertEmailVerificationClose = findViewById(R.id.MainActivityLayoutAlertEmailVerfImageViewClose);
        layoutAlertEmailVerification = findViewById(R.id.MainActivityLayoutAlertEmailVerf);



        String username = UserData.getUsername();
        // Null and empty usernames both fall back to "Anonymous".
        if(username!=null && !username.equals("")){
            textViewName.setText(UserData.getUsername());
        } else {
            textViewName.setText("Anonymous");
        }

        // Free status hides every path to buying premium. The special deal check further down may
        // also hide the banner.
        if(isFree){
            buttonBecomePremium.setVisibility(View.GONE);
            layoutSpecialDeal.setVisibility(View.GONE);
        }


        initNavigation();
        initAlerts();
        initTypeface();

        // The banner is hidden when the offer flag is false, or when isPro() is true and the type
        // is not "god". Example: offer true, pro user of type "pro" means hidden. Offer true, type
        // "god" means it stays, unless isFree already hid it.
        if(!specialOffer || (user.isPro() && !user.getUserType().equals("god"))){
            layoutSpecialDeal.setVisibility(View.GONE);
        }

        // This button doubles as "Create Account" for anonymous users (see initNavigation), so
        // they get the account dialog instead of being signed out. Other users have local data
        // wiped, are signed out and sent to WelcomeActivity. finish() keeps Back from returning
        // here.
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser.isAnonymous()) {
                    openDialog(LogDialog.CREATE_ACCOUNT_TO_ANONYMOUS_TYPE);
                } else {
                    UserData.deleteAllLocalData(getApplicationContext());
                    FirebaseAuth.getInstance().signOut();
                    Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                    MainActivity.this.finish();
                }
            }
        });

        // Anonymous users must create an account before buying. Otherwise the flag is set so that
        // the membership shown in the drawer is reloaded when the premium screen returns.
        buttonBecomePremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser.isAnonymous()) {
                    Toast.makeText(MainActivity.this, "Please create account before!", Toast.LENGTH_LONG).show();
                    openDialog(LogDialog.CREATE_ACCOUNT_TO_ANONYMOUS_TYPE);
                } else {
                    Intent intent = new Intent(MainActivity.this, BecomePremiumActivity.class);
                    intent.putExtra("specialOffer", specialOffer);
                    startActivity(intent);
                    isRefreshNeeded = true;
                }
            }
        });

        layoutProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,ProgressActivity.class);
                startActivity(intent);
            }
        });

        // Started for a result, but onActivityResult does nothing with CODE_DONE beyond the
        // billing check. The updated counts come from the isRefreshNeeded flag and onResume.
        layoutReviewWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, StageActivity.class);
                intent.putExtra(LessonActivity.INTENT_STAGE_TYPE, UserData.REVIEW_WORDS_CODE);
                startActivityForResult(intent, LessonActivity.CODE_DONE);
                isRefreshNeeded = true;
            }
        });

        layoutReviewGrammar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, StageActivity.class);
                intent.putExtra(LessonActivity.INTENT_STAGE_TYPE, UserData.REVIEW_GRAMMAR_CODE);
                startActivityForResult(intent, LessonActivity.CODE_DONE);
                isRefreshNeeded = true;
            }
        });

        // The dialog shares this activity's billing processor, so its purchase ends in
        // onProductPurchased, which dismisses it.
        layoutSpecialDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser.isAnonymous()) {
                    Toast.makeText(MainActivity.this, "Please create account before!", Toast.LENGTH_LONG).show();
                    openDialog(LogDialog.CREATE_ACCOUNT_TO_ANONYMOUS_TYPE);
                } else {
                    dialogSpecialOffer = new DialogSpecialOffer(MainActivity.this, bp);
                    dialogSpecialOffer.show();
                }
            }
        });

        // Both controls are disabled first so taps during the 1000 ms fade do nothing. The layout
        // becomes GONE only when the animation ends; without that, the banner would reappear at
        // full alpha, because an AlphaAnimation does not keep its end state by default.
        imageViewAlertReviewWordsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonAlertReviewWords.setEnabled(false);
                imageViewAlertReviewWordsClose.setEnabled(false);

                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1000);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layoutAlertReviewWords.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                layoutAlertReviewWords.startAnimation(animation);
            }
        });

        // Same fade-and-hide sequence as the words banner, applied to the grammar banner.
        imageViewAlertReviewGrammarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonAlertReviewGrammar.setEnabled(false);
                imageViewAlertReviewGrammarClose.setEnabled(false);

                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1000);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layoutAlertReviewGrammar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                layoutAlertReviewGrammar.startAnimation(animation);
            }
        });

        // Same fade-and-hide sequence, applied to the email verification banner.
        imageViewAlertEmailVerificationClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonAlertEmailVerification.setEnabled(false);
                imageViewAlertEmailVerificationClose.setEnabled(false);

                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1000);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layoutAlertEmailVerification.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                layoutAlertEmailVerification.startAnimation(animation);
            }
        });

        // Reuses the drawer entry's click handler, so the same intent and refresh flag apply. The
        // banner is hidden at once, with no fade.
        buttonAlertReviewWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutReviewWords.performClick();
                buttonAlertReviewWords.setEnabled(false);
                imageViewAlertReviewWordsClose.setEnabled(false);
                layoutAlertReviewWords.setVisibility(View.GONE);
            }
        });

        buttonAlertReviewGrammar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutReviewGrammar.performClick();
                buttonAlertReviewGrammar.setEnabled(false);
                imageViewAlertReviewGrammarClose.setEnabled(false);
                layoutAlertReviewGrammar.setVisibility(View.GONE);
            }
        });

        // Fades the verification banner the same way as its close button does, and also opens the
        // email verification dialog.
        buttonAlertEmailVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonAlertEmailVerification.setEnabled(false);
                imageViewAlertEmailVerificationClose.setEnabled(false);

                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1000);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layoutAlertEmailVerification.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                layoutAlertEmailVerification.startAnimation(animation);

                DialogEmailVerification dialogEmailVerification = new DialogEmailVerification(MainActivity.this);
                dialogEmailVerification.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("MAIN");
            if(fragment!=null && fragment.isVisible()){
                finish();
            } else {
                super.onBackPressed();
                toolbarTitle.setText("Shepha");
                Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("MAIN");
                if(fragment2!=null && fragment2.isVisible()){
                    FragmentPackages fragmentPackages = (FragmentPackages) fragment2;
                    fragmentPackages.refresh(user);
                }
            }

        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Recomputes drawer state from the user. Word review needs at least 4 words: 3 gives a
     * disabled entry at 0.3 alpha with the count hidden, and 4 enables it and shows "(4)". Grammar
     * review needs at least one item.
     */
    private void initNavigation(){

        if (FirebaseAuth.getInstance().getCurrentUser().isAnonymous()) {
            //create account
            buttonLogout.setText("Create Account");
        } else {
            //logout
            buttonLogout.setText("Log out");
        }

        int wordsToReview = user.getWordsToReview().size();
        if(wordsToReview<4){
            layoutReviewWords.setEnabled(false);
            layoutReviewWords.setAlpha(0.3f);
            textViewReviewWordsWordsCount.setVisibility(View.INVISIBLE);
        } else {
            layoutReviewWords.setEnabled(true);
            layoutReviewWords.setAlpha(1f);
            textViewReviewWordsWordsCount.setText("("+wordsToReview+")");
            textViewReviewWordsWordsCount.setVisibility(View.VISIBLE);
        }
        int grammarToReview = user.getGrammarToReview().size();
        if(grammarToReview==0){
            layoutReviewGrammar.setEnabled(false);
            layoutReviewGrammar.setAlpha(0.3f);
            textViewReviewGrammarCount.setVisibility(View.INVISIBLE);
        } else {
            layoutReviewGrammar.setEnabled(true);
            layoutReviewGrammar.setAlpha(1f);
            textViewReviewGrammarCount.setText("("+grammarToReview+")");
            textViewReviewGrammarCount.setVisibility(View.VISIBLE);
        }
        // Null, empty or "basic" shows Basic with the expiry hidden. "pro" hides the premium
        // button and shows the expiry date as dd/MM/yy, or NEVER when the subscribe type is
        // "unlimited". "god" has its own text. Any other type leaves the previous texts in place.
        String type = user.getUserType();
        if(type==null || type.equals("") || type.equals("basic")){
            textViewMemberType.setText("Basic Member");
            textViewMemberTypeExpires.setVisibility(View.GONE);
        } else if(type.equals("pro")){
            buttonBecomePremium.setVisibility(View.GONE);
            textViewMemberType.setText("PRO Member");

            if(!user.getSubscribeType().equals("unlimited")){
                Format formatter = new SimpleDateFormat("dd/MM/yy");
                textViewMemberTypeExpires.setText("Expires - "+formatter.format(user.getProExpiresDate()));
            } else {
                textViewMemberTypeExpires.setText("Expires - NEVER");
            }

        } else if(type.equals("god")){
            textViewMemberType.setText("GOD");
            textViewMemberTypeExpires.setText("You're AWESOME!");
        }
    }

    /**
     * Uses the same thresholds as initNavigation, so a banner appears only when the matching
     * drawer entry is enabled. Buttons are re-enabled here because the close and review handlers
     * disable them.
     */
    private void initAlerts(){

        int wordsToReview = user.getWordsToReview().size();
        if(wordsToReview<4){
            layoutAlertReviewWords.setVisibility(View.GONE);
        } else {
            layoutAlertReviewWords.setVisibility(View.VISIBLE);
            imageViewAlertReviewWordsClose.setEnabled(true);
            buttonAlertReviewWords.setEnabled(true);
            textViewAlertReviewWords.setText("You have "+wordsToReview+" words to review!");
        }
        int grammarToReview = user.getGrammarToReview().size();
        if(grammarToReview==0){
            layoutAlertReviewGrammar.setVisibility(View.GONE);
        } else {
            layoutAlertReviewGrammar.setVisibility(View.VISIBLE);
            buttonAlertReviewGrammar.setEnabled(true);
            imageViewAlertReviewGrammarClose.setEnabled(true);
            textViewAlertReviewGrammar.setText("You have "+grammarToReview+" sentences to review!");
        }

        // The email banner is hidden for verified or anonymous users, and shown otherwise,
        // including when no user is signed in.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser!=null && (currentUser.isEmailVerified()||currentUser.isAnonymous())){
            layoutAlertEmailVerification.setVisibility(View.GONE);
        } else {
            layoutAlertEmailVerification.setVisibility(View.VISIBLE);
            buttonAlertEmailVerification.setEnabled(true);
            imageViewAlertEmailVerificationClose.setEnabled(true);
        }


    }

    /**
     * No action is taken when billing finishes initializing.
     */
    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        if (dialogSpecialOffer!=null && dialogSpecialOffer.isShowing())
            dialogSpecialOffer.dismiss();

        User user = UserData.getUserData(MainActivity.this);
        if(productId.equals("fulltime_access")) {
            user.setUserType("pro");
            user.setSubscribeType("unlimited");
            user.setPurchaseId(details.purchaseInfo.purchaseData.orderId);
            user.setLastOrderDate(details.purchaseInfo.purchaseData.purchaseTime);
        }
        UserData.saveUserDataLocal(MainActivity.this, user);
        UserData.updateUserDataDB(user);
        recreate();

    }

    /**
     * Restored purchase history is not processed here.
     */
    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Billing errors are ignored: no message is shown and no state changes.
     */
    @Override
    public void onBillingError(int i, Throwable throwable) {

    }

    @Override
    public void onPackageClick(int position) {
        openFragment(FragmentLessons.newInstance(packages,position,isFree, user),"LESSONS");
        toolbarTitle.setText(packages.get(position).getPackage_name());
    }

    /**
     * Every fragment replaces the frame's content and is pushed on the back stack, so Back returns
     * to the previous one.
     */
    private void openFragment(Fragment fragment, String tag){

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.MainActivityFrameLayout, fragment,tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Loads the font from assets once and applies it to drawer, alert and toolbar text. It must
     * run after the view fields are assigned in onCreate.
     */
    private void initTypeface(){

        final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fonteditor.ttf");

        textViewName.setTypeface(typeface);
        textViewMemberType.setTypeface(typeface);
        textViewMemberTypeExpires.setTypeface(typeface);
        ((TextView) findViewById(R.id.NavigationDrawerLayoutProgressTextView)).setTypeface(typeface);
        ((TextView) findViewById(R.id.NavigationDrawerLayoutReviewWordsTextView)).setTypeface(typeface);
        ((TextView) findViewById(R.id.NavigationDrawerLayoutReviewGrammarTextView)).setTypeface(typeface);
        ((TextView) findViewById(R.id.MainActivityLayoutSpecialDealTextView)).setTypeface(typeface);
        textViewAlertReviewWords.setTypeface(typeface);
        buttonAlertReviewWords.setTypeface(typeface);
        textViewAlertReviewGrammar.setTypeface(typeface);
        buttonAlertReviewGrammar.setTypeface(typeface);
        textViewReviewWordsWordsCount.setTypeface(typeface);
        textViewReviewGrammarCount.setTypeface(typeface);
        buttonLogout.setTypeface(typeface);
        buttonBecomePremium.setTypeface(typeface);
        toolbarTitle.setTypeface(typeface);
    }

    /**
     * Returns without doing anything while a log dialog is already showing. Otherwise a new dialog
     * of the requested type replaces the old reference.
     */
    private void openDialog(int type){

        if(logDialog!=null && logDialog.isShowing())
            return;

        logDialog = new LogDialog(this);
        logDialog.setType(type);
        logDialog.show();
    }

    /**
     * First tries to link the Google credential to the current user, which keeps that user's
     * account. If linking fails for any reason, it signs in with the credential instead, which
     * replaces the current user. Only the ID token is used; the access token is null.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        mAuth.getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(MainActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            updateUI(user);
                        } else {
                            mAuth.signInWithCredential(credential)
                                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                            if (task.isSuccessful()) {
                                                FirebaseUser user = mAuth.getCurrentUser();
                                                updateUI(user);
                                            } else {
                                                dialogMessage.setTitle("Sign in failed");
                                                if (task.getException() != null) {
                                                    dialogMessage.setText(task.getException().toString());
                                                }
                                                dialogMessage.show();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * On any non-null user, the app restarts through SplashActivity and this activity finishes. A
     * null user changes nothing.
     */
    private void updateUI(FirebaseUser user) {
        if(user!=null){
            startActivity(new Intent(MainActivity.this, SplashActivity.class));
            MainActivity.this.finish();
        }
    }

    /**
     * Public so other code can request a reload of the user and drawer at the next onResume.
     */
    public void setRefreshNeeded(){
        this.isRefreshNeeded = true;
    }
}
