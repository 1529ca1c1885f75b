package com.torrotra.mohammedalaazaki.my_massanger.Login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.torrotra.mohammedalaazaki.my_massanger.Main.MainActivity;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Asks the user to open the verification link sent to the address saved in "my_share". Continue
 * signs in again with that email and the password in extra pass (it is not stored) and goes on
 * to MainActivity once the address is verified; Back returns to login. Extra from_where is "reg"
 * after registration, "login" after a sign-in with an unverified address.
 */
public class not_Verification extends AppCompatActivity {
    private Button btn_continue;
    private FirebaseAuth firebaseAuth;
    private String email, pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_verification);
        firebaseAuth = FirebaseAuth.getInstance();
        SharedPreferences sharedPreferences = getSharedPreferences("my_share", MODE_PRIVATE);
        email = sharedPreferences.getString("email", "");
        pass = getIntent().getStringExtra("pass");

        TextView txt_message = findViewById(R.id.txt_message);
        if ("reg".equals(getIntent().getStringExtra("from_where"))) {
            txt_message.setText(getResources().getString(R.string.verification_sent_to, email));
        } else {
            txt_message.setText(getResources().getString(R.string.address_not_verified, email));
        }

        btn_continue = findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_verification();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go_to_login();
            }
        });
    }

    //sign in again: the fresh user tells whether the link was opened
    private void check_verification() {
        if (email.isEmpty() || pass == null || pass.isEmpty()) {
            go_to_login();
            return;
        }
        btn_continue.setEnabled(false);
        firebaseAuth.signInWithEmailAndPassword(email, pass).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                btn_continue.setEnabled(true);
                if (!task.isSuccessful()) {
                    Toast.makeText(not_Verification.this, getResources().getString(R.string.email_or_password_incorrect), Toast.LENGTH_SHORT).show();
                } else if (firebaseAuth.getCurrentUser().isEmailVerified()) {
                    Intent intent = new Intent(not_Verification.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    firebaseAuth.signOut();
                    Toast.makeText(not_Verification.this, getResources().getString(R.string.email_not_verified_yet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void go_to_login() {
        Intent intent = new Intent(this, login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    //now back in android
    @Override
    public void onBackPressed() {
        go_to_login();
    }
}
