// Stand-in for the Firebase base exception (Firebase is not served by any registry here):
// the exception the Auth stand-in fails its tasks with and hands to onVerificationFailed.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
