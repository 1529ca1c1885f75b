// Stand-in for the Firebase Auth user (not served by any registry here): one account of the
// in-memory sign-in service in FirebaseAuth (uid, email and password or phone, verified flag).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {

    final String uid;
    final String email;
    final String password;
    final String phone;
    boolean verified;

    FirebaseUser(String uid, String email, String password, String phone) {
        this.uid = uid;
        this.email = email;
        this.password = password;
        this.phone = phone;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return verified;
    }

    /** "Mails" a verification link (to the log); FirebaseAuth.confirmEmailVerification follows it. */
    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.getInstance().send_verification_mail(this);
    }
}
