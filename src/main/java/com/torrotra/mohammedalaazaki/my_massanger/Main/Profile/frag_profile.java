/*
 * Shows and edits the signed-in user's profile, stored under Users/<uid> in Firebase Realtime
 * Database. onCreateView resolves the uid. Then ids() wires a tap handler on each settings row,
 * and dbs() does one-shot reads that fill in the name, avatar, auto-message label and four privacy
 * toggles. The toggle fields hold the current numeric setting. Each change_* method advances its
 * field, redraws its row's check circle and text, and writes the new number back to the matching
 * child key, while the loads in dbs() overwrite the same fields with the stored values. Logout
 * stamps the user's online field with the server time, signs out of Firebase and Facebook, and
 * returns to the login screen.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Profile;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.torrotra.mohammedalaazaki.my_massanger.Login.login;
import com.torrotra.mohammedalaazaki.my_massanger.Main.service.service_network;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

public class frag_profile extends Fragment{
    /**
     * Root view inflated in onCreateView; ids(), dbs() and every change_* method look up their
     * widgets through it, so it must be set before any of them runs.
     */
    private View v;
    private CircleImageView profile_image;
    private TextView txt_name;
    private FirebaseAuth firebaseAuth;
    private DatabaseReference databaseReference;
    /**
     * Uid of the signed-in user, used as the key under Users for every read and write in this
     * fragment except logout, which reads the uid again.
     */
    private String current_user;
    private TextView txt_auto_message;
    /**
     * Local copies of the privacy settings, each starting at 1 until dbs() replaces it with the
     * stored value. can_search, last_seen and account_states toggle between 1 and 0, while
     * can_show_image cycles 1, 2, 0.
     */
    private int can_search=1,can_show_image=1,last_seen=1,account_states=1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.frag_profile,container,false);
        // The title TextView belongs to the hosting activity's layout, not to v, so it is looked
        // up through getActivity().
        TextView txt_title= getActivity().findViewById(R.id.txt_title);
        txt_title.setText("الملف الشخصي");
        firebaseAuth = FirebaseAuth.getInstance();
        try {
            // getCurrentUser() returns null when nobody is signed in, so this line throws and the
            // catch below sends the user to login instead of building the screen.
            current_user = firebaseAuth.getCurrentUser().getUid();

            databaseReference = FirebaseDatabase.getInstance().getReference();

            // ids() must run before dbs(), because the load callbacks write into txt_name,
            // txt_auto_message and profile_image, which ids() assigns.
            ids();
            dbs();
        }
        catch (Exception e)
        {
            // Any failure during setup restarts the app at the login activity; the clear-task and
            // new-task flags drop the current activity stack, so Back does not return here.
            Intent intent=new Intent(getActivity(),login.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        return v;
    }

    /**
     * Binds the widgets kept in fields and attaches a click handler to each settings row. The
     * handlers only delegate to the matching method, so this method holds no setting state itself.
     */
    private void ids() {
        txt_name=v.findViewById(R.id.remoteUser);
        LinearLayout lin_auto_message=v.findViewById(R.id.auto_message);
        RelativeLayout lin_name=v.findViewById(R.id.lin_name);

        LinearLayout lin_can_search=v.findViewById(R.id.lin_can_search);
        LinearLayout lin_can_show_image=v.findViewById(R.id.lin_can_show_image);
        LinearLayout lin_last_seen=v.findViewById(R.id.lin_last_seen);

        LinearLayout lin_account_states=v.findViewById(R.id.lin_account_states);
        LinearLayout lin_logout=v.findViewById(R.id.lin_logout);

        profile_image=v.findViewById(R.id.profile_image);
        LinearLayout lin_image=v.findViewById(R.id.lin_image);
        txt_auto_message=v.findViewById(R.id.txt_auto_message);

        lin_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_profile_image();
            }
        });

        lin_auto_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    auto_message();
            }
        });
        lin_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_name();
            }
        });
        lin_can_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_search();
            }
        });
        lin_account_states.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_account_states();
            }
        });
        lin_can_show_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_show_image();
            }
        });
        lin_last_seen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_last_seen();
            }
        });
        lin_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        // Opens the web page in whatever app handles ACTION_VIEW; the exception is swallowed, so
        // on a device with no such app the tap does nothing.
        v.findViewById(R.id.lin_privace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("https://app-developer.example/home"));
                    startActivity(intent);
                }
                catch (Exception e)
                {}
            }
        });
    }

    /**
     * Marks the user offline, then signs out and opens login. The network service is stopped
     * first, and the uid is captured here because getCurrentUser() no longer returns this user
     * after signOut().
     */
    private void logout() {
        getActivity().stopService(new Intent(getActivity(),service_network.class));
String userid= FirebaseAuth.getInstance().getCurrentUser().getUid();
        final DatabaseReference reference= FirebaseDatabase.getInstance().getReference().child("Users").child(userid);

        // The single-value read only serves to trigger the write. Its callback runs asynchronously
        // after this method has moved on, and it sets online to ServerValue.TIMESTAMP, the
        // server's clock at write time rather than the device's.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                reference.child("online").setValue(ServerValue.TIMESTAMP);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });




        firebaseAuth.signOut();
        // Also ends the Facebook login session, separately from the Firebase sign-out above.
        LoginManager.getInstance().logOut();
        Intent intent=new Intent(getActivity(),login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Scene transition options need API 21. If building them fails, the same intent is started
        // without the animation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
            }
            catch (Exception e)
            { startActivity(intent);
            }
        }
    }


    /**
     * Shows a modal dialog prefilled with the current name. Save updates the label and writes
     * uname under the user's node, and Cancel just closes the dialog. Any error while building it
     * is shown as a toast.
     */
    private void change_name() {
        try {
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            // Inflated with a null parent because the dialog hosts this layout through setView
            // rather than through a view group.
            View view= LayoutInflater.from(getActivity()).inflate(R.layout.alert_edit_and_btn,null,false);
            final TextView txt_title,btn_save,btn_cancle;
            final EditText input;
            txt_title=view.findViewById(R.id.txt_title);
            btn_save=view.findViewById(R.id.btn_save);
            btn_cancle=view.findViewById(R.id.btn_cancle);
            input=view.findViewById(R.id.input);


            input.setText(txt_name.getText().toString());
            txt_title.setText("تعديل الأسم");

            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String getName=input.getText().toString();
                    // The label changes at once, without waiting for the database write to finish;
                    // the text is stored exactly as typed, including an empty string.
                    txt_name.setText(getName);
                    databaseReference.child("Users").child(current_user).child("uname").setValue(getName);
                    alertDialog.dismiss();
                }
            });
            btn_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setView(view);
            // Not cancelable, so Back or a touch outside does not close it; only Save or Cancel
            // does.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }catch (Exception e)
        {Toast.makeText(getActivity(),""+e.getMessage(),Toast.LENGTH_SHORT).show();}
    }

    /**
     * Flips can_search between 1 and 0, redraws the row and stores the new value. Any value other
     * than 1, for example 0, becomes 1.
     */
    private void change_search() {
        ImageView img_can_search=v.findViewById(R.id.img_can_search);
        TextView txt_can_search=v.findViewById(R.id.txt_can_search);
       if (can_search==1)
       {
           can_search=0;
           img_can_search.setBackgroundResource(R.drawable.circle_uncheck);
           // Resource id 0 clears the check icon, leaving only the empty circle background.
           img_can_search.setImageResource(0);
           txt_can_search.setText("غير مرئي");
       }
       else
       {
           can_search=1;
           img_can_search.setBackgroundResource(R.drawable.circle_check);
           img_can_search.setImageResource(R.drawable.ic_check_white);

           txt_can_search.setText("مرئي للحميع");
       }
        // The int is written as-is, and dbs() parses it back with Integer.parseInt on the next
        // load.
        databaseReference.child("Users").child(current_user).child("can_search").setValue(can_search);
    }

    /**
     * Advances can_show_image through 1 -> 2 -> 0 -> 1. A 2 draws the half-filled circle, a 0 the
     * empty one and anything else the full check, the same codes that dbs() reads back.
     */
    private void change_show_image() {
        ImageView img_can_show_image=v.findViewById(R.id.can_show_image);
        TextView txt_can_show_image=v.findViewById(R.id.txt_can_show_image);
        if (can_show_image==1)
        {
            can_show_image=2;
            img_can_show_image.setBackgroundResource(R.drawable.circle_between_check);
            img_can_show_image.setImageResource(R.drawable.ic_check_white);

            txt_can_show_image.setText("مرئى للأصدقاء فقط");
        }
        else if (can_show_image==2)
        {
            can_show_image=0;
            img_can_show_image.setBackgroundResource(R.drawable.circle_uncheck);
            img_can_show_image.setImageResource(0);
            txt_can_show_image.setText("غير مرئي");
        }
        else
        {
            can_show_image=1;
            img_can_show_image.setBackgroundResource(R.drawable.circle_check);
            img_can_show_image.setImageResource(R.drawable.ic_check_white);

            txt_can_show_image.setText("مرئي للحميع");
        }
        databaseReference.child("Users").child(current_user).child("can_show_image").setValue(can_show_image);

    }

    /**
     * Same two-state toggle as change_search, but the value is stored under the can_last_seen key
     * rather than last_seen.
     */
    private void change_last_seen() {
        ImageView last_seen_img=v.findViewById(R.id.can_last_seen);
        TextView txt_last_seen=v.findViewById(R.id.txt_last_seen);
        if (last_seen==1)
        {
            last_seen=0;
            last_seen_img.setBackgroundResource(R.drawable.circle_uncheck);
            last_seen_img.setImageResource(0);
            txt_last_seen.setText("غير مرئي");
        }
        else
        {
            last_seen=1;
            last_seen_img.setBackgroundResource(R.drawable.circle_check);
            last_seen_img.setImageResource(R.drawable.ic_check_white);

            txt_last_seen.setText("مرئي للحميع");
        }
        databaseReference.child("Users").child(current_user).child("can_last_seen").setValue(last_seen);
    }

    /**
     * Toggles account_states between 1 and 0. Besides the check circle, the status dot switches
     * between the red drawable for 0 and the normal one for 1.
     */
    private void change_account_states() {
        ImageView circle=v.findViewById(R.id.can_account_states);
        ImageView dot=v.findViewById(R.id.img_dot);
        TextView txt=v.findViewById(R.id.txt_account_states);

       if (account_states==1)
       {account_states=0;

           circle.setBackgroundResource(R.drawable.circle_uncheck);

           dot.setImageResource(R.drawable.ic_dot_and_circle_red);
           txt.setText("غير متصل");
           circle.setImageResource(0);
       }
       else
       {account_states=1;


           circle.setBackgroundResource(R.drawable.circle_check);
           circle.setImageResource(R.drawable.ic_check_white);



           dot.setImageResource(R.drawable.ic_dot_and_circle);
           txt.setText("تلقائي");
       }
        // Stored under can_account_states, the key that dbs() reads to restore this row.
        databaseReference.child("Users").child(current_user).child("can_account_states").setValue(account_states);
    }

    /**
     * Starts the image cropper with guidelines shown and a 1:1 crop. Because it is launched with
     * the activity, the cropped result is delivered to the activity's onActivityResult, not to
     * this fragment.
     */
    public void change_profile_image()
    {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1,1)
                .start(getActivity());

    }
    /**
     * Issues one one-shot read per profile field. The callbacks arrive asynchronously and in no
     * fixed order, and each touches only its own widgets and field.
     */
    private void dbs() {
        databaseReference.child("Users").child(current_user).child("uname").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Shows the stored name by its string form.
                txt_name.setText(dataSnapshot.getValue().toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        databaseReference.child("Users").child(current_user).child("auto_message").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only the string false shows the disabled label; any other stored value shows the
                // enabled one, and a missing key leaves the layout's default text.
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.getValue().equals("false")) {
                        txt_auto_message.setText("غير مفعل");
                    } else {
                        txt_auto_message.setText("مفعل");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        databaseReference.child("Users").child(current_user).child("can_account_states").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The value is parsed from its string form, so a stored number 0 or a string "0"
                // both give 0. It overwrites the default of 1, so the next tap toggles from the
                // stored state.
                account_states=Integer.parseInt(dataSnapshot.getValue().toString());

                ImageView circle=v.findViewById(R.id.can_account_states);
                ImageView dot=v.findViewById(R.id.img_dot);
                TextView txt=v.findViewById(R.id.txt_account_states);

                // Only 0 is drawn as offline; any other number gets the checked look and the
                // normal dot.
                if (account_states==0)
                {
                    circle.setBackgroundResource(R.drawable.circle_uncheck);

                    dot.setImageResource(R.drawable.ic_dot_and_circle_red);
                    txt.setText("غير متصل");
                    circle.setImageResource(0);
                }
                else
                {
                    circle.setBackgroundResource(R.drawable.circle_check);
                    circle.setImageResource(R.drawable.ic_check_white);



                    dot.setImageResource(R.drawable.ic_dot_and_circle);
                    txt.setText("تلقائي");
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        databaseReference.child("Users").child(current_user).child("can_last_seen").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Same parse as above. A stored 0 draws the empty circle, and any other number
                // draws the check.
                last_seen=Integer.parseInt(dataSnapshot.getValue().toString());

                ImageView last_seen_img=v.findViewById(R.id.can_last_seen);
                TextView txt_last_seen=v.findViewById(R.id.txt_last_seen);

                if (last_seen==0)
                {
                    last_seen_img.setBackgroundResource(R.drawable.circle_uncheck);
                    last_seen_img.setImageResource(0);
                    txt_last_seen.setText("غير مرئي");
                }
                else
                {
                    last_seen_img.setBackgroundResource(R.drawable.circle_check);
                    last_seen_img.setImageResource(R.drawable.ic_check_white);

                    txt_last_seen.setText("مرئي للحميع");
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        databaseReference.child("Users").child(current_user).child("can_search").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Restores can_search the same way, so a tap after loading flips the stored value
                // rather than the default.
                can_search=Integer.parseInt(dataSnapshot.getValue().toString());

                ImageView img_can_search=v.findViewById(R.id.img_can_search);
                TextView txt_can_search=v.findViewById(R.id.txt_can_search);
                if (can_search==0)
                {

                    img_can_search.setBackgroundResource(R.drawable.circle_uncheck);
                    img_can_search.setImageResource(0);
                    txt_can_search.setText("غير مرئي");
                }
                else
                {

                    img_can_search.setBackgroundResource(R.drawable.circle_check);
                    img_can_search.setImageResource(R.drawable.ic_check_white);

                    txt_can_search.setText("مرئي للحميع");
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        databaseReference.child("Users").child(current_user).child("can_show_image").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                can_show_image=Integer.parseInt(dataSnapshot.getValue().toString());

                ImageView img_can_show_image=v.findViewById(R.id.can_show_image);
                TextView txt_can_show_image=v.findViewById(R.id.txt_can_show_image);
                // Mirrors the mapping in change_show_image: 2 draws the half circle, 0 the empty
                // one and any other value the full check.
                if (can_show_image==2)
                {

                    img_can_show_image.setBackgroundResource(R.drawable.circle_between_check);
                    img_can_show_image.setImageResource(R.drawable.ic_check_white);

                    txt_can_show_image.setText("مرئى للأصدقاء فقط");
                }
               else if (can_show_image==0)
                {
                    img_can_show_image.setBackgroundResource(R.drawable.circle_uncheck);
                    img_can_show_image.setImageResource(0);
                    txt_can_show_image.setText("غير مرئي");
                }

                else
                {

                    img_can_show_image.setBackgroundResource(R.drawable.circle_check);
                    img_can_show_image.setImageResource(R.drawable.ic_check_white);

                    txt_can_show_image.setText("مرئي للحميع");
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        databaseReference.child("Users").child(current_user).child("image").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The fragment may be detached by the time the read returns, and Glide.with needs
                // a live activity, so the load is skipped in that case.
                if (getActivity() != null) {

                    // An empty string means no picture was set, and the layout's default image
                    // stays.
                    if (!dataSnapshot.getValue().toString().isEmpty()) {
                        Glide.with(getActivity()).load(Uri.parse(dataSnapshot.getValue().toString())).into(profile_image);
                    }
                }            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Opens the auto_message activity, where that setting is edited.
     */
    private void auto_message() {
        Intent intent=new Intent(getActivity(),auto_message.class);
        startActivity(intent);
    }


}
