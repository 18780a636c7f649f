package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for a Firebase Authentication user: each forced refresh makes a new random ID token.
 */
public class FirebaseUser {
    private String token = UUID.randomUUID().toString();

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh)
            token = UUID.randomUUID().toString();
        return Tasks.forResult(new GetTokenResult(token));
    }
}
