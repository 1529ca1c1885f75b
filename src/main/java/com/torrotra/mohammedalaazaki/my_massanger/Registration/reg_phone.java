/*
 * Runs phone-number sign-up in two stages tracked by from_where. Stage 0 reads a phone number from
 * txt_reg1 and asks Firebase PhoneAuthProvider to send a code. Stage 1 reuses the same field for
 * the user's full name. The code is typed on the on-screen digit keys, which fill c1 to c6 in
 * order through the index counter. When the sixth digit lands, the digits and mVerificationId
 * become a credential for signInWithPhoneAuthCredential, which is also called directly when
 * Firebase verifies on its own. After sign-in, an existing Users record for the uid opens
 * MainActivity; otherwise the name panel is shown, and the next press saves the profile under
 * Users/uid.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Registration;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torrotra.mohammedalaazaki.my_massanger.Login.login;
import com.torrotra.mohammedalaazaki.my_massanger.Main.MainActivity;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class reg_phone extends AppCompatActivity implements View.OnClickListener{
    /**
     * Single input reused across stages: it holds the phone number in stage 0 and the full name in
     * stage 1, and its hint is switched to match.
     */
    private EditText txt_reg1;
    private Button btn_next;
    /**
     * Built in onCreate and handed to verifyPhoneNumber in get_phone_number, so it exists before
     * the Next button can be pressed.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Filled by onCodeSent and read by get_verviy_phone_number when the typed code is turned into
     * a credential.
     */
    private String mVerificationId;
    /**
     * lin_vir_phone holds the code keypad and lin_phone holds the text-field panel; every toggle
     * in this class shows one and hides the other.
     */
    private LinearLayout lin_vir_phone;
    private LinearLayout lin_phone;
    private TextView b_0, b_1, b_2, b_3, b_4, b_5, b_6, b_7, b_8, b_9;
    /**
     * b_d empties all six code slots at once; b_b removes one digit.
     */
    private ImageView b_d, b_b,btn_back;
    /**
     * Six slots for the verification code, filled left to right by clicks.
     */
    private TextView c1, c2, c3, c4, c5, c6;
    private FirebaseAuth firebaseAuth;
    private  DatabaseReference databaseReference;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private String name;
    private String phone_number;
    /**
     * Stage counter: 0 means the phone number is being entered, 1 means a code was requested and
     * the field now takes the name. get_phone_number raises it, and a failed verification or a
     * confirmed back press lowers it.
     */
    int from_where=0;
    /**
     * Number of filled code slots, from 0 to 6; the next digit goes into slot index+1.
     */
    private int index=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this runs ahead of
        // super.onCreate and the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_phone);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  {
            // The same 500 ms slide is used both when entering and when returning from this
            // screen.
            Slide slide = new Slide();
            slide.setDuration(500);
            getWindow().setEnterTransition(slide);
            getWindow().setReturnTransition(slide);

        }
        firebaseAuth = FirebaseAuth.getInstance();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // Binds the views first, since btn_back and btn_next are null until ids() has run.
        ids();
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(reg_phone.this);
                // The neutral button only closes the dialog; the positive button below leaves for
                // the login screen.
                builder.setNeutralButton("\u0644\u0627", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton("\u0646\u0639\u0645", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        go_to_login();
                        dialogInterface.dismiss();
                    }
                });
                builder.setTitle(getResources().getString(R.string.back));
                builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_back_to_homepage));
                builder.create().show();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_btn_next();
            }
        });
       // Firebase reports the outcome of verifyPhoneNumber through these three callbacks on the
       // activity.
       mCallbacks= new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
           @Override
           public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
               // When Firebase verifies the number itself, it supplies a ready credential, so
               // manual code entry is skipped and sign-in starts at once.
               signInWithPhoneAuthCredential(phoneAuthCredential);
               Log.e("sdsddsds","onVerificationCompleted");
           }

           @Override
           public void onVerificationFailed(FirebaseException e) {
               // A rejected number rolls the stage back to 0 and restores the phone panel, so the
               // next press of Next reads a number again.
               from_where--;
               Toast.makeText(reg_phone.this, getResources().getString(R.string.the_phone_number_not_correct), Toast.LENGTH_SHORT).show();
               txt_reg1.setText("");
               txt_reg1.setHint(getResources().getString(R.string.enter_yout_phone_number));
               lin_phone.setVisibility(View.VISIBLE);
               lin_vir_phone.setVisibility(View.GONE);
           }

           @Override
           public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
               // Kept so that the digits typed later can be paired with this id in
               // PhoneAuthProvider.getCredential.
               mVerificationId=verificationId;
           }
       };
    }

    //now back to login
    private void go_to_login() {
        Intent i=new Intent(this,login.class);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back on the login
        // screen does not return here.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // If the scene transition cannot be built or started, the exception is caught and the
            // same intent is started without animation.
            try {

                startActivity(i, ActivityOptions.makeSceneTransitionAnimation(reg_phone.this).toBundle());
            } catch (Exception e) {
                startActivity(i);
            }


        }else {
            startActivity(i);
        }

    }

    //now back in android
    @Override
    public void onBackPressed() {
        // Stage 0 goes straight to login. Stage 1 first asks for confirmation, because going back
        // throws away the requested code.
        if (from_where==0){
            go_to_login();
        }else if (from_where==1){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.back));
            builder.setMessage(getResources().getString(R.string.if_you_back));
            builder.setPositiveButton(getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // On confirmation, the field goes back to phone entry and from_where drops to
                    // 0.
                    txt_reg1.setText("");
                    txt_reg1.setHint(getResources().getString(R.string.enter_yout_phone_number));
                    lin_phone.setVisibility(View.VISIBLE);
                    lin_vir_phone.setVisibility(View.GONE);
                    from_where--;
                }
            });
            // A null listener means Cancel only closes the dialog and changes nothing.
            builder.setNeutralButton(getResources().getString(R.string.cancel),null);
            builder.create().show();
        }
    }
    //button next
    private void click_btn_next() {
        // In stage 0 this requests a code; in stage 1 it saves the profile under the entered name.
        if (from_where==0) {
            get_phone_number();
        }else if (from_where==1){
            if (txt_reg1.getText().toString().isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.please_enter_your_name), Toast.LENGTH_SHORT).show();
                return;
            }
            // Capitalises the first character and lowercases the rest, so "aLI" becomes "Ali"; a
            // one-letter name "a" becomes "A", since substring(1) is empty.
            name=txt_reg1.getText().toString().substring(0,1).toUpperCase()+txt_reg1.getText().toString().substring(1).toLowerCase();
            txt_reg1.setText("");
            // The name is also cached in the "my_share" preferences; commit writes it
            // synchronously before the database call.
            sharedPreferences=getSharedPreferences("my_share",MODE_PRIVATE);
            editor=sharedPreferences.edit();
            editor.putString("name",name);
            editor.commit();
            // Assumes the code step has already signed the user in, so getCurrentUser returns the
            // phone-authenticated account.
            String uid=firebaseAuth.getCurrentUser().getUid();
            String device_token= FirebaseInstanceId.getInstance().getToken();
            // New profile with default fields; phone_number is the value read in stage 0.
            HashMap<String,String> use=new HashMap<>();
            use.put("uname",name);
            use.put("first_login","0");
            use.put("image","");
            use.put("device_token",device_token);
            use.put("auto_message","false");
            use.put("auto_message_mm","");
            use.put("phone",phone_number);
            // setValue replaces the whole Users/uid node. Success opens the main screen, and
            // failure shows the exception text.
            databaseReference.child("Users").child(uid).setValue(use).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()){
                        go_to_main();
                    }else {
                        Toast.makeText(reg_phone.this, ""+task.getException().toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    /**
     * Binds every view and routes the twelve keypad views to this activity's onClick.
     */
    private void ids() {
        txt_reg1=findViewById(R.id.txt_reg1);
        btn_next=findViewById(R.id.btn_next);
        lin_vir_phone=findViewById(R.id.lin_vir_phone);
        lin_phone=findViewById(R.id.lin_phone);
        b_0 = (TextView) findViewById(R.id.b_0);
        b_1 = (TextView) findViewById(R.id.b_1);
        b_2 = (TextView) findViewById(R.id.b_2);
        b_3 = (TextView) findViewById(R.id.b_3);
        b_4 = (TextView) findViewById(R.id.b_4);
        b_5 = (TextView) findViewById(R.id.b_5);
        b_6 = (TextView) findViewById(R.id.b_6);
        b_7 = (TextView) findViewById(R.id.b_7);
        b_8 = (TextView) findViewById(R.id.b_8);
        b_9 = (TextView) findViewById(R.id.b_9);
        b_d = (ImageView) findViewById(R.id.b_d);
        b_b = (ImageView) findViewById(R.id.b_b);
        btn_back=findViewById(R.id.btn_back);

        c1 = (TextView) findViewById(R.id.c1);
        c2 = (TextView) findViewById(R.id.c2);
        c3 = (TextView) findViewById(R.id.c3);
        c4 = (TextView) findViewById(R.id.c4);
        c5 = (TextView) findViewById(R.id.c5);
        c6 = (TextView) findViewById(R.id.c6);

        b_0.setOnClickListener(this);
        b_1.setOnClickListener(this);
        b_2.setOnClickListener(this);
        b_3.setOnClickListener(this);
        b_4.setOnClickListener(this);
        b_5.setOnClickListener(this);
        b_6.setOnClickListener(this);
        b_7.setOnClickListener(this);
        b_8.setOnClickListener(this);
        b_9.setOnClickListener(this);
        b_d.setOnClickListener(this);
        b_b.setOnClickListener(this);
    }

    // send data numbers to helf fun
    private void clicks(String b) {
        // Each branch writes the digit into the next empty slot and advances index. For example,
        // after "1" and "2" index is 2, so "3" goes to c3 and index becomes 3. At index 6 no
        // branch matches and the digit is ignored.
        if (index == 0) {
            c1.setText(b);
            index++;

        } else if (index == 1) {
            c2.setText(b);
            index++;

        } else if (index == 2) {
            c3.setText(b);
            index++;

        } else if (index == 3) {
            c4.setText(b);
            index++;

        } else if (index == 4) {
            c5.setText(b);
            index++;

        } else if (index == 5) {
            c6.setText(b);
            index++;
            // With all six slots filled, the text is joined in order, so 1, 2, 3, 4, 5, 6 becomes
            // "123456", and submitted as the code.
            get_verviy_phone_number(c1.getText().toString()+c2.getText().toString()+c3.getText().toString()+c4.getText().toString()+c5.getText().toString()+c6.getText().toString());
        }


    }

    //get textviews and delite data in them
    @Override
    public void onClick(View view) {
        // Digit keys forward their digit to clicks; b_b and b_d edit the slots directly.
        switch (view.getId()) {
            case R.id.b_0:
                clicks("0");
                break;
            case R.id.b_1:
                clicks("1");
                break;
            case R.id.b_2:
                clicks("2");
                break;
            case R.id.b_3:
                clicks("3");
                break;
            case R.id.b_4:
                clicks("4");
                break;
            case R.id.b_5:
                clicks("5");
                break;
            case R.id.b_6:
                clicks("6");
                break;
            case R.id.b_7:
                clicks("7");
                break;
            case R.id.b_8:
                clicks("8");
                break;
            case R.id.b_9:
                clicks("9");
                break;
            case R.id.b_b:
                // For index 1 to 5, this empties slot c[index] and moves index back by one; at 0
                // there is nothing to remove.
                if (index > 0) {
                    if (index == 1) {
                        c1.setText("");
                        index--;
                    }else if (index == 2) {
                        c2.setText("");
                        index--;
                    }else if (index == 3) {
                        c3.setText("");
                        index--;
                    }else if (index == 4) {
                        c4.setText("");
                        index--;
                    }else if (index == 5) {
                        c5.setText("");
                        index--;
                    }

                }
                break;
            case R.id.b_d:
                // Resets the counter along with all six slots, so the next digit goes into c1
                // again.
                index=0;
                c1.setText("");
                c2.setText("");
                c3.setText("");
                c4.setText("");
                c5.setText("");
                c6.setText("");
                break;
        }
    }
    //show an error dialog with the given message
    private void getdioalog(String key_dio) {
        AlertDialog alertDialog = new AlertDialog.Builder(reg_phone.this).create();

        alertDialog.setTitle(getResources().getString(R.string.wrong));

        alertDialog.setMessage(key_dio);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // The dialog cannot be cancelled from outside, so the button, whose empty handler still
        // dismisses it, is the only way out.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    //get the phone numbret
    private void get_phone_number() {
        try {
            phone_number=txt_reg1.getText().toString();
            // Empty input only shows the error dialog; the stage stays at 0.
            if (phone_number.isEmpty()){
                getdioalog(getResources().getString(R.string.please_enter_you_phone_number));
            }else {
                // Requests a code with a 60-second timeout. The stage then advances and the keypad
                // is shown immediately, without waiting for onCodeSent.
                PhoneAuthProvider.getInstance().verifyPhoneNumber(phone_number, 60, TimeUnit.SECONDS, reg_phone.this, mCallbacks
                );
                from_where++;
                lin_phone.setVisibility(View.GONE);
                lin_vir_phone.setVisibility(View.VISIBLE);
                txt_reg1.setText("");
                txt_reg1.setHint(getResources().getString(R.string.enter_full_name));

            }
        }catch (Exception e){
            // If verifyPhoneNumber throws, the increment and panel switch above are skipped, so
            // the screen stays in stage 0 and only shows the message.
            Toast.makeText(this, e.getMessage()+"", Toast.LENGTH_SHORT).show();
        }
    }

    //verivy phone number
    private void get_verviy_phone_number(String s) {
        // Pairs the id from onCodeSent with the six typed digits to form the credential.
        PhoneAuthCredential phoneAuthCredential=PhoneAuthProvider.getCredential(mVerificationId,s);
        signInWithPhoneAuthCredential(phoneAuthCredential);
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential phoneAuthCredential) {
        // Passing the activity ties the listener to its lifecycle, so the listener is dropped if
        // the activity stops before the task finishes.
        firebaseAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(reg_phone.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()){
                    Log.e("sdsddsds","onComplete");
                    String user_id=firebaseAuth.getCurrentUser().getUid();
                    // Reads the whole Users node once and checks for a child under this uid; a
                    // missing child marks a new user.
                    FirebaseDatabase.getInstance().getReference().child("Users").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.child(user_id).getValue()==null){
                                // New user: the text panel returns, with from_where still 1, so
                                // the next press of Next saves the name as the profile.
                                lin_phone.setVisibility(View.VISIBLE);
                                lin_vir_phone.setVisibility(View.GONE);
                            }else {
                                go_to_main();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            Toast.makeText(reg_phone.this, ""+databaseError.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    Log.e("sdsddsds","else");
                    Toast.makeText(reg_phone.this, getResources().getString(R.string.the_confirmtion_code_incorrect), Toast.LENGTH_SHORT).show();
                    // A rejected code clears all six slots and resets index, so the code can be
                    // typed again from c1.
                    index=0;
                    c1.setText("");
                    c2.setText("");
                    c3.setText("");
                    c4.setText("");
                    c5.setText("");
                    c6.setText("");
                }
            }
        });
    }

    //now go to main if login is successfully
    private void go_to_main() {
        Intent intent=new Intent(this,MainActivity.class);
        // Clears the registration screens from the task, so back from the main screen does not
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
