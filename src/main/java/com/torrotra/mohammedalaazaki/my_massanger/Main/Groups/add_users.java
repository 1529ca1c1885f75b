/*
 * Builds the list of friends who can still be invited to a group. get_friends nests two single
 * reads, members first, so the friends loop can test each key against that snapshot. add_row then
 * reads each remaining friend's profile and appends it to adaptertList, the same list instance
 * handed to adapter_add_user in onCreate. Rows therefore appear as each profile read returns, in
 * arrival order rather than friend order. All reads are one-time, so later database changes do not
 * update the screen.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Groups;

import android.os.Bundle;
import android.view.View;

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

/**
 * Lists my friends (Friends/<me>) who are not members of group "group_id" (groups/<gid>/users).
 * adapter_add_user invites each of them (groups_request) or withdraws the invite.
 */
public class add_users extends AppCompatActivity {

    private DatabaseReference databaseReference;
    private String current_user, group_id;
    private List<info> adaptertList;
    private adapter_add_user adapter_add_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_users);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // This screen needs a signed-in user; getUid is called on the current user with no null
        // check.
        current_user = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The group id from the intent is used directly as a path key, so it must be present.
        group_id = getIntent().getStringExtra("group_id");

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rec);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created before the adapter and only appended to afterwards, never replaced, because the
        // adapter keeps this instance.
        adaptertList = new ArrayList<>();
        adapter_add_user = new adapter_add_user(this, adaptertList, group_id, databaseReference, current_user);
        recyclerView.setAdapter(adapter_add_user);
        get_friends();
    }

    /**
     * Reads the members once, then the friends once; each friend outside the group becomes a row,
     * filled from Users/<uid> (the picture stays empty when can_show_image is "0").
     */
    private void get_friends() {
        databaseReference.child("groups").child(group_id).child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot members) {
                databaseReference.child("Friends").child(current_user).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot friends) {
                        for (DataSnapshot friend : friends.getChildren()) {
                            // Only keys are compared: with members {a, b} and friends {a, c}, only
                            // c reaches add_row.
                            if (members.child(friend.getKey()).exists()) {
                                continue;
                            }
                            add_row(friend.getKey());
                        }
                    }

                    // Read errors are ignored; the list stays as far as it was filled.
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

    private void add_row(String uid) {
        databaseReference.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A friend with no Users entry gets no row.
                if (!snapshot.exists()) {
                    return;
                }
                info info = new info();
                info.uid = snapshot.getKey();
                info.uname = value(snapshot, "uname");
                // With can_show_image "0" the row's image is "" whatever is stored; when it is
                // missing or "1" the stored image is used, or "" when there is none.
                info.image = value(snapshot, "can_show_image").equals("0") ? "" : value(snapshot, "image");
                adaptertList.add(info);
                // Each arriving profile refreshes the whole list, since rows come in one by one.
                adapter_add_user.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /** A child's value as text, or "" when it is missing; respose_groups reads its rows with it too. */
    static String value(DataSnapshot snapshot, String key) {
        Object v = snapshot.child(key).getValue();
        // A missing child and a null value both give "", so callers can call equals on the result
        // without a null check.
        return v == null ? "" : v.toString();
    }
}
