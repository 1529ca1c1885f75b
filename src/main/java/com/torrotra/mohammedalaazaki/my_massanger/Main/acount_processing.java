/*
 * Lets a signed-in user set a display name, a profile picture and four privacy choices, then
 * writes the whole profile to Realtime Database under Users/<uid>. onCreate wires the click
 * handlers, gets the Firebase handles and reads the stored profile once; that read fills the
 * screen and turns Save on. Choosing a picture opens the cropper, and onActivityResult keeps the
 * cropped Uri and raises change_image. With change_image raised, Save uploads the picture in
 * save_db before calling data(); otherwise Save calls data() with no image, and the stored URL is
 * kept. When the write succeeds, MainActivity opens and replaces this task.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class acount_processing extends AppCompatActivity {

    /**
     * Also serves as the guard against saving: it stays disabled until the stored profile has
     * loaded and while an upload or write is running.
     */
    private Button btn_save_setting;
    private TextView txt_name;

    private DatabaseReference databaseReference;
    private StorageReference storageReference;
    private FirebaseAuth firebaseAuth;

    /**
     * All four are filled only by set_defult_values; type_login is "email" or "phone" and decides
     * which key data() writes defult_type_login under.
     */
    private String defult_name, defult_image, defult_type_login, type_login;
    /**
     * Local Uri of the cropped picture, set in onActivityResult and read by save_db.
     */
    private Uri image;

    /**
     * can_search, last_seen and account_states hold 1 or 0, and can_show_image holds 1, 2 or 0;
     * each starts at 1 to match the screen's initial look. change_image stays 0 until a crop
     * succeeds.
     */
    private int can_search=1,can_show_image=1,last_seen=1,account_states=1,change_image=0;

    private CircleImageView profile_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acount_processing);

        // ids() must run before set_defult_values, which disables btn_save_setting and writes into
        // txt_name.
        ids();

        firebaseAuth=FirebaseAuth.getInstance();
        databaseReference= FirebaseDatabase.getInstance().getReference();
        // Every uploaded picture goes under this profile_image folder.
        storageReference= FirebaseStorage.getInstance().getReference().child("profile_image");

        set_defult_values();

    }
    /**
     * Looks up the views and attaches a click handler to each row; the row containers stay local
     * because only their listeners need them.
     */
    private  void ids(){
        btn_save_setting=findViewById(R.id.btn_save_setting);
        txt_name=findViewById(R.id.remoteUser);
        LinearLayout  lin_image=findViewById(R.id.lin_image);
        RelativeLayout  lin_name=findViewById(R.id.lin_name);
        LinearLayout  lin_can_search=findViewById(R.id.lin_can_search);
        LinearLayout  lin_can_show_image=findViewById(R.id.lin_can_show_image);
        LinearLayout  lin_last_seen=findViewById(R.id.lin_last_seen);
        LinearLayout  lin_account_states=findViewById(R.id.lin_account_states);

        profile_image=findViewById(R.id.profile_image);

        lin_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_profile_image();
            }
        });

        lin_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_name();
            }
        });

        btn_save_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null makes data() fall back to defult_image, so a save without a new
                // picture keeps the stored one.
                if(change_image==0){
                    data(null,firebaseAuth.getCurrentUser().getUid());
                }else{
                    save_db();
                }

            }
        });

        lin_can_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_search();
            }
        });

        lin_account_states.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_account_states();
            }
        });

        lin_can_show_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_show_image();
            }
        });

        lin_last_seen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_last_seen();
            }
        });
    }
    /**
     * Uploads the cropped image, then saves the profile with its download URL. The button is
     * disabled to stop a second save while this runs. It is enabled again on upload or download URL
     * failure here, or in data()'s completion callback.
     */
    private void   save_db(){
        btn_save_setting.setEnabled(false);
        final String user_id= firebaseAuth.getCurrentUser().getUid();
        // Naming the object <uid>.jpg means a later upload by the same user writes to the same
        // path.
        final StorageReference  set_image_path=storageReference.child(user_id+".jpg");

        set_image_path.putFile(image).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (task.isSuccessful()){

                    // The URL is requested from the reference the upload actually wrote to. data()
                    // runs only once that URL arrives.
                    task.getResult().getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            data(uri,user_id);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            btn_save_setting.setEnabled(true);
                            Toast.makeText(acount_processing.this, ""+e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }else{
                    btn_save_setting.setEnabled(true);
                    Toast.makeText(acount_processing.this, ""+task.getException().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Builds a flat map of string values and writes it with setValue, which replaces the entire
     * Users/<uid> node. Any child not put in this map is removed from the stored profile.
     */
    private void data(Uri image, String user_id) {
        HashMap<String, String> map = new HashMap<>();
        // The name comes from the on-screen label, which change_name updates. For example, "jOHN
        // sMITH" is stored as "John smith", because everything after the first character is
        // lower-cased.
        String name = txt_name.getText().toString();
        // Capitalize the first letter, lower-case the rest
        map.put("uname", name.isEmpty() ? name : name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase());
        map.put("first_login","1");
        map.put("can_search",String.valueOf(can_search));
        map.put("can_show_image",String.valueOf(can_show_image));
        map.put("can_last_seen",String.valueOf(last_seen));
        map.put("can_account_states",String.valueOf(account_states));

        // A null image means no new picture was uploaded, so the URL read at load time is written
        // back.
        if (image != null) {
            map.put("image", image.toString());
        }else{
            map.put("image", defult_image);
        }


        // type_login is set only after the profile loads, and Save is enabled only after that
        // point, so this branch always has a value when reached through the button.
        if(type_login.equals("email")) {
            map.put("email", defult_type_login);
        }else {
            map.put("phone", defult_type_login);
        }

        map.put("online","true");

        // The Save button is re-enabled in both outcomes, so a failed write can be retried.
        databaseReference.child("Users").child(user_id).setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    btn_save_setting.setEnabled(true);
                    Toast.makeText(acount_processing.this, "تم حفظ الأعدادات بنجاح", Toast.LENGTH_SHORT).show();
                    // Leaves the screen only when the write succeeds; on failure the user stays
                    // here with their edits.
                    go_to_main();

                }else{
                    btn_save_setting.setEnabled(true);
                    Toast.makeText(acount_processing.this, "حدث خطأ غير متوقع", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Opens a dialog prefilled with the current name; its save button only copies the text into
     * txt_name, and nothing is stored until Save. Any exception while building the dialog is
     * swallowed, so no dialog appears.
     */
    private  void change_name(){
        try{
            final AlertDialog.Builder alert = new AlertDialog.Builder(acount_processing.this);
            final AlertDialog alertDialog = alert.create();
            final View viewInflated = LayoutInflater.from(acount_processing.this).inflate(R.layout.alert_edit_and_btn, null, false);
            final TextView  txt_title=viewInflated.findViewById(R.id.txt_title);
            TextView  btn_save=viewInflated.findViewById(R.id.btn_save);
            TextView  btn_cancle=viewInflated.findViewById(R.id.btn_cancle);
            final  EditText  input=viewInflated.findViewById(R.id.input);
            input.setText(txt_name.getText().toString());

            txt_title.setText("تعديل الأسم");

            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    txt_name.setText(input.getText().toString());
                    alertDialog.dismiss();
                }
            });

            btn_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.setView(viewInflated);
            // With cancelling disabled, only the dialog's own two buttons can close it.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }catch (Exception e){

        }
    }
    /**
     * Flips can_search between 1 and 0 and redraws its icon and label to match; any value other
     * than 1 moves to 1.
     */
    private void change_search(){
        ImageView img_can_search=findViewById(R.id.img_can_search);
        TextView  txt_can_search=findViewById(R.id.txt_can_search);
        if (can_search == 1) {
            img_can_search.setBackgroundResource(R.drawable.circle_uncheck);
            img_can_search.setImageResource(0);
            txt_can_search.setText("غير مرئي");
            can_search = 0;
        } else  {
            img_can_search.setBackgroundResource(R.drawable.circle_check);
            img_can_search.setImageResource(R.drawable.ic_check_white);
            txt_can_search.setText("مرئي للحميع");
            can_search = 1;
        }
    }
    /**
     * Cycles can_show_image 1 → 2 → 0 → 1, with a separate background and label for each state;
     * the middle state keeps the check mark on a different background.
     */
    private void change_show_image(){
        ImageView can_show_image_image=findViewById(R.id.can_show_image);
        TextView txt_can=findViewById(R.id.txt_can_show_image);
        if (can_show_image == 1) {
            can_show_image_image.setBackgroundResource(R.drawable.circle_between_check);
            can_show_image_image.setImageResource(R.drawable.ic_check_white);
            txt_can.setText("مرئى للأصدقاء فقط");
            can_show_image = 2;
        } else if(can_show_image == 2){
            can_show_image_image.setBackgroundResource(R.drawable.circle_uncheck);
            can_show_image_image.setImageResource(0);
            txt_can.setText("غير مرئي");
            can_show_image = 0;

        }else{
            can_show_image_image.setBackgroundResource(R.drawable.circle_check);
            can_show_image_image.setImageResource(R.drawable.ic_check_white);
            txt_can.setText("مرئي للحميع");
            can_show_image = 1;
        }
    }
    /**
     * Flips last_seen between 1 and 0, with the same icon and label pattern as change_search.
     */
    private void change_last_seen(){

        ImageView can_last_seen=findViewById(R.id.can_last_seen);
        TextView txt_can=findViewById(R.id.txt_last_seen);
        if (last_seen == 1) {
            can_last_seen.setBackgroundResource(R.drawable.circle_uncheck);
            can_last_seen.setImageResource(0);
            txt_can.setText("غير مرئي");
            last_seen = 0;
        } else  {
            can_last_seen.setBackgroundResource(R.drawable.circle_check);
            can_last_seen.setImageResource(R.drawable.ic_check_white);
            txt_can.setText("مرئي للحميع");
            last_seen = 1;
        }

    }
    /**
     * Flips account_states between 1 and 0; besides the check icon and label, it also swaps the
     * status dot beside it.
     */
    private void change_account_states(){

        ImageView can_account_states=findViewById(R.id.can_account_states);
        ImageView img_dot=findViewById(R.id.img_dot);
        TextView txt_can=findViewById(R.id.txt_account_states);
        if (account_states == 1) {
            can_account_states.setBackgroundResource(R.drawable.circle_uncheck);
            img_dot.setImageResource(R.drawable.ic_dot_and_circle_red);
            txt_can.setText("غير متصل");
            can_account_states.setImageResource(0);
            account_states = 0;
        } else  {
            can_account_states.setBackgroundResource(R.drawable.circle_check);
            can_account_states.setImageResource(R.drawable.ic_check_white);
            img_dot.setImageResource(R.drawable.ic_dot_and_circle);
            txt_can.setText("تلقائي");
            account_states = 1;
        }

    }
    /**
     * Starts the cropper with guidelines shown and a fixed 1:1 ratio; its result comes back
     * through onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private  void change_profile_image(){
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1,1)
                .start(this);
    }
    private  void go_to_main(){
        Intent i =new Intent(acount_processing.this, MainActivity.class);
        // Clearing the task removes this screen from the back stack, so the user cannot return to
        // it from MainActivity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the cropper's request code is handled; other results pass through the super call
        // alone.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE ){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK){

                // The picture is shown at once, but it is uploaded only when Save is pressed.
                image =result.getUri();
                Glide.with(acount_processing.this).load(image).into(profile_image);

                // Setting this flag is what routes the next Save through save_db instead of
                // calling data() directly.
                change_image=1;

            }else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){

                result.getError();
            }

        }
    }
    /**
     * Reads the stored profile once to fill the screen and keep the current image, login key and
     * privacy choices. Save stays disabled until then; nothing is set when the node has no children.
     */
    private  void set_defult_values(){
        btn_save_setting.setEnabled(false);
        // Reads once and does not listen further, so later changes to the node do not reach this
        // screen.
        databaseReference.child("Users").child(firebaseAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // When the node has no children, nothing is filled in and Save stays disabled.
                if (dataSnapshot.hasChildren()){
                    // uname and image are read with getValue().toString(), so both keys are
                    // expected to exist on any node that has children.
                    defult_name =dataSnapshot.child("uname").getValue().toString();
                    defult_image=dataSnapshot.child("image").getValue().toString();
                    // An email key marks an email login; without one, the phone value is taken as
                    // the login key.
                    if(dataSnapshot.child("email").exists()){
                        defult_type_login=dataSnapshot.child("email").getValue().toString();
                        type_login="email";
                    }else{
                        defult_type_login=dataSnapshot.child("phone").getValue().toString();
                        type_login="phone";
                    }

                    if(!defult_name.isEmpty()){
                        txt_name.setText(defult_name);
                    }else{
                        txt_name.setHint("ادخل أسمك");
                    }

                    // An empty stored URL leaves the layout's default picture in place.
                    if(!defult_image.isEmpty()){
                        Glide.with(acount_processing.this)
                                .load(Uri.parse(defult_image))
                                .into(profile_image);
                    }

                    // The stored privacy choices are shown and kept: each toggle steps on from 1.
                    if("0".equals(String.valueOf(dataSnapshot.child("can_search").getValue()))){
                        change_search();
                    }
                    // Trace for can_show_image: stored "2" makes one call here (1→2); stored "0"
                    // makes this call (1→2) and the one below (2→0). "1", or a missing key that
                    // String.valueOf turns into "null", leaves the value at 1.
                    String show_image=String.valueOf(dataSnapshot.child("can_show_image").getValue());
                    if(show_image.equals("2")||show_image.equals("0")){
                        change_show_image();
                    }
                    if(show_image.equals("0")){
                        change_show_image();
                    }
                    // A missing key gives "null", which does not equal "0", so the choice stays at
                    // 1.
                    if("0".equals(String.valueOf(dataSnapshot.child("can_last_seen").getValue()))){
                        change_last_seen();
                    }
                    if("0".equals(String.valueOf(dataSnapshot.child("can_account_states").getValue()))){
                        change_account_states();
                    }
                    // Save becomes usable only here, after every default field and toggle has been
                    // set.
                    btn_save_setting.setEnabled(true);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read leaves Save disabled, so the screen shows the error message and
                // nothing can be saved.
                Toast.makeText(acount_processing.this, ""+databaseError.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }
}
