/*
 * Starts loading the lessons, packages and user data through UserData, then waits for the activity
 * title to become TITLE_DONE written twice. When it does, MainActivity opens and this activity
 * finishes. The title works as the completion signal, checked in onTitleChanged on every change.
 */
package com.elredor.shepha;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class SplashActivity extends AppCompatActivity {

    public static final String TITLE_DONE = "done";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        FirebaseAuth.getInstance().getCurrentUser();

        UserData.getLessonsDataFromDB(this);
        UserData.getPackagesDataFromDB(this);
        UserData.getUserDataFromDB(this);
    }


    @Override
    protected void onTitleChanged(CharSequence title,int color) {
        super.onTitleChanged(title, color);
        // Only the exact doubled string passes; a title of a single TITLE_DONE keeps the splash
        // screen open.
        if(title.equals(TITLE_DONE +TITLE_DONE)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
