/*
 * Lists the signed-in user's pending group invitations. One read of groups_request/<me> walks
 * every inviter key and each group id under it, and each pair starts a second read of
 * groups/<gid>. That read either adds a row with the group's name and picture or deletes an
 * invitation whose group no longer exists. Rows go into adaptertList, the list handed to
 * adapter_response, and the adapter is notified after each addition. Rows therefore appear in the
 * order the group reads finish, not in database order.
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
 * Lists my group invitations, groups_request/<me>/<inviter>/<gid>, one row per group with its name
 * and picture. adapter_response accepts (role "0") or declines them.
 */
public class respose_groups extends AppCompatActivity {

    private DatabaseReference databaseReference;
    private String current_user;
    /**
     * Filled asynchronously by add_row with one entry per invitation whose group still exists;
     * starts empty, so the screen shows nothing until the first group read returns.
     */
    private List<info> adaptertList;
    private adapter_response adapter_response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_respose_groups);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // The uid scopes the invitation read to groups_request/<me>.
        current_user = FirebaseAuth.getInstance().getCurrentUser().getUid();

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rec);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list and adapter exist before get_invitations runs, so every callback has somewhere
        // to add its row.
        adaptertList = new ArrayList<>();
        adapter_response = new adapter_response(this, adaptertList);
        recyclerView.setAdapter(adapter_response);
        get_invitations();
    }

    /**
     * One read: the adapter removes rows itself when they are answered. In each row uid is the
     * inviter and type_req the group id, as adapter_response expects.
     */
    private void get_invitations() {
        // A single read, not a live listener: invitations that arrive later appear only when the
        // screen is opened again.
        databaseReference.child("groups_request").child(current_user).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The first level is keyed by inviter uid and the second by group id. Two inviters
                // asking for the same group give two rows, e.g. A/g1 and B/g1 become rows (A, g1)
                // and (B, g1).
                for (DataSnapshot inviter : snapshot.getChildren()) {
                    for (DataSnapshot group : inviter.getChildren()) {
                        add_row(inviter.getKey(), group.getKey());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Both parameters are final because the anonymous listener reads them after this method has
     * returned.
     */
    private void add_row(final String inviter, final String group_id) {
        databaseReference.child("groups").child(group_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing group node means the group was closed.
                if (!snapshot.exists()) {
                    // The group was closed since: its invitation can only be dropped.
                    databaseReference.child("groups_request").child(current_user).child(inviter).child(group_id).removeValue();
                    return;
                }
                // uid carries the inviter and type_req the group id, the two keys adapter_response
                // needs to answer or delete this exact invitation.
                info info = new info();
                info.uid = inviter;
                info.type_req = group_id;
                info.uname = add_users.value(snapshot, "gname");
                info.image = add_users.value(snapshot, "gimage");
                adaptertList.add(info);
                // A full refresh per row; with k invitations it runs k times as the reads finish.
                adapter_response.notifyDataSetChanged();
            }

            // A cancelled group read adds no row and leaves the invitation in place.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
