/*
 * Shows and edits the settings of one group, chosen by the group_id extra. onCreate gets the
 * database root and wires the row clicks. Each onStart attaches three value listeners, on
 * groups/<id>/users, block and gname, which keep the member count, the blocked count and the name
 * on screen; onStop detaches them. The name row opens a dialog that writes gname. The photo row
 * starts a square crop, and onActivityResult uploads the result to storage and then saves its
 * download URL in gimage.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.control;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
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

import xdroid.toaster.Toaster;

public class control_group extends AppCompatActivity {

    /**
     * Key of the group under groups/. Every database path built here, and every intent sent to
     * control_list, uses it.
     */
    private String group_id;
    private TextView users_count,txt_count_hader,group_name;
    private DatabaseReference databaseReference;
    /**
     * Handles returned by addValueEventListener, kept so onStop can detach exactly these
     * instances. Each is null until get_data first runs.
     */
    private ValueEventListener users,block,gname;
    /**
     * The name dialog now on screen. Both the close button and the write's completion dismiss this
     * field, so the dialog must be assigned before any click can reach those handlers.
     */
    private AlertDialog alertDialog;
    /**
     * Last group name delivered by the gname listener. change_name_groups prefills its text field
     * from it, so it holds nothing until the first snapshot arrives.
     */
    private  String ngroup;
    private  StorageReference storageReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_group);
        group_id = getIntent().getStringExtra("group_id");
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // ids looks views up in the inflated layout, so it must run after setContentView.
        ids();
    }

    /**
     * The listeners are attached whenever the screen is shown, since onStop detaches them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        get_data();
    }

    private void ids(){
        users_count = (TextView) findViewById(R.id.users_count);
        txt_count_hader = (TextView) findViewById(R.id.txt_count_hader);
        group_name = findViewById(R.id.group_name);
        // All three list rows open control_list with the same group_id. The only difference is
        // from_where: 1 here, 0 for the block row and 2 for the permission row.
        findViewById(R.id.lin_user_list).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              Intent intent = new Intent(control_group.this,control_list.class);
              intent.putExtra("from_where",1);
              intent.putExtra("group_id",group_id);
              startActivity(intent);
          }
      });

        findViewById(R.id.lin_user_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(control_group.this,control_list.class);
                intent.putExtra("from_where",0);
                intent.putExtra("group_id",group_id);
                startActivity(intent);
            }
        });

        findViewById(R.id.group_user_photo).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               change_profile_image();
           }
       });

        findViewById(R.id.lin_group_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_name_groups();
            }
        });

        findViewById(R.id.lin_user_permetion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(control_group.this,control_list.class);
                intent.putExtra("from_where",2);
                intent.putExtra("group_id",group_id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null checks cover a stop that comes before get_data ever ran. removeEventListener
        // must be called on the same path the listener was added to, so each path here matches the
        // one in get_data.
        if(users != null){
            databaseReference.child("groups").child(group_id).child("users").removeEventListener(users);
        }
        if(block != null){
            databaseReference.child("groups").child(group_id).child("block").removeEventListener(block);
        }

        if(gname != null){
            databaseReference.child("groups").child(group_id).child("gname").removeEventListener(gname);
        }
    }

    /**
     * Each call adds new listeners and overwrites the three fields. onStop has already removed the
     * previous set, so only one set stays attached per start.
     */
    private void get_data() {
        users = databaseReference.child("groups").child(group_id).child("users").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing users node means no members, so the label is set to zero instead of
                // keeping its old text. Example: three children under users produce "3" followed
                // by the label suffix.
                if(snapshot.exists()){
                    users_count.setText(String.valueOf(snapshot.getChildrenCount())+" اعضاء");
                }else {
                    users_count.setText("0 اعضاء");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        block = databaseReference.child("groups").child(group_id).child("block").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Works like the member count, but counts the children of block.
                if(snapshot.exists()){
                 txt_count_hader.setText(String.valueOf( snapshot.getChildrenCount())+" محظورين");
                }else {
                    txt_count_hader.setText("0 محظورين");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        gname = databaseReference.child("groups").child(group_id).child("gname").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If gname is absent, both ngroup and the view keep their previous values.
                if(snapshot.exists()){
                    ngroup = snapshot.getValue().toString();
                    group_name.setText(ngroup);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    private void change_name_groups(){
        AlertDialog.Builder builder = new AlertDialog.Builder(control_group.this);
        // Reuses the group-creation layout. The action button is relabelled and the field is
        // prefilled with the current name.
        View view = LayoutInflater.from(control_group.this).inflate(R.layout.alert_create_group,null);
        TextView txt_group_name = view.findViewById(R.id.txt_group_name);
        Button btn_add_groups = view.findViewById(R.id.btn_add_groups);
        Button btn_close_alert = view.findViewById(R.id.btn_close_alert);
         btn_add_groups.setText("تغيير");
          txt_group_name.setText(ngroup);
          btn_add_groups.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // The text is written as typed, including an empty string. The dialog closes on
                  // success and on failure alike, with a different toast for each. While the
                  // activity is started, the gname listener from get_data then shows the new name
                  // in group_name.
                  databaseReference.child("groups").child(group_id).child("gname").setValue(txt_group_name.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                      @Override
                      public void onComplete(@NonNull Task<Void> task) {
                          if(task.isSuccessful()){
                              Toaster.toast("تم تغيير اسم المجموعة بجاح");
                              alertDialog.dismiss();
                          }else {
                              Toaster.toast("حدث خطأ اثناء تغيير اسم المجموعة");
                              alertDialog.dismiss();
                          }
                      }
                  });
              }
          });

        btn_close_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        builder.setView(view);
        // alertDialog is assigned before show(), so the click handlers above, which read the field
        // only when clicked, see this dialog.
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void change_profile_image(){
            // Starts the crop screen with a fixed 1:1 ratio. Its result returns to
            // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1,1).start(control_group.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode == RESULT_OK){
                // The object name is the group id, so each new upload replaces
                // groups_image/<id>.jpg instead of adding a new file.
                storageReference = FirebaseStorage.getInstance().getReference().child("groups_image");
                storageReference.child(group_id+".jpg").putFile(result.getUri()).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        if(task.isSuccessful()){
                           // The download URL comes from the uploaded object's own reference, and
                           // it is written to gimage only once that lookup succeeds. frag_groups
                           // keeps a listener on gimage, so its row picks up this write.
                           task.getResult().getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                               @Override
                               public void onSuccess(Uri uri) {
                                   databaseReference.child("groups").child(group_id).child("gimage").setValue(uri.toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                       @Override
                                       public void onComplete(@NonNull Task<Void> task) {
                                           if(task.isSuccessful()){
                                               Toaster.toast("تم تغيير صورة المجموعة بنجاح");
                                           }else {
                                               Toaster.toast("حدث خطأ اثناء تغيير صورة المجموعة");
                                           }
                                       }
                                   });
                               }
                           });
                        }else {
                            Toaster.toast("حدث خطأ اثناء تغيير صورة المجموعة");
                        }
                    }
                });
            }else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                result.getError();
                Toaster.toast("حدث خطأ اثناء تغيير صورة المجموعة");
            }
        }
    }
}
