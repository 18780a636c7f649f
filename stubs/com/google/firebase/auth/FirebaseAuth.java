/*
 * Sign-in completes at once against the account in stubs/api.json, unlike Firebase, which checks
 * credentials on its servers and completes the task later.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Stand-in for Firebase Authentication (a sign-in service): the account named in stubs/api.json
 * signs in, any other is refused. The signed-in user lives in memory until signOut.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        JsonObject account;
        try (Reader reader = new FileReader("stubs/api.json")) {
            account = new Gson().fromJson(reader, JsonObject.class).getAsJsonObject("account");
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        if (!account.get("email").getAsString().equalsIgnoreCase(email) || !account.get("password").getAsString().equals(password))
            return Tasks.forException(new Exception("The email or the password is wrong."));
        currentUser = new FirebaseUser();
        return Tasks.forResult(new AuthResult() {
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
