// Stand-in for the Firebase Auth phone credential (not served by any registry here): a
// verification id and the SMS code the user typed, checked by FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class PhoneAuthCredential {

    final String verification_id;
    final String sms_code;

    PhoneAuthCredential(String verification_id, String sms_code) {
        this.verification_id = verification_id;
        this.sms_code = sms_code;
    }
}
