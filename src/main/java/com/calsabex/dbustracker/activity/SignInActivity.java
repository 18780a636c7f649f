/*
 * Collects an email and a password and rejects the attempt while either field is blank. Otherwise
 * it asks FirebaseAuth to sign in with them. On success the activity starts the next screen and
 * finishes itself. On failure it shows the exception's message in a long toast and stays open.
 */
package com.calsabex.dbustracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calsabex.dbustracker.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs the driver in with email and password. A signed-in driver goes back through
 * SplashActivity, which stores the token and opens MainActivity.
 */
public class SignInActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both fields are looked up once in onCreate and read again on each click.
     */
    private EditText email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        findViewById(R.id.signIn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The single | evaluates both checks, so each blank field gets its required-field error in
        // the same click; with || a blank email would skip the password check and leave its error
        // unset.
        if (isEmpty(email) | isEmpty(password))
            return;
        // The email is trimmed, but the password is sent exactly as typed, so leading or trailing
        // spaces stay part of it.
        FirebaseAuth.getInstance()
                .signInWithEmailAndPassword(email.getText().toString().trim(), password.getText().toString())
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            startActivity(new Intent(SignInActivity.this, SplashActivity.class));
                            // finish removes sign-in from the back stack, so Back from the next
                            // screen does not reopen it.
                            finish();
                        } else {
                            Toast.makeText(SignInActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private boolean isEmpty(EditText field) {
        // Whitespace-only input counts as empty, because the text is trimmed before the check.
        boolean empty = TextUtils.isEmpty(field.getText().toString().trim());
        // A null error clears an earlier required-field mark once the user fills the field.
        field.setError(empty ? getString(R.string.field_required) : null);
        return empty;
    }
}
