/*
 * Asks the signed-in Firebase user to confirm or change the address that gets a verification
 * email, then sends it. The constructor reads the current user, picks one of two layouts (confirm
 * the known address, or type one in) and wires both buttons. Whether editTextEmail is visible is
 * the state that later decides which send path runs. Changing the address needs re-authentication
 * first: a nested password dialog writes reAuthPass, and a dismiss listener on that dialog
 * reauthenticates before switching to the edit box. A nested, non-cancelable spinner dialog is
 * shown around each Firebase call and hidden when it completes.
 */
package com.elredor.shepha;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class DialogEmailVerification extends Dialog {

    /**
     * Kept for toasts, the font asset and the nested dialogs created from the click listeners.
     */
    private Context context;

    private Button buttonResend, buttonChangeEmail;
    private TextView textViewChangeEmail, textViewDesc;
    private LinearLayout layoutChangeEmail;
    private EditText editTextEmail;

    /**
     * Address shown in the description and used for re-authentication; null when there is no user
     * or getEmail() returned null, and overwritten with the typed text when the edit box is used.
     */
    private String email;
    /**
     * Signed-in user captured once at construction and used by both click handlers for
     * reauthenticate, updateEmail and sendEmailVerification.
     */
    private FirebaseUser user;

    public DialogEmailVerification(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if(window != null) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.dialog_email_verification);
        this.context = context;

        // Must exist before the listeners run, since every click path shows it and the completion
        // paths dismiss it; inside this class the name refers to the nested spinner class below,
        // which shadows the package-level DialogLoading.
        dialogLoading = new DialogLoading(context);

        // With no signed-in user, email stays null and the enter-email layout below is chosen,
        // but the dialog closes as soon as the caller shows it: dismiss() before show() does nothing.
        user = FirebaseAuth.getInstance().getCurrentUser();
        if(user == null) {
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    dismiss();
                }
            });
            Toast.makeText(context, "Something went wrong...", Toast.LENGTH_LONG).show();
        } else {
            email = user.getEmail();
        }
        buttonResend = findViewById(R.id.DialogEmailVerificationButtonResend);
        buttonChangeEmail = findViewById(R.id.DialogEmailVerificationLayoutNotEmailButton);
        textViewChangeEmail = findViewById(R.id.DialogEmailVerificationLayoutNotEmailTextView);
        textViewDesc = findViewById(R.id.DialogEmailVerificationTextViewDesc);
        editTextEmail = findViewById(R.id.DialogEmailVerificationEditTextEmail);
        layoutChangeEmail = findViewById(R.id.DialogEmailVerificationLayoutNotEmail);

        // Runs after the lookups above because it sets the font on those views.
        initTypeface();

        // A null email leaves nothing to confirm, so the user types an address; otherwise the
        // confirm layout with its change-address button is shown. The resend handler later checks
        // which of these views is visible.
        if(email == null) {
            textViewDesc.setText("Send email verification to");
            layoutChangeEmail.setVisibility(View.GONE);
            editTextEmail.setVisibility(View.VISIBLE);
        } else {
            textViewDesc.setText("Send email verification to " + email + "?");
            layoutChangeEmail.setVisibility(View.VISIBLE);
            editTextEmail.setVisibility(View.GONE);
        }

        buttonChangeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps repeated taps from showing the spinner again while it
                // is already up.
                if(dialogLoading != null) {
                    if(!dialogLoading.isShowing()) {
                        dialogLoading.show();
                    }
                }
                // The Firebase call waits in the dismiss listener, so it starts only once the
                // password dialog closes.
                DialogReAuth dialogReAuth = new DialogReAuth(context);
                dialogReAuth.show();
                dialogReAuth.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // reAuthPass stays null until the password dialog's button is pressed;
                        // null or empty input ends the flow and hides the spinner without
                        // contacting Firebase.
                        if(reAuthPass == null || reAuthPass.equals("")) {
                            dialogLoading.dismiss();
                            return;
                        }
                        // Reauthentication pairs the address currently held in email with the
                        // typed password; Firebase requires a recent sign-in before updateEmail,
                        // which the resend path calls next.
                        AuthCredential credential = EmailAuthProvider.getCredential(email, reAuthPass);
                        user.reauthenticate(credential)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // Showing the edit box here is what routes the next resend
                                        // tap through updateEmail.
                                        if(task.isSuccessful()) {
                                            textViewDesc.setText("Change & Send email verification to");
                                            layoutChangeEmail.setVisibility(View.GONE);
                                            editTextEmail.setVisibility(View.VISIBLE);
                                        } else {
                                            if(task.getException() != null) {
                                                Toast.makeText(context, task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(context, "Error login", Toast.LENGTH_LONG).show();
                                            }
                                            dialogLoading.dismiss();
                                        }
                                        dialogLoading.dismiss();
                                    }
                                });
                    }
                });
            }
        });

        buttonResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogLoading != null) {
                    if(!dialogLoading.isShowing()) {
                        dialogLoading.show();
                    }
                }
                // A visible edit box selects the change-address path: update the account email,
                // then send the verification to the new address. Otherwise the verification goes
                // straight to the current address.
                if(editTextEmail.getVisibility() == View.VISIBLE) {
                    email = editTextEmail.getText().toString();
                    // An empty entry stops here with a prompt, and no Firebase call is made.
                    if(email.equals("")) {
                        Toast.makeText(context, "Please enter email!", Toast.LENGTH_SHORT).show();
                        dialogLoading.dismiss();
                        return;
                    }
                    user.updateEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()) {
                                // Sending is chained inside the update callback so the
                                // verification goes to the updated address; a failed update never
                                // sends.
                                user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if(task.isSuccessful()) {
                                            Toast.makeText(context, "Email verification sent to " + email, Toast.LENGTH_LONG).show();
                                            // Closes this verification dialog; the spinner is a
                                            // separate dialog, so the line after the branch hides
                                            // it for both outcomes.
                                            dismiss();
                                        } else {
                                            if(task.getException() != null) {
                                                Toast.makeText(context, task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        dialogLoading.dismiss();
                                    }
                                });
                            } else {
                                if(task.getException() != null) {
                                    Toast.makeText(context, task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                                }
                                dialogLoading.dismiss();
                            }
                        }
                    });
                } else {
                    // On this path email still holds the user's address read in the constructor,
                    // so the toast names that address.
                    user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()) {
                                Toast.makeText(context, "Email verification sent to " + email, Toast.LENGTH_LONG).show();
                                dismiss();
                            } else {
                                if(task.getException() != null) {
                                    Toast.makeText(context, task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                                }
                            }
                            dialogLoading.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the font asset once and applies it to the buttons, the description, the change-email
     * text and the edit box.
     */
    private void initTypeface() {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fonteditor.ttf");
        buttonChangeEmail.setTypeface(typeface);
        buttonResend.setTypeface(typeface);
        textViewDesc.setTypeface(typeface);
        textViewChangeEmail.setTypeface(typeface);
        editTextEmail.setTypeface(typeface);
    }

    /**
     * Password typed into DialogReAuth and read by the change-address dismiss listener; only that
     * dialog's button writes it.
     */
    private String reAuthPass;
    /**
     * Password prompt that reuses the forgot-password layout, relabelled with a password input
     * type, hint and button text; it makes no network call, only stores the text in the outer
     * reAuthPass and closes.
     */
    private class DialogReAuth extends Dialog {

        public DialogReAuth(@NonNull Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            if(window != null) {
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            setContentView(R.layout.dialog_forgot_password);
            final EditText editText = findViewById(R.id.DialogForgotPasswordEditText);
            Button button = findViewById(R.id.DialogForgotPasswordButton);
            TextView textView = findViewById(R.id.DialogForgotPasswordTextView);

            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fonteditor.ttf");
            editText.setTypeface(typeface);
            button.setTypeface(typeface);
            textView.setTypeface(typeface);

            // The password variation masks the typed characters.
            editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setHint("Password");
            textView.setText("Enter your password to Re-Authenticate");
            button.setText("Authenticate");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before dismiss() so the outer dismiss listener reads the new value.
                    reAuthPass = editText.getText().toString();
                    dismiss();
                }
            });
        }
    }

    /**
     * Spinner shown during Firebase calls, typed as the nested class below.
     */
    private DialogLoading dialogLoading;
    /**
     * Minimal progress dialog built in code, distinct from the package-level loading dialog with
     * its animated card.
     */
    private class DialogLoading extends Dialog {

        public DialogLoading(@NonNull Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            if(window != null) {
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            ProgressBar spinner = new ProgressBar(context);
            setContentView(spinner);
            // Not cancelable, so a back press cannot hide it; it closes only when the code paths
            // above dismiss it.
            setCancelable(false);
        }
    }
}
