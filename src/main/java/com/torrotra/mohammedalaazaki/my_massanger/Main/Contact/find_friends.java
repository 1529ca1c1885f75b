/*
 * Searches Users by prefix on a field chosen through intent extras and lists the matching users.
 * onCreate reads the extras and runs queryUsers once. queryUsers normalises the text and issues a
 * single ordered range query. valueEventListener then checks each result through a chain of nested
 * one-shot reads: can_search, then the current user's block_users entry, then can_show_image, and
 * possibly Friends. Every callback writes into the shared adaptertList, or into an info object
 * already in it, and then refreshes the adapter. Rows therefore appear and fill in asynchronously,
 * in no fixed order. onDestroy tells the adapter to release its own listeners.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Contact;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class find_friends extends AppCompatActivity {
    private RecyclerView recyclerView;
    private adapter_find_friends adapter_find_friends;
    private List<info> adaptertList;
    private DatabaseReference databaseReference;
    private String currentuser;
    private String val = "";
    private String searchField = "uname";

    /**
     * this methode to load data in activity
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_freinds);
        val = getIntent().getStringExtra("val");
        // This overwrites the "uname" default. If the "qu" extra is absent, searchField becomes
        // null, the equals call in queryUsers throws inside its try, and no search runs.
        searchField = getIntent().getStringExtra("qu");
        databaseReference = FirebaseDatabase.getInstance().getReference();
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
        adapter_find_friends = new adapter_find_friends(this, adaptertList);
        recyclerView.setAdapter(adapter_find_friends);
        // The search runs only once per creation. The listener is single-value, so later changes
        // in the database do not update the results.
        queryUsers(val);
    }

    /**
     * Normalises val to match how the chosen field is compared, then asks for every user whose
     * searchField value starts with it. An exception thrown anywhere in here is swallowed, which
     * leaves the list empty.
     */
    private void queryUsers(String val) {
        try {
            if (searchField.equals("uname")) {
                // A uname search is turned into an initial capital followed by lowercase, so
                // "aLICE" becomes "Alice". An empty val makes substring(0, 1) throw, which the
                // catch absorbs.
                val = val.substring(0, 1).toUpperCase() + val.substring(1).toLowerCase();
            } else {
                if (searchField.equals("email")) {
                    val = val.toLowerCase();
                }
            }
            databaseReference.child("Users")
                    .orderByChild(searchField)
                    .startAt(val)
                    .endAt(val + "\uf8ff")
                    .addListenerForSingleValueEvent(valueEventListener);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rows' request and Friends listeners stay attached until here.
        adapter_find_friends.remove_listeners();
    }

    /**
     * Receives every matching Users child in one delivery. The filtering for each user happens in
     * nested reads whose callbacks arrive later, one chain per user.
     */
    ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Discards any results from an earlier delivery before new rows are built.
            adaptertList.clear();
            if (snapshot.exists()) {
                for (final DataSnapshot snapshot1 : snapshot.getChildren()) {
                    if (snapshot1.exists()) {
                        // First check for each user: the can_search flag, read separately for that
                        // uid.
                        databaseReference.child("Users").child(snapshot1.getKey()).child("can_search").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                                // This read is nested so that dataSnapshot (can_search) is still
                                // available inside it. Any entry at block_users/<current
                                // uid>/<this uid> hides the user, whatever its value.
                                databaseReference.child("block_users").child(currentuser).child(snapshot1.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (!snapshot.exists()) {
                                            if (dataSnapshot.getValue() != null) {
                                                // Only a can_search value of "1" lists the user. A
                                                // missing flag or any other value skips them.
                                                if (dataSnapshot.getValue().toString().equals("1")) {
                                                    final info info = new info();
                                                    info.image = "";
                                                    // Image visibility follows can_show_image: "1" loads
                                                    // the image for everyone, and "2" loads it only when
                                                    // this user exists under Friends/<current uid>. Any
                                                    // other or missing value leaves the image empty.
                                                    databaseReference.child("Users").child(snapshot1.getKey()).child("can_show_image").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            if (snapshot.getValue() != null) {
                                                                if (snapshot.getValue().toString().equals("1")) {
                                                                    databaseReference.child("Users").child(snapshot1.getKey()).child("image").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                            info.image = snapshot.getValue().toString();
                                                                            adapter_find_friends.notifyDataSetChanged();
                                                                        }

                                                                        @Override
                                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                                        }
                                                                    });
                                                                } else if (snapshot.getValue().toString().equals("2")) {
                                                                    databaseReference.child("Friends").child(currentuser).child(snapshot1.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                            if (snapshot.exists()) {
                                                                                databaseReference.child("Users").child(snapshot1.getKey()).child("image").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                                    @Override
                                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                                        info.image = snapshot.getValue().toString();
                                                                                        adapter_find_friends.notifyDataSetChanged();

                                                                                    }

                                                                                    @Override
                                                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                                                    }
                                                                                });
                                                                            } else {
                                                                                info.image = "";
                                                                                adapter_find_friends.notifyDataSetChanged();
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                                        }
                                                                    });
                                                                } else {
                                                                    info.image = "";
                                                                    adapter_find_friends.notifyDataSetChanged();
                                                                }
                                                            } else {
                                                                info.image = "";
                                                                adapter_find_friends.notifyDataSetChanged();
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });
                                                    // The name read runs alongside the image chain. Both
                                                    // write into the same info object and refresh the
                                                    // whole adapter when they land.
                                                    databaseReference.child("Users").child(snapshot1.getKey()).child("uname").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            info.uname = snapshot.getValue().toString();
                                                            adapter_find_friends.notifyDataSetChanged();
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });
                                                    // uid is set synchronously, before either read above
                                                    // returns, so the row can be identified as soon as
                                                    // it is added.
                                                    info.uid = snapshot1.getKey();
                                                    // The searcher never appears in their own results,
                                                    // even though the image and name reads have already
                                                    // been issued for them.
                                                    if (!info.uid.equals(currentuser)) {
                                                        info.type_req = "";
                                                        adaptertList.add(info);
                                                        adapter_find_friends.notifyDataSetChanged();
                                                    }


                                                }


                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });


                    }
                }
                // This runs straight after the loop, before any nested read has returned, so at
                // this point the adapter only sees the cleared list.
                adapter_find_friends.notifyDataSetChanged();

            }
        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    };
}
