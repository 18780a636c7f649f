/*
 * Checks sign-in on Robolectric: each test builds an activity, runs the main looper so delays and
 * task listeners fire, then checks the next started activity, field errors, toasts and the
 * FirebaseAuth singleton's user. The splash sends no user to sign-in, a user whose token refresh
 * works to the main screen, and one whose refresh fails back to sign-in.
 */
package com.calsabex.dbustracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.calsabex.dbustracker.activity.MainActivity;
import com.calsabex.dbustracker.activity.SignInActivity;
import com.calsabex.dbustracker.activity.SplashActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class SignInTest extends AppTestBase {

    @Test
    public void splashOpensSignInAfterOneSecond() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Nothing starts before the clock moves; advancing it by 1000 ms runs the delayed start,
        // so the splash waits at most one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(SignInActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Idling after the click lets the form checks and any sign-in task listener run before the
     * caller asserts.
     */
    private SignInActivity submit(String email, String password) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.signIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void emptyFieldIsRefusedOnTheForm() throws Exception {
        SignInActivity activity = submit("driver@school.test", "");
        // The empty password gets the Required error, and no sign-in happens.
        assertEquals("Required", ((EditText) activity.findViewById(R.id.password)).getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void wrongPasswordIsRefusedWithAMessage() throws Exception {
        // A password that does not match the account fails the task, and the task's message is
        // shown as a toast.
        SignInActivity activity = submit("driver@school.test", "wrong");
        assertEquals("The email or the password is wrong.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void rightPasswordSignsInAndGoesOnThroughSplash() {
        SignInActivity activity = submit("driver@school.test", "route7bus");
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // A successful sign-in hands over to the splash, not straight to the main screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningDriverGetsTokenAndOpensMain() {
        // Signing in before the splash starts makes this a returning driver; the task needs no
        // waiting, because the user is set at once.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("driver@school.test", "route7bus");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The key is Bearer plus the ID token; 36 characters fit a UUID's 32 hex digits and 4
        // hyphens.
        assertTrue(prefs.getStringPreference("api key", "").matches("Bearer [0-9a-f-]{36}"));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedTokenRefreshSendsCachedDriverToSignIn() throws Exception {
        // Swaps in, by reflection, a current user whose getIdToken always fails, as for a cached
        // sign-in while offline.
        Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), new FirebaseUser() {
            @Override
            public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
                return Tasks.forException(new Exception("offline"));
            }
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(SignInActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
