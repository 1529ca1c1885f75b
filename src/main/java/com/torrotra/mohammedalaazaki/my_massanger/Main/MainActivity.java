/*
 * The entry screen. It first checks that someone is signed in, and with no Firebase user it sends
 * the app to login on a fresh task and stops before any layout exists. For a signed-in user it
 * builds the three tabs and shows contacts on a first start. It starts service_network in the
 * foreground when the service is not already running, then reads first_login once to redirect new
 * accounts. It also receives the crop result: it uploads the image to storage, fetches its
 * download URL, writes that URL to Users/<uid>/image and, if the profile tab is still on screen,
 * draws the new picture there.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.torrotra.mohammedalaazaki.my_massanger.Login.login;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Contact.frag_contact;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.frag_groups;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Profile.frag_profile;
import com.torrotra.mohammedalaazaki.my_massanger.Main.service.service_network;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Main screen: hosts the three tabs (frag_contact, frag_groups, frag_profile) under a title bar
 * whose txt_title and icon_1 the tabs set themselves. It starts service_network, sends a user
 * whose first_login is "0" to acount_processing, and uploads the profile picture that
 * frag_profile crops against this activity (request 203).
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Alpha marks the selected tab: 1 for the chosen one, 0.5 for the others.
     */
    private TextView tab_contact, tab_groups, tab_profile;
    /**
     * Hidden on every tab switch; frag_contact is the tab that shows it again.
     */
    private ImageView icon_1;
    private DatabaseReference databaseReference;
    /**
     * Set only after the sign-in check passes, so it stays null on the early-return path, where
     * nothing reads it.
     */
    private String current_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return keeps the rest of onCreate from running, which would call getUid() on a null
        // user.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Intent intent = new Intent(this, login.class);
            // CLEAR_TASK with NEW_TASK drops the current task, so Back from login cannot come back
            // here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        current_user = FirebaseAuth.getInstance().getCurrentUser().getUid();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        setContentView(R.layout.activity_main);

        icon_1 = findViewById(R.id.icon_1);
        tab_contact = findViewById(R.id.tab_contact);
        tab_groups = findViewById(R.id.tab_groups);
        tab_profile = findViewById(R.id.tab_profile);
        // Each click builds a new fragment instance. Tapping the tab already shown therefore
        // rebuilds it and rereads its data.
        tab_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_tab(tab_contact, new frag_contact());
            }
        });
        tab_groups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_tab(tab_groups, new frag_groups());
            }
        });
        tab_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_tab(tab_profile, new frag_profile());
            }
        });
        // after a recreation the fragment manager puts the shown tab back itself
        if (savedInstanceState == null) {
            show_tab(tab_contact, new frag_contact());
        }

        // ContextCompat uses startForegroundService on API 26 and later and startService before
        // that.
        if (!isMyServiceRunning(service_network.class)) {
            ContextCompat.startForegroundService(this, new Intent(this, service_network.class));
        }
        // Runs on every creation, including after a rotation; for an account already set up the
        // read changes nothing.
        check_first_login();
    }

    private void show_tab(TextView tab, Fragment fragment) {
        tab_contact.setAlpha(0.5f);
        tab_groups.setAlpha(0.5f);
        tab_profile.setAlpha(0.5f);
        tab.setAlpha(1f);
        // only the contacts tab uses icon_1; frag_contact shows it again
        icon_1.setVisibility(View.GONE);
        // replace() removes whatever fragment the container held. commit() is asynchronous, so the
        // new fragment is not attached when this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // On recent Android, getRunningServices lists at least the caller's own services, which is
        // all this check needs. Matching is by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //a new account sets up its profile first
    private void check_first_login() {
        // A single read. A missing node, or any value other than "0", leaves the user on the main
        // screen.
        databaseReference.child("Users").child(current_user).child("first_login").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // toString() lets a stored number 0 match as well as the string "0", since a Long
                // 0 prints as "0".
                if (dataSnapshot.exists() && dataSnapshot.getValue().toString().equals("0")) {
                    Intent intent = new Intent(MainActivity.this, acount_processing.class);
                    // Clearing the task keeps Back from returning to an unfinished main screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    //the crop frag_profile starts against this activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop request uses code 203. frag_profile starts the crop against this activity, so
        // its result arrives here, not in the fragment.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // Cancelling the crop matches neither branch and does nothing.
            if (resultCode == RESULT_OK) {
                upload_profile_image(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void upload_profile_image(Uri image) {
        // The fixed name <uid>.jpg overwrites the previous picture, so each user has one stored
        // profile image.
        FirebaseStorage.getInstance().getReference().child("profile_image").child(current_user + ".jpg").putFile(image).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                // A failed upload stops here with a toast; nothing is written to the database.
                if (!task.isSuccessful()) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a successful URL fetch continues to the database write.
                task.getResult().getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(final Uri uri) {
                        // The profile node stores the download URL as a string, not the storage
                        // path.
                        databaseReference.child("Users").child(current_user).child("image").setValue(uri.toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // frag_profile reads the image once, so its picture is set here
                                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
                                // All four checks are needed. The write must have succeeded, the
                                // activity must still be alive for Glide, the shown tab must still
                                // be the profile, and its view must exist. Otherwise only the
                                // database changes.
                                if (task.isSuccessful() && !isDestroyed() && shown instanceof frag_profile && shown.getView() != null) {
                                    ImageView profile_image = shown.getView().findViewById(R.id.profile_image);
                                    Glide.with(MainActivity.this).load(uri).into(profile_image);
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
