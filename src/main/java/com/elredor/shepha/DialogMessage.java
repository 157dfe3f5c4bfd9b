/*
 * Simple message popup with a title, a body and one button that closes it; callers fill the two
 * texts through the setters before showing it.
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

public class DialogMessage extends Dialog {
    private TextView title, text;

    public DialogMessage(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if(window != null) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.dialog_message);

        title = findViewById(R.id.DialogMessageTextTitle);
        text = findViewById(R.id.DialogMessageTextDesc);
        Button button = findViewById(R.id.DialogMessageButton);

        Typeface bold = Typeface.createFromAsset(context.getAssets(), "fonts/fonteditor.ttf");
        title.setTypeface(bold);
        text.setTypeface(bold);
        button.setTypeface(bold);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Overloads rather than overrides Dialog.setTitle(CharSequence): a String argument picks this
     * version and writes to the layout's title view, while a CharSequence argument would go to the
     * window title, which FEATURE_NO_TITLE hides.
     */
    public void setTitle(String text) {
        title.setText(text);
    }
    public void setText(String text) {
        this.text.setText(text);
    }
}
