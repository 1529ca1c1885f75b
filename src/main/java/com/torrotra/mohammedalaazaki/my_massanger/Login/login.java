/*
 * Decides at launch whether sign-in can be skipped, and otherwise runs the email and password
 * sign-in. onCreate checks the cached Firebase user with can_go_on and hands off to go_to_main
 * before any layout is inflated. Otherwise it wires the login button to sign_in and the two links.
 * sign_in checks the fields and disables the button during the asynchronous Firebase call. It then
 * saves the email in "my_share" and routes by the verification flag: a verified user goes to
 * MainActivity, an unverified one is signed out and sent to not_Verification with the password
 * only in the intent.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.torrotra.mohammedalaazaki.my_massanger.Main.MainActivity;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.torrotra.mohammedalaazaki.my_massanger.Registration.reg_phone;
import com.torrotra.mohammedalaazaki.my_massanger.Registration.registration;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Launcher screen. A user already signed in (by phone, or by a verified email) goes straight on to
 * MainActivity; anyone else signs in here with email and password, or follows the links to
 * registration and reg_phone. An unverified email goes to not_Verification.
 */
public class login extends AppCompatActivity {
    private EditText txt_email, txt_password;
    private Button btn_login;
    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAuth = FirebaseAuth.getInstance();
        // The return skips setContentView and the view lookups entirely; go_to_main finishes this
        // activity, so the form is never shown to a user who may go on.
        if (can_go_on(firebaseAuth.getCurrentUser())) {
            go_to_main();
            return;
        }
        setContentView(R.layout.activity_login);
        txt_email = findViewById(R.id.txt_email);
        txt_password = findViewById(R.id.txt_password);
        btn_login = findViewById(R.id.btn_login);
        TextView txt_create_account = findViewById(R.id.txt_create_account);
        TextView txt_sing_in_phone = findViewById(R.id.txt_sing_in_phone);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sign_in();
            }
        });
        txt_create_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(login.this, registration.class));
            }
        });
        txt_sing_in_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(login.this, reg_phone.class));
            }
        });
    }

    /**
     * A phone account has no email to verify; an email account may go on once it is verified.
     */
    private static boolean can_go_on(FirebaseUser user) {
        if (user == null) {
            return false;
        }
        // A user with a null email (a phone sign-in) passes whatever the verification flag says;
        // an email user who has not verified gets false, so the login form is shown.
        return user.getEmail() == null || user.isEmailVerified();
    }

    private void sign_in() {
        final String email = txt_email.getText().toString().trim().toLowerCase();
        final String password = txt_password.getText().toString();
        // The fields are checked in order, so only the first empty one gets a toast and no request
        // is sent.
        if (email.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.please_enter_you_email), Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.please_enter_your_password), Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so repeated taps cannot start parallel sign-ins; the callback re-enables it
        // first, on success and on failure alike.
        btn_login.setEnabled(false);
        firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                btn_login.setEnabled(true);
                if (!task.isSuccessful()) {
                    Toast.makeText(login.this, getResources().getString(R.string.email_or_password_incorrect), Toast.LENGTH_SHORT).show();
                    return;
                }
                // not_Verification signs in again with these, as after registration; the password
                // goes to it in the intent only, never into the preferences
                SharedPreferences.Editor editor = getSharedPreferences("my_share", MODE_PRIVATE).edit();
                editor.putString("email", email);
                editor.remove("pass");
                editor.commit();
                // After a successful task this is the user just signed in, so the flag reflects
                // the account behind the typed email.
                if (firebaseAuth.getCurrentUser().isEmailVerified()) {
                    go_to_main();
                } else {
                    // Signing out before leaving means can_go_on finds no user on the next launch
                    // and shows the form again; not_Verification signs in again on its own.
                    firebaseAuth.signOut();
                    Intent intent = new Intent(login.this, not_Verification.class);
                    intent.putExtra("from_where", "login");
                    intent.putExtra("pass", password);
                    startActivity(intent);
                }
            }
        });
    }

    private void go_to_main() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from MainActivity
        // leaves the app instead of returning to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
