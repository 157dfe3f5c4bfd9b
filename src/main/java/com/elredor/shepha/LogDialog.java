/*
 * Shows a full-screen sign-in dialog with three modes held in currType: signing in, creating an
 * account, and turning the current anonymous account into an email one. The constructor finds the
 * views, applies the font and wires the buttons. setType rewrites the labels and clears the fields
 * for a mode. The log button checks the email and password, then calls the Firebase request for
 * the current mode. Each request shows a small progress dialog first, and every completion
 * callback ends in updateUI, which hides it and, for a signed-in user, opens SplashActivity and
 * finishes the host; Google sign-in is handed to the host activity, so the context must be an
 * Activity.
 */
package com.elredor.shepha;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

class LogDialog extends Dialog {
    private TextView textViewForgotPass,textViewLabel,textViewBottom,textViewInvalidEmail,textViewBadPassword;
    private Button buttonLog,buttonBottom,buttonGoogle,buttonLogAnony;
    private TextView buttonForgotPass;
    private EditText editTextUsername,editTextPassword;
    private LinearLayout layoutForgotPass;
    /**
     * Also used as the host activity: updateUI and the Google button cast it to Activity.
     */
    private Context context;
    /**
     * Separate untitled dialog holding only a ProgressBar, shown by startLoading while a Firebase
     * request runs and hidden by stopLoading.
     */
    private Dialog dialogLoading;
    private FirebaseAuth mAuth;

    /**
     * Mode values for setType and currType; the third mode links an email and password to the user
     * who is already signed in.
     */
    static final int LOG_IN_TYPE=1,CREATE_ACCOUNT_TYPE=2,CREATE_ACCOUNT_TO_ANONYMOUS_TYPE=3;
    /**
     * Starts in sign-in mode, so the texts from the layout are used until setType is called.
     */
    private int currType=LOG_IN_TYPE;

