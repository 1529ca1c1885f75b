/*
 * Lists the signed-in user's blocked users and keeps the list in step with the block_users/<uid>
 * node while the screen is visible. onStart calls get_blocks, which empties the list and attaches
 * a child listener. onStop detaches that listener. Each child whose value is "0" becomes an info
 * row at once. Its uname and image are then filled in by two one-shot reads under Users/<uid>, and
 * the adapter is refreshed as each read arrives. A child removed from the node drops the row with
 * the same uid. The list, the adapter and block_listener are shared between the lifecycle methods
 * and the listener callbacks.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Contact;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class block_list extends AppCompatActivity {
    private RecyclerView recyclerView;
    private adapter_list_block adapter_list_block;
    /**
     * Backs the adapter directly, so every change made here needs notifyDataSetChanged before the
     * RecyclerView shows it.
     */
    private List<info> adaptertList;
    private DatabaseReference databaseReference;
    private String currentuser;
    /**
     * Keeps the exact listener returned by addChildEventListener, because removeEventListener
     * needs that same instance. It stays null until the first onStart, which is why onStop checks
     * it.
     */
    ChildEventListener block_listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // A signed-in user is required: getCurrentUser() must return a user, or getUid() throws.
        currentuser = FirebaseAuth.getInstance().getCurrentUser().getUid();

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.rec);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adaptertList = new ArrayList<>();
        adapter_list_block = new adapter_list_block(this, adaptertList);
        recyclerView.setAdapter(adapter_list_block);


    }

    /**
     * The listener is attached whenever the screen is shown, since onStop detaches it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        get_blocks();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (block_listener != null) {
            databaseReference.child("block_users").child(currentuser).removeEventListener(block_listener);
        }
    }

    private void get_blocks() {
        // Clearing first is needed because a newly attached child listener reports every existing
        // child again through onChildAdded. Without this, each return to the screen would
        // duplicate every row.
        adaptertList.clear();
        adapter_list_block.notifyDataSetChanged();
        block_listener = databaseReference.child("block_users").child(currentuser).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String s) {
                if (snapshot.exists()) {
                    // Only children whose value reads as the string "0" become rows. Children with
                    // other values are skipped, and a later change to "0" is not picked up,
                    // because onChildChanged is empty.
                    if (snapshot.getValue().toString().equals("0")) {
                        final info info = new info();
                        info.uid = snapshot.getKey();
                        // Empty placeholders let the row render before the two reads below finish.
                        // Those reads complete independently and can arrive in either order.
                        info.image = "";
                        info.uname = "";

                        databaseReference.child("Users").child(info.uid).child("uname").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                info.uname = snapshot.getValue().toString();
                                adapter_list_block.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                        databaseReference.child("Users").child(info.uid).child("image").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                info.image = snapshot.getValue().toString();
                                adapter_list_block.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                        // The row is added before its name and image arrive, so rows appear in the
                        // order the children are reported.
                        adaptertList.add(info);
                        adapter_list_block.notifyDataSetChanged();

                    }
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for(int i=0;i<adaptertList.size();i++){
                        // Rows are matched on uid, which onChildAdded set to the child key.
                        if(adaptertList.get(i).uid.equals(snapshot.getKey())){
                                adaptertList.remove(i);
                                adapter_list_block.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


}
