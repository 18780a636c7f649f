package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's sign-in result; the app reads nothing from it.
 */
public interface AuthResult {
}
