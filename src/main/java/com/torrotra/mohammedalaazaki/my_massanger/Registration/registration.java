/*
 * Walks email sign-up through three stages in from_where, reusing txt_reg1 for each. Stage 0 takes
 * the name, stage 1 the email, and stage 2 the password, with txt_reg2 shown for the confirmation.
 * Each press of Next swaps the hint, icon and input type, and onBackPressed undoes one stage. When
 * the passwords match, login() creates the Firebase Auth account, saves the email to preferences,
 * writes the profile to Users/uid and sends a verification email. It then signs out and opens
 * not_Verification with the password attached. The phone link opens reg_phone instead.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Registration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.torrotra.mohammedalaazaki.my_massanger.Login.login;
import com.torrotra.mohammedalaazaki.my_massanger.Login.not_Verification;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

public class registration extends AppCompatActivity  {
    private EditText txt_reg1, txt_reg2;
    private Button btn_next;
    /**
     * Stage counter: 0 is name, 1 is email, 2 is password. next_click raises it and onBackPressed
     * lowers it.
     */
    private int from_where = 0;
    private FirebaseAuth firebaseAuth;
    private String name, email, password, conf_pass;
    private LinearLayout sing_in_phone;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private DatabaseReference databaseReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before setContentView, so this runs ahead of super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The same 500 ms explode is used for entering and returning.
            Explode explode = new Explode();
            explode.setDuration(500);
            getWindow().setEnterTransition(explode);
            getWindow().setReturnTransition(explode);
        }
        sing_in_phone = findViewById(R.id.sing_in_phone);
        txt_reg1 = findViewById(R.id.txt_reg1);
        txt_reg2 = findViewById(R.id.txt_reg2);
        btn_next = findViewById(R.id.btn_next);
        firebaseAuth = FirebaseAuth.getInstance();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next_click();
            }
        });
        sing_in_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go_to_phone();
            }
        });
    }

    //button next
    private void next_click() {
        if (from_where == 0) {
            //name
            if (!txt_reg1.getText().toString().isEmpty()) {
                // Capitalises the first letter and lowercases the rest, so "sARA" becomes "Sara";
                // the field is then switched to email entry.
                name = txt_reg1.getText().toString().substring(0, 1).toUpperCase() + txt_reg1.getText().toString().substring(1).toLowerCase();
                txt_reg1.setText("");
                txt_reg1.setHint(getResources().getString(R.string.enter_email));
                txt_reg1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mail, 0, 0, 0);
                txt_reg1.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                from_where++;
            } else {
                Toast.makeText(this, getResources().getString(R.string.please_enter_your_name), Toast.LENGTH_SHORT).show();
            }
        } else if (from_where == 1) {
            //email
            if (!txt_reg1.getText().toString().isEmpty()) {
                email = txt_reg1.getText().toString().toLowerCase();
                txt_reg1.setText("");
                txt_reg1.setHint(getResources().getString(R.string.enter_password));
                txt_reg1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_key, 0, 0, 0);
                txt_reg2.setVisibility(View.VISIBLE);
                // Both fields switch to password input, which masks the typed characters; txt_reg2
                // becomes visible for the confirmation.
                txt_reg1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                txt_reg2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                from_where++;
            } else {
                Toast.makeText(this, getResources().getString(R.string.please_enter_you_email), Toast.LENGTH_SHORT).show();
            }

        } else if (from_where == 2) {
            //passwords
            if (!txt_reg1.getText().toString().isEmpty() && !txt_reg2.getText().toString().isEmpty()) {
                password = txt_reg1.getText().toString();
                conf_pass = txt_reg2.getText().toString();
                // An exact, case-sensitive comparison; only a match starts account creation.
                if (password.equals(conf_pass)) {
                    login();
                }else {
                    Toast.makeText(registration.this, getResources().getString(R.string.the_password_and_comfirmpassword_not_match), Toast.LENGTH_SHORT).show();
                }
            } else if (txt_reg1.getText().toString().isEmpty() || txt_reg2.getText().toString().isEmpty()) {
                Toast.makeText(registration.this, getResources().getString(R.string.please_fill_the_password_field_and_password_cofirm_field), Toast.LENGTH_SHORT).show();

            }
        }
    }

    private void go_to_login() {
        Intent i = new Intent(this, login.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Clears the back stack, so back on the login screen does not return to registration.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }

    //now back in android
    @Override
    public void onBackPressed() {
        // Each stage rolls back to the previous field's hint, icon and input type; from stage 0,
        // back leaves for login.
        if (from_where == 0) {
            go_to_login();
        } else if (from_where == 1) {
            email = txt_reg1.getText().toString().toLowerCase();
            txt_reg1.setText("");
            txt_reg1.setHint(getResources().getString(R.string.enter_full_name));
            txt_reg1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_name, 0, 0, 0);
            txt_reg1.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_CLASS_TEXT);
            from_where--;
        } else if (from_where == 2) {
            // From the password stage, both fields are cleared and the confirmation field is
            // hidden before the screen returns to email entry.
            txt_reg1.setText("");
            txt_reg2.setText("");
            txt_reg2.setVisibility(View.GONE);
            txt_reg1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mail, 0, 0, 0);
            txt_reg1.setHint(getResources().getString(R.string.enter_email));
            txt_reg1.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
            from_where--;
        }
    }

    private void login() {

        // Firebase Auth validates the email and password and rejects them if they are invalid; any
        // failure is shown as a long toast.
        firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Saves the email and removes any stored "pass" entry in "my_share"; commit
                    // writes synchronously.
                    sharedPreferences=getSharedPreferences("my_share",MODE_PRIVATE);
                    editor=sharedPreferences.edit();
                    editor.putString("email",email);
                    editor.remove("pass");
                    editor.commit();

                    // Account creation has just signed this user in, so getCurrentUser refers to
                    // the new account.
                    String userid=firebaseAuth.getCurrentUser().getUid();
                    String device_token= FirebaseInstanceId.getInstance().getToken();
                    // Unlike the phone flow, this profile records the email and an "online" flag
                    // in place of a phone number.
                    HashMap<String,String> use=new HashMap<>();
                    use.put("uname",name);
                    use.put("first_login","0");
                    use.put("image","");
                    use.put("device_token",device_token);
                    use.put("auto_message","false");
                    use.put("auto_message_mm","");
                    use.put("email",email);
                    use.put("online","true");
                    // The steps run strictly in order: the profile is written, then the
                    // verification email is sent, then the user is signed out. A failure at any
                    // step stops the chain with a toast.
                    databaseReference.child("Users").child(userid).setValue(use).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()){
                                firebaseAuth.getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()){
                                            // The account is signed out before the next screen
                                            // opens, so it does not stay signed in.
                                            firebaseAuth.signOut();
                                            go_to_not_Verification();
                                        }else {
                                            Toast.makeText(registration.this, ""+task.getException().toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }else {
                                Toast.makeText(registration.this, ""+task.getException().toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    Toast.makeText(registration.this, task.getException().toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    private void go_to_phone() {
        Intent i=new Intent(registration.this,reg_phone.class);
        // Clears the task, so back from the phone screen does not return to this form.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
    private void go_to_not_Verification() {
        Intent intent = new Intent(registration.this, not_Verification.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tells not_Verification that it was opened from registration and passes the password as
        // an extra.
        intent.putExtra("from_where","reg");
        intent.putExtra("pass",password);
        startActivity(intent);
    }
}
