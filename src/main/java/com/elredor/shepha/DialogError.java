/*
 * Error popup with a message, a primary button that just closes it and an optional exit button
 * that closes it and sets a flag. Callers set the text, may call showExitButton, and after
 * dismissal read isClose to learn which button was used.
 */
package com.elredor.shepha;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class DialogError extends Dialog {
    private TextView textView;

    private Button button, buttonExit;
    /**
     * True only after the exit button was pressed; stays false for the primary button or any other
     * dismissal.
     */
    private boolean close;

    public DialogError(@NonNull Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if(window != null) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        setContentView(R.layout.dialog_error);

        textView = findViewById(R.id.DialogErrorTextView);
        button = findViewById(R.id.DialogErrorButton);
        buttonExit = findViewById(R.id.DialogErrorButtonExit);

        close = false;

        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/fonteditor.ttf");
        textView.setTypeface(typeface);
        button.setTypeface(typeface);
        buttonExit.setTypeface(typeface);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close = true;
                dismiss();
            }
        });
    }

    public void setText(String text) {
        textView.setText(text);
    }
    /**
     * Makes the exit button visible and renames the primary button to Continue, so the two choices
     * read as continue or exit.
     */
    public void showExitButton() {
        buttonExit.setVisibility(View.VISIBLE);
        button.setText("Continue");
    }
    public boolean isClose() {
        return close;
    }
}
