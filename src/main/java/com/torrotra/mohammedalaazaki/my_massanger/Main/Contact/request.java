/*
 * Shows the signed-in user's incoming contact requests as a live list, backed by a child listener
 * on request/<uid>. onCreate builds the list, adapter and RecyclerView. onStart calls get_request,
 * which clears the list and attaches the listener, and onStop detaches it, so the listener only
 * lives while the screen is visible. Each child whose value is "receiver" becomes a row right away
 * with an empty name and image, and single reads under Users/<key> fill those in as they answer. A
 * removed child drops the row with the same uid.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Contact;

import android.annotation.SuppressLint;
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

public class request extends AppCompatActivity {

    /**
     * Database root; every path read or watched here is built from it.
     */
    private DatabaseReference databaseReference ;
    /**
     * Taken once in onCreate; getCurrentUser() is dereferenced directly, so the screen needs a
     * signed-in user.
     */
    private String currentuser;

    /**
     * Shared by reference with adapter_request, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<info> adaptertList ;
    private adapter_request adapter_request ;
    private RecyclerView recyclerView;
    /**
     * Handle returned by addChildEventListener, kept so that onStop removes this exact listener;
     * it is null until the first onStart.
     */
    ChildEventListener request_2 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);

        databaseReference = FirebaseDatabase.getInstance().getReference();
        currentuser = FirebaseAuth.getInstance().getCurrentUser().getUid();


        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.rec);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        adaptertList = new ArrayList<>();

        adapter_request = new adapter_request(request.this,adaptertList);

        recyclerView.setAdapter(adapter_request);


    }

    /**
     * The listener is attached whenever the screen is shown, since onStop detaches it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        get_request();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches from the same request/<uid> path that get_request attached to, and the next
        // onStart attaches a fresh listener.
        if (request_2!=null)
            databaseReference.child("request").child(currentuser).removeEventListener(request_2);
    }

    private void get_request() {
        // Clearing first matters because a newly attached child listener reports every existing
        // child again through onChildAdded; without it, rows would duplicate each time the screen
        // returns.
        adaptertList.clear();
        adapter_request.notifyDataSetChanged();
      request_2 = databaseReference.child("request").child(currentuser).addChildEventListener(new ChildEventListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                if (snapshot.exists()){
                   // The child key is the other user's uid. Only entries whose stored value is the
                   // string "receiver" are listed, and any other value is skipped.
                   if (snapshot.getValue().toString().equals("receiver")){
                    final info info = new info();
                    info.uid = snapshot.getKey();
                      info.type_req = "request";
                      // Name and image start empty, so the row can be bound before the lookups
                      // below answer.
                      info.image = "";
                      info.uname = "";

                    // The lookups run asynchronously and write into the same info object captured
                    // here, then redraw the whole list.
                    databaseReference.child("Users").child(info.uid).child("uname").addListenerForSingleValueEvent(new ValueEventListener() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            info.uname = snapshot.getValue().toString();
                            adapter_request.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                    // The picture is fetched only when can_show_image reads "1". Any other value
                    // leaves the image empty, which shows the placeholder.
                    databaseReference.child("Users").child(info.uid).child("can_show_image").addListenerForSingleValueEvent(new ValueEventListener() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.getValue().toString().equals("1")) {
                                databaseReference.child("Users").child(info.uid).child("image").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        info.image = snapshot.getValue().toString();
                                        adapter_request.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }else {
                                info.image = "";
                                adapter_request.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });




                    // The row is added before the lookups answer, so it first appears without a
                    // name or picture.
                    adaptertList.add(info);

                       adapter_request.notifyDataSetChanged();
                }}
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                // Rows are matched by uid, which onChildAdded set from the child key.
                if (snapshot.exists()){
                for (int x = 0 ; x<adaptertList.size() ; x++){
                    if (adaptertList.get(x).uid.equals(snapshot.getKey())){
                        adaptertList.remove(x);
                        adapter_request.notifyDataSetChanged();
                    }
                }}
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

}
