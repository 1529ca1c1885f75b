// Stand-in for the Firebase Auth client (not served by any registry here): a plain sign-in
// service kept in memory for the current Application. Accounts have a uid, an email and password
// or a phone number, and a verified flag. Email and password are checked; the verification mail
// and the SMS code are written to the log (android.util.Log) instead of being sent. Tasks are real
// play-services tasks, completed on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class FirebaseAuth {

    private static final Map<Object, FirebaseAuth> INSTANCES = new WeakHashMap<>();
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    static final SecureRandom RANDOM = new SecureRandom();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<FirebaseUser> accounts = new ArrayList<>();
    /** Emails with a verification mail sent and not yet followed. */
    private final Set<String> pending_mails = new HashSet<>();
    /** Verification id -> {phone number, code} for SMS codes sent and not yet used. */
    private final Map<String, String[]> pending_codes = new HashMap<>();
    private FirebaseUser current;

    private FirebaseAuth() {
    }

    /** The auth service of the running Application (each Application starts with no accounts). */
    public static FirebaseAuth getInstance() {
        Object app = currentApplication();
        synchronized (INSTANCES) {
            FirebaseAuth auth = INSTANCES.get(app);
            if (auth == null) {
                auth = new FirebaseAuth();
                INSTANCES.put(app, auth);
            }
            return auth;
        }
    }

    static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    public void signOut() {
        current = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    source.setException(new FirebaseException("The email address is badly formatted."));
                } else if (password == null || password.length() < 6) {
                    source.setException(new FirebaseException("The given password is invalid. Password should be at least 6 characters."));
                } else if (find_by_email(email) != null) {
                    source.setException(new FirebaseException("The email address is already in use by another account."));
                } else {
                    FirebaseUser user = new FirebaseUser(new_uid(), email.trim().toLowerCase(), password, null);
                    accounts.add(user);
                    current = user;
                    source.setResult(new AuthResult());
                }
            }
        });
        return source.getTask();
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        main.post(new Runnable() {
            @Override
            public void run() {
                FirebaseUser user = email == null ? null : find_by_email(email);
                if (user == null) {
                    source.setException(new FirebaseException("There is no user record corresponding to this email."));
                } else if (!user.password.equals(password)) {
                    source.setException(new FirebaseException("The password is invalid."));
                } else {
                    current = user;
                    source.setResult(new AuthResult());
                }
            }
        });
        return source.getTask();
    }

    /** Signs in with an SMS code; the phone's account is created on its first sign-in. */
    public Task<AuthResult> signInWithCredential(final PhoneAuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        main.post(new Runnable() {
            @Override
            public void run() {
                String[] pending = pending_codes.get(credential.verification_id);
                if (pending == null) {
                    source.setException(new FirebaseException("The verification id is invalid or already used."));
                } else if (!pending[1].equals(credential.sms_code)) {
                    source.setException(new FirebaseException("The SMS verification code is invalid."));
                } else {
                    pending_codes.remove(credential.verification_id);
                    FirebaseUser user = null;
                    for (FirebaseUser u : accounts) {
                        if (pending[0].equals(u.phone)) {
                            user = u;
                        }
                    }
                    if (user == null) {
                        user = new FirebaseUser(new_uid(), null, null, pending[0]);
                        accounts.add(user);
                    }
                    current = user;
                    source.setResult(new AuthResult());
                }
            }
        });
        return source.getTask();
    }

    /**
     * What following the link in the verification mail does: the address becomes verified.
     * Returns false when no verification mail is pending for that address. The app never calls
     * this (there is no mail client); it stands for the user acting on the mail.
     */
    public boolean confirmEmailVerification(String email) {
        String key = email == null ? "" : email.trim().toLowerCase();
        if (!pending_mails.remove(key)) {
            return false;
        }
        find_by_email(key).verified = true;
        return true;
    }

    Task<Void> send_verification_mail(final FirebaseUser user) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (user.email == null) {
                    source.setException(new FirebaseException("This account has no email address."));
                    return;
                }
                pending_mails.add(user.email);
                Log.i("Mail", "To " + user.email + ": please verify your email address by following the link in this mail.");
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    /** Sends a fresh 6-digit code "by SMS" (to the log) and reports it through the callbacks. */
    void send_code(final String phone_number, final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String number = phone_number == null ? "" : phone_number.replaceAll("[\\s-]", "");
                if (!number.matches("\\+?[0-9]{6,15}")) {
                    callbacks.onVerificationFailed(new FirebaseException("The format of the phone number is incorrect."));
                    return;
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                String verification_id = new_uid();
                pending_codes.put(verification_id, new String[]{number, code});
                Log.i("SMS", "To " + number + ": " + code + " is your verification code.");
                callbacks.onCodeSent(verification_id, new PhoneAuthProvider.ForceResendingToken());
            }
        });
    }

    private FirebaseUser find_by_email(String email) {
        String key = email.trim().toLowerCase();
        for (FirebaseUser u : accounts) {
            if (key.equals(u.email)) {
                return u;
            }
        }
        return null;
    }

    private static String new_uid() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            sb.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        return sb.toString();
    }
}