    LogDialog(@NonNull final Context context) {
        // The full_screen_dialog style and the MATCH_PARENT layout set below make the dialog cover
        // the whole window.
        super(context, R.style.full_screen_dialog);

        /**transparent, centered window that resizes when the keyboard is shown*/
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        /**hide the title of the dialog*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_log);
        getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

        this.context=context;

        // The loading dialog is built once here and reused for each request.
        dialogLoading = new Dialog(context);
        Window loadingWindow = dialogLoading.getWindow();
        if (loadingWindow != null) {
            loadingWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingWindow.setGravity(Gravity.CENTER);
        }
        dialogLoading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLoading.setContentView(new ProgressBar(context));
        mAuth = FirebaseAuth.getInstance();


        ImageButton buttonBack = findViewById(R.id.LogDialogButtonBack);


        textViewLabel = findViewById(R.id.LogDialogTextViewLabel);
        textViewBottom = findViewById(R.id.LogDialogBottomTextView);
        buttonBottom = findViewById(R.id.LogDialogBottomButton);
        buttonGoogle = findViewById(R.id.LogDialogButtonGoogle);
        buttonLog = findViewById(R.id.LogDialogButtonLog);
        buttonLogAnony = findViewById(R.id.LogDialogButtonLoginAnony);

        editTextPassword = findViewById(R.id.LogDialogEditTextPassword);
        editTextUsername = findViewById(R.id.LogDialogEditTextUsername);

        textViewInvalidEmail = findViewById(R.id.LogDialogTextViewInvalidEmail);
        textViewBadPassword = findViewById(R.id.LogDialogTextViewBadPassword);

        layoutForgotPass = findViewById(R.id.LogDialogLayoutForgotPass);
        textViewForgotPass = findViewById(R.id.LogDialogLayoutForgotPassTextView);
        buttonForgotPass = findViewById(R.id.LogDialogLayoutForgotPassButton);


        // Must run after the findViewById calls above, because it sets the font on those fields.
        initTypeface();

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed and shown again around setType, which clears both fields
                // and both error labels before swapping the texts.
                dismiss();
                switch (currType){
                    case LOG_IN_TYPE:
                        setType(CREATE_ACCOUNT_TYPE);
                        break;

                    case CREATE_ACCOUNT_TYPE:
                        setType(LOG_IN_TYPE);
                        break;

                    // In the linking mode setType hides the bottom button, and a click here leaves
                    // the mode unchanged.
                    case CREATE_ACCOUNT_TO_ANONYMOUS_TYPE:

                        break;
                }
                show();

            }
        });

        buttonLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable passwordET =  editTextPassword.getText();
                Editable usernameET = editTextUsername.getText();

                boolean passwordOk = true;
                boolean usernameOk = true;

                switch (currType){
                    case LOG_IN_TYPE:

                        // Each check ends in one of three states. A valid value hides the error
                        // label, and an invalid non-empty value shows it. An empty value blocks
                        // the request but leaves the label as it was, so an untouched field shows
                        // no error; for example, an empty email with a valid password keeps
                        // passwordOk true but sends nothing.
                        if(!Util.isValidEmail(usernameET.toString())){
                            usernameOk = false;
                            if(!usernameET.toString().equals(""))
                                textViewInvalidEmail.setVisibility(View.VISIBLE);
                        }else{
                            textViewInvalidEmail.setVisibility(View.GONE);
                        }

                        if(!Util.isValidPassword(passwordET.toString())){
                            passwordOk = false;
                            if(!passwordET.toString().equals(""))
                                textViewBadPassword.setVisibility(View.VISIBLE);
                        }else{
                            textViewBadPassword.setVisibility(View.GONE);
                        }

                        // The request starts only when both checks pass; the loading dialog
                        // appears first and is hidden again in updateUI.
                        if(usernameOk&&passwordOk){
                            startLoading();
                            signInWithEmailAndPassword(usernameET.toString(),passwordET.toString());
                        }

                        break;

                    case CREATE_ACCOUNT_TYPE:

                        // Same checks as in sign-in mode; only the Firebase call below differs.
                        if(!Util.isValidEmail(usernameET.toString())){
                            usernameOk = false;
                            if(!usernameET.toString().equals(""))
                                textViewInvalidEmail.setVisibility(View.VISIBLE);
                        }else{
                            textViewInvalidEmail.setVisibility(View.GONE);
                        }

                        if(!Util.isValidPassword(passwordET.toString())){
                            passwordOk = false;
                            if(!passwordET.toString().equals(""))
                                textViewBadPassword.setVisibility(View.VISIBLE);
                        }else{
                            textViewBadPassword.setVisibility(View.GONE);
                        }

                        if(usernameOk&&passwordOk){
                            startLoading();
                            createAccountWithEmailAndPassword(usernameET.toString(),passwordET.toString());
                        }

                        break;
                    case CREATE_ACCOUNT_TO_ANONYMOUS_TYPE:

                        // Same checks again, followed by linking instead of creating a new
                        // account.
                        if(!Util.isValidEmail(usernameET.toString())){
                            usernameOk = false;
                            if(!usernameET.toString().equals(""))
                                textViewInvalidEmail.setVisibility(View.VISIBLE);
                        }else{
                            textViewInvalidEmail.setVisibility(View.GONE);
                        }

                        if(!Util.isValidPassword(passwordET.toString())){
                            passwordOk = false;
                            if(!passwordET.toString().equals(""))
                                textViewBadPassword.setVisibility(View.VISIBLE);
                        }else{
                            textViewBadPassword.setVisibility(View.GONE);
                        }

                        if(usernameOk&&passwordOk){
                            startLoading();
                            // Needs a signed-in Firebase user, because the method links the
                            // credential to mAuth.getCurrentUser().
                            createAccountWithEmailAndPasswordForAnonymousUser(usernameET.toString(),passwordET.toString());
                        }

                        break;
                }
            }
        });


        buttonGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Configure Google Sign In
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getContext().getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();

                // A new client is built on every click from options that ask for an ID token for
                // the app's web client ID and for the email address.
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
                // Signing out of the client first clears its remembered Google account before the
                // sign-in intent is built.
                mGoogleSignInClient.signOut();

                // The result goes to the host activity's onActivityResult with request code
                // WelcomeActivity.RC_SIGN_IN, not to this dialog, so the dialog is dismissed right
                // after starting it.
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                ((Activity)context).startActivityForResult(signInIntent, WelcomeActivity.RC_SIGN_IN);
                dismiss();
            }
        });

        buttonForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a separate dialog on top; this one stays open underneath.
                new DialogForgotPassword(context).show();
            }
        });

        buttonLogAnony.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No input is checked here; the anonymous request starts directly.
                startLoading();
                signInAnonymously();
            }
        });
    }

    /**
     * Besides setting the mode, it hides both error labels and empties both fields, so typed text
     * never carries across a mode switch.
     */
    void setType(int type){
        currType = type;
        textViewBadPassword.setVisibility(View.GONE);
        textViewInvalidEmail.setVisibility(View.GONE);
        editTextUsername.setText("");
        editTextPassword.setText("");


        switch (type){
            case LOG_IN_TYPE:
                textViewLabel.setText(context.getString(R.string.sign_in));
                textViewBottom.setText(context.getText(R.string.do_not_have_account));
                buttonBottom.setText(context.getText(R.string.create_now));
                buttonGoogle.setText(context.getText(R.string.login_with_google));
                buttonLog.setText(context.getText(R.string.log_in));
                layoutForgotPass.setVisibility(View.VISIBLE);
                break;

            case CREATE_ACCOUNT_TYPE:
                textViewLabel.setText(context.getString(R.string.register));
                textViewBottom.setText(context.getText(R.string.already_have_account));
                buttonBottom.setText(context.getText(R.string.log_in));
                buttonGoogle.setText(context.getText(R.string.sign_up_with_google));
                buttonLog.setText(context.getText(R.string.sign_up));
                // The forgot-password row is made INVISIBLE rather than GONE in the register
                // modes, so it keeps its space in the layout.
                layoutForgotPass.setVisibility(View.INVISIBLE);
                break;

            // This mode also hides the bottom text, the bottom button and the anonymous button;
            // the other two branches set no visibility for these views.
            case CREATE_ACCOUNT_TO_ANONYMOUS_TYPE:
                textViewLabel.setText(context.getString(R.string.register));
                textViewBottom.setText(context.getText(R.string.already_have_account));
                buttonBottom.setText(context.getText(R.string.log_in));
                buttonBottom.setVisibility(View.GONE);
                textViewBottom.setVisibility(View.GONE);
                buttonLogAnony.setVisibility(View.GONE);
                buttonGoogle.setText(context.getText(R.string.sign_up_with_google));
                buttonLog.setText(context.getText(R.string.sign_up));
                layoutForgotPass.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Creates a new email account; on success Firebase signs the new user in, so getCurrentUser is
     * passed on to updateUI.
     */
    private void createAccountWithEmailAndPassword(String email, String password) {
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);

                        } else {
                            // If sign in fails, display a message to the user.
                            Toast.makeText(context, "Authentication failed.",Toast.LENGTH_SHORT).show();
                            // updateUI(null) only hides the loading dialog, leaving this dialog
                            // open with its fields for another try.
                            updateUI(null);
                        }

                    }
                });
    }

    /**
     * Links the email credential to the signed-in account instead of creating a new one, and
     * passes the linked user from the task result to updateUI.
     */
    private void createAccountWithEmailAndPasswordForAnonymousUser(String email, String password){
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        mAuth.getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            FirebaseUser user = task.getResult().getUser();
                            updateUI(user);
                        } else {
                            Toast.makeText(context, "Authentication failed.",Toast.LENGTH_SHORT).show();
                            updateUI(null);
                        }
                    }
                });
    }

    private void signInWithEmailAndPassword(String email,String password) {
        mAuth.signInWithEmailAndPassword(email,password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            if (user != null) {
                                // A verification email is requested on every successful email
                                // sign-in; the app moves on without waiting for it.
                                user.sendEmailVerification();
                            }
                            updateUI(user);
                        } else {
                            // If sign in fails, display a message to the user.
                            Toast.makeText(context, "Authentication failed.",Toast.LENGTH_SHORT).show();
                            updateUI(null);
                        }
                    }
                });
    }

    /**
     * Signs in without credentials, with the same success and failure handling as the other
     * requests.
     */
    private void signInAnonymously(){
        mAuth.signInAnonymously()
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            Toast.makeText(context, "Authentication failed.",Toast.LENGTH_SHORT).show();
                            updateUI(null);
                        }
                    }
                });
    }

    /**
     * Common end of every request. The loading dialog is always hidden first, and a null user
     * stops there; otherwise this dialog closes, SplashActivity starts and the host activity
     * finishes.
     */
    private void updateUI(FirebaseUser user) {
        stopLoading();
        if(user== null)return;
        dismiss();
        Intent intent = new Intent(context,SplashActivity.class);
        context.startActivity(intent);
        ((Activity)context).finish();
    }

    /**
     * The isShowing check makes a second call while the dialog is up do nothing.
     */
    private void startLoading(){
        if(dialogLoading!=null&&!dialogLoading.isShowing())
            dialogLoading.show();
    }

    /**
     * Likewise, calling this when the dialog is already hidden does nothing.
     */
    private void stopLoading(){
        if(dialogLoading!=null&&dialogLoading.isShowing())
            dialogLoading.dismiss();
    }

    /**
     * Loads the font from the app assets on each call and applies it to the dialog's labels,
     * fields and buttons, including the "or" label looked up only here.
     */
    private void initTypeface(){
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fonteditor.ttf");

        textViewLabel.setTypeface(typeface);
        textViewBottom.setTypeface(typeface);
        buttonBottom.setTypeface(typeface);
        buttonGoogle.setTypeface(typeface);
        buttonLog.setTypeface(typeface);

        editTextPassword.setTypeface(typeface);
        editTextUsername.setTypeface(typeface);

        textViewInvalidEmail.setTypeface(typeface);
        textViewBadPassword.setTypeface(typeface);

        textViewForgotPass.setTypeface(typeface);
        buttonForgotPass.setTypeface(typeface);

        buttonLogAnony.setTypeface(typeface);

        TextView textViewOr = findViewById(R.id.LogDialogTextViewOr);
        textViewOr.setTypeface(typeface);
    }

}
