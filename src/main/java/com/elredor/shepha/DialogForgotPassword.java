/*
 * Lets the user request a Firebase password-reset email for a typed address, with at most one
 * successful send per 60 seconds. The button handler reads the last send time from UserData and
 * either reports the remaining wait or calls sendPasswordResetEmail. It records the time only when
 * Firebase reports success. One Toast instance is reused for every message.
 */
package com.elredor.shepha;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

class DialogForgotPassword extends Dialog {

    private TextView textView;
    private Button button;
    private EditText editText;
    /**
     * A single toast is reused so a new message replaces the one on screen instead of queueing
     * behind it.
     */
    private Toast toast;

    DialogForgotPassword(@NonNull final Context context) {
        super(context);


        Window window = this.getWindow();
        if(window!=null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_forgot_password);

        textView = findViewById(R.id.DialogForgotPasswordTextView);
        button = findViewById(R.id.DialogForgotPasswordButton);
        editText = findViewById(R.id.DialogForgotPasswordEditText);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fonteditor.ttf");
        textView.setTypeface(typeface);
        button.setTypeface(typeface);
        editText.setTypeface(typeface);

        toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing: no toast and no request.
                if(editText.getText() != null && !editText.getText().toString().equals("")) {
                    long lastTimeSent = UserData.getLastTimeSentForgotPasswordEmail(context);
                    // Elapsed milliseconds since the last recorded successful send.
                    long timeSince = System.currentTimeMillis() - lastTimeSent;
                    long cooldown = 60;
                    // The cooldown is kept in seconds for the message and in milliseconds for the
                    // comparison.
                    long cooldownMs = cooldown * 1000;
                    // Still within the resend cooldown: tell the user how long to wait
                    if(timeSince < cooldownMs) {
                        if(toast.getView().isShown()) {
                            toast.cancel();
                        }
                        // Seconds left, with elapsed time truncated to whole seconds: 25,500 ms
                        // elapsed gives 25, so 60 - 25 = 35 seconds.
                        int timeLeft = (int) (cooldown - (timeSince/1000));
                        toast.setText("Resend email in " + timeLeft + " seconds.");
                        toast.show();
                        return;
                    }

                    // The address is sent as typed; if Firebase rejects it, its localized error
                    // message is shown in the else branch below.
                    FirebaseAuth.getInstance().sendPasswordResetEmail(
                            editText.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                if (toast.getView().isShown()) {
                                    toast.cancel();
                                }
                                toast.setText("Email sent.");
                                toast.show();
                                // The cooldown timestamp is saved only here, so a failed request
                                // can be retried at once.
                                UserData.setLastTimeSentForgotPasswordEmail(context);
                                dismiss();
                            } else {
                                if (toast.getView().isShown()) {
                                    toast.cancel();
                                }
                                toast.setText(task.getException().getLocalizedMessage());
                                toast.show();
                            }
                        }
                    });
                }
            }
        });

    }
}
