/*
 * Offer popup that starts a purchase of the product fulltime_access through a BillingProcessor
 * passed in by the caller. Tapping the deal needs a signed-in Firebase user with a verified email.
 * An unverified user gets DialogEmailVerification instead of a purchase. The close icon only
 * dismisses.
 */
package com.elredor.shepha;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class DialogSpecialOffer extends Dialog {

    private Context context;
    /**
     * Used for both the consume call and the purchase call on the same product id.
     */
    private BillingProcessor billingProcessor;

    public DialogSpecialOffer(@NonNull Context context, BillingProcessor billingProcessor) {
        super(context);
        this.context = context;
        this.billingProcessor = billingProcessor;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if(window != null) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        setContentView(R.layout.dialog_special_offer);

        ConstraintLayout layoutDeal = findViewById(R.id.BecomePremiumDialogLayoutDeal);
        layoutDeal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FirebaseAuth auth = FirebaseAuth.getInstance();
                FirebaseUser firebaseUser = auth.getCurrentUser();
                // With no signed-in user the tap is ignored and no message is shown.
                if(firebaseUser == null) return;
                if(!firebaseUser.isEmailVerified()) {
                    Toast.makeText(context, "Please verify email before purchase", Toast.LENGTH_LONG).show();
                    new DialogEmailVerification(context).show();
                    return;
                }

                // Consuming first clears any earlier ownership of the product, so the purchase
                // below can be made again.
                DialogSpecialOffer.this.billingProcessor.consumePurchase("fulltime_access");

                Bundle extraParams = new Bundle();
                // Passes the Firebase uid as accountId in the extra parameters, linking the
                // purchase to this account.
                extraParams.putString("accountId", FirebaseAuth.getInstance().getUid());
                // The context must be an Activity, since the purchase flow is launched from one;
                // any other context makes this cast throw ClassCastException.
                DialogSpecialOffer.this.billingProcessor.purchase((Activity) context, "fulltime_access", null, extraParams);
            }
        });

        View buttonClose = findViewById(R.id.BecomePremiumDialogImageButtonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        initTypeface();
    }

    /**
     * Applies the font to the offer's text views; it runs after setContentView so the lookups find
     * them.
     */
    private void initTypeface() {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fonteditor.ttf");
        ((TextView) findViewById(R.id.BecomePremiumDialogTextViewBestOffer)).setTypeface(font);
        ((TextView) findViewById(R.id.BecomePremiumDialogCardView)).setTypeface(font);
        ((TextView) findViewById(R.id.BecomePremiumDialogPriceDealTextViewPrice)).setTypeface(font);
        ((TextView) findViewById(R.id.BecomePremiumDialogPriceDealTextViewPriceSmall)).setTypeface(font);
        ((TextView) findViewById(R.id.BecomePremiumDialogPriceDealTextViewPerMonth)).setTypeface(font);
        ((TextView) findViewById(R.id.BecomePremiumDialogPriceBeforeTextViewPrice)).setTypeface(font);
        ((TextView) findViewById(R.id.BecomePremiumDialogPriceBeforeTextViewPriceSmall)).setTypeface(font);
        ((TextView) findViewById(R.id.BecomePremiumDialogPriceBeforeTextViewPerMonth)).setTypeface(font);
        ((TextView) findViewById(R.id.BecomePremiumDialogTextView1)).setTypeface(font);
    }
}
