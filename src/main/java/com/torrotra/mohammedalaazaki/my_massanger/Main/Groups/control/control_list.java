/*
 * Shows one of three lists for a single group, chosen by the integer "from_where" intent extra:
 * blocked users (0), members (1) or member permissions (2). The matching adapter is built around
 * the shared arrayList and attached before loading starts, because the load callbacks call
 * notifyDataSetChanged on that adapter field. Loading runs in two stages against the Firebase
 * Realtime Database. The first stage reads the uid keys under groups/<group_id>/block or
 * groups/<group_id>/users. The second stage reads each user's Users/<uid> record for uname and
 * image and appends a filled info entry. Both stages are one-shot reads, so later database changes
 * do not refresh the screen.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.control;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrotra.mohammedalaazaki.my_massanger.Main.Contact.info;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class control_list extends AppCompatActivity {
    private DatabaseReference databaseReference;
    private rec_block_list rec_block_list;
    private rec_user_permtion rec_user_permtion;
    private rec_user_list rec_user_list;
    private RecyclerView rec;
    /**
     * One list object shared with whichever adapter is active; entries appended here appear in the
     * RecyclerView after a notify call.
     */
    private List<info> arrayList = new ArrayList<>();
    // 0=> block_list
    // 1 => group_list
    // 2=> group_permtion

    private int from_where=0;
    /**
     * Group key taken from the intent; it is used in every database path here and in the adapters.
     */
    private String group_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_list);
        databaseReference= FirebaseDatabase.getInstance().getReference();
        // Falls back to 0 when the extra is absent, so the blocked-users mode is the default.
        from_where=getIntent().getIntExtra("from_where",0);
        group_id=getIntent().getStringExtra("group_id");
        rec=(RecyclerView) findViewById(R.id.rec);
        rec.setHasFixedSize(true);
        rec.setLayoutManager(new LinearLayoutManager(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Any value other than 0, 1 or 2 sets no adapter and loads nothing, leaving an empty list.
        if (from_where==0){
            getSupportActionBar().setTitle("المتسخدمين المحظورين");
            // The adapter receives the same arrayList and database reference, so removals it makes
            // are seen by this activity's list too.
            rec_block_list=new rec_block_list(this,arrayList,group_id,databaseReference);
            rec.setAdapter(rec_block_list);
            get_block_user();
        }
        else if (from_where==1){
            getSupportActionBar().setTitle("قائمة الأعضاء");
            rec_user_list=new rec_user_list(this,arrayList,group_id,databaseReference);
            rec.setAdapter(rec_user_list);
            get_user_list();
        }
        else if (from_where==2){
            getSupportActionBar().setTitle("إدارة الصلاحيات");
            rec_user_permtion=new rec_user_permtion(this,arrayList,group_id,databaseReference);
            rec.setAdapter(rec_user_permtion);
            // Modes 1 and 2 share get_user_list, which reads from_where again to decide whether to
            // keep the stored role value and which adapter to notify.
            get_user_list();
        }







    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up arrow closes the screen; the item is still passed on to super.
        if (item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void get_block_user() {
        // One-shot read of the block node; only the child keys are used, so the stored values do
        // not matter.
        databaseReference.child("groups").child(group_id).child("block").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot snapshot1:snapshot.getChildren()){
                    info info=new info();

                    info.uid=snapshot1.getKey();


                    // One extra read per blocked uid; entries are appended in the order these
                    // reads complete, which need not match the key order.
                    databaseReference.child("Users").child(info.uid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Requires each Users record to hold uname and image, since getValue()
                            // returns null for an absent child.
                            info.uname=snapshot.child("uname").getValue().toString();
                            info.image=snapshot.child("image").getValue().toString();


                            // The entry joins the list only once its profile has loaded, so the
                            // list grows by one per completed read.
                            arrayList.add(info);
                            rec_block_list.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });




                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void get_user_list() {



        // Uid of the signed-in user, used to leave the viewer out of the list; this needs a
        // signed-in user.
        String cuID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        databaseReference.child("groups").child(group_id).child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot snapshot1:snapshot.getChildren()){
                    info info=new info();

                    info.uid=snapshot1.getKey();
                    // In permission mode, the value under each member key is the stored permission
                    // code, kept in type_req for rec_user_permtion.
                    if (from_where==2){
                        info.type_req=snapshot1.getValue().toString();

                    }

                    // For example, a group holding three uids including the viewer shows two rows.
                    if (!info.uid.equals(cuID)){
                        databaseReference.child("Users").child(info.uid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                info.uname=snapshot.child("uname").getValue().toString();
                                info.image=snapshot.child("image").getValue().toString();


                                arrayList.add(info);
                                // Only the adapter for the current mode was created, so the other
                                // field is null and must not be notified.
                                if (from_where==1){

                                    rec_user_list.notifyDataSetChanged();
                                }
                                else if (from_where==2){
                                    rec_user_permtion.notifyDataSetChanged();
                                }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                    }



                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
