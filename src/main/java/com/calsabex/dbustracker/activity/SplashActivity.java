/*
 * Shows the logo while any cached Firebase user's ID token is refreshed. A successful refresh
 * stores the token as "Bearer <token>" under "api key", which MainActivity sends with each
 * BusService call, and MainActivity opens. A failed refresh, or no cached user once the one-second
 * delay ends, opens SignInActivity instead.
 */
package com.calsabex.dbustracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.calsabex.dbustracker.R;
import com.calsabex.dbustracker.helper.SharedPreferenceUtil;

public class SplashActivity extends AppCompatActivity {
    /**
     * This delay only routes users who are not signed in; signed-in users leave when the token
     * task completes.
     */
    private static int SPLASH_TIME_OUT = 1000;
    private boolean loggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Glide.with(this).load(R.drawable.logo).into((ImageView) findViewById(R.id.app_icon));
        // true only means a user is cached, not that the token refresh will succeed.
        loggedIn = refreshToken();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!loggedIn) {
                    startActivity(new Intent(SplashActivity.this, SignInActivity.class));
                    finish();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    private boolean refreshToken() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            // Passing true forces a new token from the server even if the cached one is still
            // valid.
            firebaseUser.getIdToken(true).addOnCompleteListener(refreshTokenCompleteListener);
        }
        return firebaseUser != null;
    }

    private OnCompleteListener<GetTokenResult> refreshTokenCompleteListener = new OnCompleteListener<GetTokenResult>() {
        @Override
        public void onComplete(Task<GetTokenResult> task) {
            if (task.isSuccessful()) {
                String idToken = task.getResult().getToken();
                SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(SplashActivity.this);
                sharedPreferenceUtil.setStringPreference("api key", "Bearer "+idToken);
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            } else {
                // Without a fresh token the API refuses the cached user, so the user signs in again.
                Log.e("FirebaseUser", task.getException().getMessage());
                startActivity(new Intent(SplashActivity.this, SignInActivity.class));
                finish();
            }
        }
    };
}
