/*
 * Shows the premium plans and runs purchases through a BillingProcessor from the anjlab in-app
 * billing library. onCreate builds the processor, may open a special-offer dialog that shares it,
 * and wires three plan views so that each click checks for a signed-in user with a verified email,
 * then consumes and purchases the matching product id with the user's Firebase uid in a payload
 * bundle. Results return through onActivityResult to the processor, which calls
 * onProductPurchased; that maps the product id to a plan, writes it onto the stored User, saves it
 * locally and to the database, and closes the screen. onDestroy releases the processor.
 */
package com.elredor.shepha;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.elredor.shepha.objects.User;

/**
 * Passed to the BillingProcessor as its IBillingHandler, so purchase, error and initialization
 * callbacks arrive on this activity.
 */
public class BecomePremiumActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Each id is both sent with a purchase and matched in onProductPurchased. No view in this
     * activity buys ID_SUB_UNLIMITED, yet onProductPurchased still maps it to plan 3.
     */
    public static final String ID_SUB_1MONTH = "sub_1m";
    public static final String ID_SUB_3MONTH = "sub_3m";
    public static final String ID_SUB_6MONTH = "sub_6mo";
    public static final String ID_SUB_UNLIMITED = "fulltime_access";

    /**
     * Built in onCreate and shared with DialogSpecialOffer; it stays null until onCreate reaches
     * the constructor, which is why onDestroy checks it.
     */
    BillingProcessor bp;

    @Override
    protected void onDestroy() {

        // Release only happens when a processor was built, so a destroy before that point skips
        // straight to the superclass.
        if (bp != null) {
            bp.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_premium);

        // The activity serves as both context and handler, and initialize runs right after
        // construction, before any click handler can call purchase.
        bp = new BillingProcessor(this,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                this);

        bp.initialize();

        // The dialog appears only when the launching intent carries specialOffer set to true; the
        // default of false means a plain launch skips it.
        if (getIntent().getBooleanExtra("specialOffer", false))
            new DialogSpecialOffer(BecomePremiumActivity.this, bp).show();

        ImageButton imageButtonClose = findViewById(R.id.BecomePremiumActivityImageButtonClose);
        CardView cardView1month = findViewById(R.id.BecomePremiumActivityCardView1Month);
        CardView cardView3month = findViewById(R.id.BecomePremiumActivityCardView3Month);
        // The six-month option is a ConstraintLayout rather than a CardView; findViewById casts to
        // the variable's type, so the type in the layout must match or this line throws
        // ClassCastException.
        ConstraintLayout cardView6month = findViewById(R.id.BecomePremiumActivityLayout6Month);

        initTypeface();

        cardView1month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returning here starts no purchase; isUserEmailVerified has already shown any
                // message.
                if (!isUserEmailVerified()) return;

                // A true result above means a user is signed in, so the uid in the bundle comes
                // from that account. The previous purchase of this id is consumed first, then the
                // purchase flow starts with a null extra argument and the bundle under accountId.
                bp.consumePurchase(ID_SUB_1MONTH);
                Bundle developerPayload = new Bundle();
                developerPayload.putString("accountId", FirebaseAuth.getInstance().getUid());
                bp.purchase(BecomePremiumActivity.this, ID_SUB_1MONTH, null, developerPayload);
            }
        });

        cardView3month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isUserEmailVerified()) return;

                // Same consume-then-purchase sequence as the one-month card, using ID_SUB_3MONTH.
                bp.consumePurchase(ID_SUB_3MONTH);
                Bundle developerPayload = new Bundle();
                developerPayload.putString("accountId", FirebaseAuth.getInstance().getUid());
                bp.purchase(BecomePremiumActivity.this, ID_SUB_3MONTH, null, developerPayload);
            }
        });

        cardView6month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isUserEmailVerified()) return;

                // Same sequence again, using ID_SUB_6MONTH.
                bp.consumePurchase(ID_SUB_6MONTH);
                Bundle developerPayload = new Bundle();
                developerPayload.putString("accountId", FirebaseAuth.getInstance().getUid());
                bp.purchase(BecomePremiumActivity.this, ID_SUB_6MONTH, null, developerPayload);
            }
        });

        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button reuses the normal back handling instead of calling finish
                // directly.
                onBackPressed();
            }
        });
    }

    // Check user verified or not
    private boolean isUserEmailVerified() {

        // With nobody signed in, the result is false and nothing is shown; only a signed-in user
        // with an unverified email gets the toast and DialogEmailVerification.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user == null) {
            return false;
        }

        if (!user.isEmailVerified()) {

            Toast.makeText(BecomePremiumActivity.this,
                    "Please verify email before purchase",
                    Toast.LENGTH_LONG).show();

            new DialogEmailVerification(BecomePremiumActivity.this).show();
            return false;
        }

        return true;
    }

    private void initTypeface() {

        // One asset font is loaded and applied to the heading and to every text in the three
        // cards; each id looked up below must exist in activity_become_premium, or setTypeface
        // throws NullPointerException.
        Typeface MontserratMedium = Typeface.createFromAsset(getAssets(), "fonts/fonteditor.ttf");

        TextView textView1 = findViewById(R.id.BecomePremiumActivityTextView1);

        TextView cardView1TextViewMonth = findViewById(R.id.BecomePremiumActivityCardView1TextViewMonth);
        TextView cardView1TextViewPrice = findViewById(R.id.BecomePremiumActivityCardView1TextViewPrice);
        TextView cardView1TextViewPriceSmall = findViewById(R.id.BecomePremiumActivityCardView1TextViewPriceSmall);
        TextView cardView1TextViewPerMonth = findViewById(R.id.BecomePremiumActivityCardView1TextViewPerMonth);

        TextView cardView2TextViewMonth = findViewById(R.id.BecomePremiumActivityCardView2TextViewMonth);
        TextView cardView2TextViewPrice = findViewById(R.id.BecomePremiumActivityCardView2TextViewPrice);
        TextView cardView2TextViewPriceSmall = findViewById(R.id.BecomePremiumActivityCardView2TextViewPriceSmall);
        TextView cardView2TextViewPerMonth = findViewById(R.id.BecomePremiumActivityCardView2TextViewPerMonth);
        TextView cardView2TextViewDiscount = findViewById(R.id.BecomePremiumActivityCardView2TextViewDiscount);
        TextView cardView2TextViewBestOffer = findViewById(R.id.BecomePremiumActivityCardView2TextViewBestOffer);

        TextView cardView3TextViewMonth = findViewById(R.id.BecomePremiumActivityCardView3TextViewMonth);
        TextView cardView3TextViewPrice = findViewById(R.id.BecomePremiumActivityCardView3TextViewPrice);
        TextView cardView3TextViewPriceSmall = findViewById(R.id.BecomePremiumActivityCardView3TextViewPriceSmall);
        TextView cardView3TextViewPerMonth = findViewById(R.id.BecomePremiumActivityCardView3TextViewPerMonth);
        TextView cardView3TextViewDiscount = findViewById(R.id.BecomePremiumActivityCardView3TextViewDiscount);

        textView1.setTypeface(MontserratMedium);

        cardView1TextViewMonth.setTypeface(MontserratMedium);
        cardView1TextViewPrice.setTypeface(MontserratMedium);
        cardView1TextViewPriceSmall.setTypeface(MontserratMedium);
        cardView1TextViewPerMonth.setTypeface(MontserratMedium);

        cardView2TextViewMonth.setTypeface(MontserratMedium);
        cardView2TextViewPrice.setTypeface(MontserratMedium);
        cardView2TextViewPriceSmall.setTypeface(MontserratMedium);
        cardView2TextViewPerMonth.setTypeface(MontserratMedium);
        cardView2TextViewDiscount.setTypeface(MontserratMedium);
        cardView2TextViewBestOffer.setTypeface(MontserratMedium);

        cardView3TextViewMonth.setTypeface(MontserratMedium);
        cardView3TextViewPrice.setTypeface(MontserratMedium);
        cardView3TextViewPriceSmall.setTypeface(MontserratMedium);
        cardView3TextViewPerMonth.setTypeface(MontserratMedium);
        cardView3TextViewDiscount.setTypeface(MontserratMedium);

        // Each discount view is looked up again and its current text is wrapped in a bold span
        // covering its full length; going through toString drops any spans the text already had,
        // so the result is plain text made bold.
        TextView cardView2TextDiscount = findViewById(R.id.BecomePremiumActivityCardView2TextViewDiscount);
        SpannableString spannableString = new SpannableString(cardView2TextDiscount.getText().toString());
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cardView2TextDiscount.setText(spannableString);

        TextView cardView3TextDiscount = findViewById(R.id.BecomePremiumActivityCardView3TextViewDiscount);
        SpannableString spannableString3 = new SpannableString(cardView3TextDiscount.getText().toString());
        spannableString3.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cardView3TextDiscount.setText(spannableString3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to the billing flow, so only
        // other results reach the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails details) {

        // The User is read from local storage through UserData, changed in place, then written
        // back below.
        User user = UserData.getUserData(this);

        // The first switch turns the product id into a plan index, for example "sub_3m" gives 1,
        // which the second switch turns into subscribe type "3mo". An id not listed leaves -1, so
        // no fields change, but the user is still saved and the screen still finishes.
        int subscribePlan = -1;
        switch (productId) {
            case ID_SUB_1MONTH: {
                subscribePlan = 0;
                break;
            }
            case ID_SUB_3MONTH: {
                subscribePlan = 1;
                break;
            }
            case ID_SUB_6MONTH: {
                subscribePlan = 2;
                break;
            }
            case ID_SUB_UNLIMITED: {
                subscribePlan = 3;
                break;
            }
        }

        switch (subscribePlan) {
            // Every plan sets user type "pro" and copies the order id and purchase time from the
            // transaction; only the subscribe type differs between cases.
            case 0: {
                user.setUserType("pro");
                user.setSubscribeType("1mo");
                user.setPurchaseId(details.purchaseInfo.purchaseData.orderId);
                user.setLastOrderDate(details.purchaseInfo.purchaseData.purchaseTime);
                break;
            }
            case 1: {
                user.setUserType("pro");
                user.setSubscribeType("3mo");
                user.setPurchaseId(details.purchaseInfo.purchaseData.orderId);
                user.setLastOrderDate(details.purchaseInfo.purchaseData.purchaseTime);
                break;
            }
            case 2: {
                user.setUserType("pro");
                user.setSubscribeType("6mo");
                user.setPurchaseId(details.purchaseInfo.purchaseData.orderId);
                user.setLastOrderDate(details.purchaseInfo.purchaseData.purchaseTime);
                break;
            }
            case 3: {
                user.setUserType("pro");
                user.setSubscribeType("unlimited");
                user.setPurchaseId(details.purchaseInfo.purchaseData.orderId);
                user.setLastOrderDate(details.purchaseInfo.purchaseData.purchaseTime);
                break;
            }
        }

        // The local save happens before the database update, and finish runs after both calls
        // return.
        UserData.saveUserDataLocal(BecomePremiumActivity.this, user);
        UserData.updateUserDataDB(user);

        finish();
    }

    /**
     * Restored purchase history is ignored, so restoring does not change the stored User here.
     */
    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Billing errors are ignored, so a failed purchase leaves this screen open with no message.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    /**
     * Nothing waits for initialization; click handlers call the processor whenever the user taps.
     */
    @Override
    public void onBillingInitialized() {

    }
}
