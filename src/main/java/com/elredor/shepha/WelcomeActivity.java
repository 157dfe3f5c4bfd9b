/*
 * Handles sign-in at app start: if Firebase already has a current user when the activity starts,
 * it opens SplashActivity and closes itself. The two buttons open a LogDialog in log-in or
 * create-account mode. A Google sign-in result arriving with RC_SIGN_IN becomes a Firebase
 * credential built from the account's ID token, and a successful Firebase sign-in goes through the
 * same updateUI hand-off, while failures are shown in a DialogMessage. mAuth is set in onCreate,
 * before onStart reads it.
 */
package com.elredor.shepha;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult to pick out the Google sign-in result.
     */
    static final int RC_SIGN_IN = 905;
    private FirebaseAuth mAuth;

    private Button buttonLogIn, buttonCreateAccount;

    private DialogMessage dialogMessage;

    private LogDialog logDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on each start; the failure paths below reuse it.
        dialogMessage = new DialogMessage(WelcomeActivity.this);
        // Runs on each start, so a user who is already signed in skips this screen.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when Google sign-in failed, and that exception's text
            // is shown in the dialog.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    firebaseAuthWithGoogle(account);
                }
                else {
                    dialogMessage.setTitle("Google sign in failed");
                    dialogMessage.show();
                }
            } catch (ApiException e) {
                dialogMessage.setTitle("Google sign in failed");
                dialogMessage.setText(e.toString());
                dialogMessage.show();
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // Only the ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = mAuth.getCurrentUser();
                    // On success the signed-in user goes to updateUI, which moves on to
                    // SplashActivity.
                    updateUI(user);
                }
                else {
                    dialogMessage.setTitle("Sign in failed");
                    // The exception text is added only when one is present.
                    if (task.getException() != null)
                        dialogMessage.setText(task.getException().toString());
                    dialogMessage.show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mAuth = FirebaseAuth.getInstance();

        buttonLogIn = findViewById(R.id.WelcomeActivityButtonLogIn);
        buttonCreateAccount = findViewById(R.id.WelcomeActivityButtonCreateAccount);
        initTypeface();

        buttonLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog(LogDialog.LOG_IN_TYPE);
            }
        });
        buttonCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog(LogDialog.CREATE_ACCOUNT_TYPE);
            }
        });
    }

    private void openDialog(int type) {
        // Blocks a second dialog while one is still showing; a dismissed dialog is replaced by a
        // new one.
        if (logDialog != null && logDialog.isShowing()) return;

        logDialog = new LogDialog(WelcomeActivity.this);
        logDialog.setType(type);
        logDialog.show();
    }

    private void updateUI(FirebaseUser user) {
        // A null user leaves the welcome screen in place.
        if (user != null) {
            Intent intent = new Intent(WelcomeActivity.this, SplashActivity.class);
            startActivity(intent);
            // Finishing removes this activity, so going back from the splash screen does not
            // return here.
            finish();
        }
    }

    private void initTypeface() {
        // Loads the font from the app assets and applies it to both buttons and the text view
        // between them.
        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/fonteditor.ttf");
        buttonCreateAccount.setTypeface(typeface);
        buttonLogIn.setTypeface(typeface);
        TextView textView = findViewById(R.id.WelcomeActivityTextViewOr);
        textView.setTypeface(typeface);
    }
}
