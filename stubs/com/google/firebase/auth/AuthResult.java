// Stand-in for the Firebase Auth sign-in result (not served by any registry here): the result
// type of the sign-in tasks; the signed-in user is read from FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public final class AuthResult {

    AuthResult() {
    }
}
