/*
 * Lists the groups the signed-in user belongs to, and offers creating a group or opening pending
 * group requests. onCreateView resolves the user id, falling back to the login screen, and builds
 * the adapter over a shared list. onResume then rebuilds the list through get_groups and refreshes
 * the request banner through get_request_groups. Membership comes from group_users/<uid>, and each
 * row's name and image come from groups/<key>. The tracked listeners are detached by
 * remove_listeners, both before each rebuild and in onDestroy.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrotra.mohammedalaazaki.my_massanger.Login.login;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class frag_groups extends Fragment {

    /**
     * Root view from onCreateView. get_request_groups finds the count label through it.
     */
    private View v;
    private RecyclerView recyclerView;
    private adapter_groups adapter_groups;
    private List<group_info> adaptertList;
    /**
     * Stays null when nobody is signed in.
     */
    private  String current_user;
    private DatabaseReference databaseReference;
    private  LinearLayout lin_g;
    /**
     * The one child listener on group_users/<uid>. Each get_groups call replaces it.
     */
    private ChildEventListener group_users;
    /**
     * Each listed group's gimage listener by group key, detached with group_users.
     */
    private HashMap<String,ValueEventListener> gimage = new HashMap<>();

    public frag_groups(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.frag_groups, container, false);
        // The title view is looked up in the host activity's layout, not in this fragment's view.
        TextView txt_title = (TextView)getActivity().findViewById(R.id.txt_title);
        txt_title.setText("المجموعات");
        recyclerView = v.findViewById(R.id.rec);
        FloatingActionButton btn_add_group = v.findViewById(R.id.floatingActionButton);
        lin_g = (LinearLayout)v.findViewById(R.id.lin_g);
        btn_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_new_group();
            }
        });

        lin_g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                respose_groups();
            }
        });



        databaseReference = FirebaseDatabase.getInstance().getReference();
        // getCurrentUser() returns null when nobody is signed in, so getUid throws. The catch then
        // opens login in a cleared task and leaves current_user null.
        try {
            current_user = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }catch (Exception ex){
            Intent intent = new Intent(getActivity(), login.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter holds this exact list. get_groups clears and refills it in place, so it
        // must not be replaced by a new instance.
        adaptertList = new ArrayList<>();
        adapter_groups = new adapter_groups(getActivity(),adaptertList);
        recyclerView.setAdapter(adapter_groups);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both reads run again on every resume. get_groups first detaches its previous child
        // and image listeners, so repeated resumes do not stack duplicate listeners. With nobody
        // signed in onCreateView has already sent the user to login.
        if (current_user == null)
            return;
        get_groups();
        get_request_groups();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching happens in onDestroy rather than onStop, so the list and images keep updating
        // while the fragment is stopped.
        remove_listeners();
    }

    /**
     * Detaches the group_users child listener and the groups' image listeners.
     */
    private void remove_listeners() {
        if(group_users != null){
            // group_users becomes non-null only after get_groups ran with a uid. So whenever this
            // path is built, current_user is set, and it is the same uid the listener was added
            // under.
            databaseReference.child("group_users").child(current_user).removeEventListener(group_users);
        }
        // Each image listener is removed from the path it was added on, groups/<key>/gimage.
        for(String key : gimage.keySet()){
            databaseReference.child("groups").child(key).child("gimage").removeEventListener(gimage.get(key));
        }
        // Emptying the map means the next rebuild starts with no stale handles.
        gimage.clear();
    }

    private void respose_groups(){
        Intent p = new Intent(getActivity(),respose_groups.class);
        startActivity(p);
    }

    private void add_new_group(){
        // The dialog cannot be cancelled, so only its two buttons close it.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setCancelable(false);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.alert_create_group,null);
        Button btn_add_groups = view.findViewById(R.id.btn_add_groups);
        Button btn_close_alert= view.findViewById(R.id.btn_close_alert);
        EditText txt_group_name = view.findViewById(R.id.txt_group_name);
        btn_add_groups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is passed on as typed, and the dialog closes without waiting for the
                // write.
                create_group(txt_group_name.getText().toString());
                alertDialog.dismiss();
            }
        });

        btn_close_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(view);
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alert_rounded);
        alertDialog.show();
    }

    private void create_group(String s){
        HashMap<String,Object> map = new HashMap<String, Object>();
        map.put("gname",s);
        map.put("gimage","");
       // push().getKey() makes a new unique key locally, before anything is written. The group
       // node starts with the name and an empty gimage.
       String group_ey = databaseReference.child("groups").push().getKey();
       databaseReference.child("groups").child(group_ey).setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
           @Override
           public void onComplete(@NonNull Task<Void> task) {
               // The membership entries are written only after the group node write succeeds. If
               // it fails, nothing new appears in the list.
               if(task.isSuccessful()) {
                   // The creator is recorded in two places: group_users/<uid>/<key>, which
                   // get_groups listens on, and groups/<key>/users/<uid> with the value "3".
                   databaseReference.child("group_users").child(current_user).child(group_ey).setValue("");
                   databaseReference.child("groups").child(group_ey).child("users").child(current_user).setValue("3");
               }
           }
       });
    }

    private void get_groups() {
        // A freshly added child listener fires onChildAdded once for every existing child. Without
        // this clearing and detaching, each resume would append every group a second time.
        adaptertList.clear();
        adapter_groups.notifyDataSetChanged();
        remove_listeners();

        group_users = databaseReference.child("group_users").child(current_user).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                if(snapshot.exists()){
                    // The row is added at once with an empty name and image. The two reads below
                    // fill its fields later and refresh the adapter, so a row can briefly show
                    // blank text.
                    group_info group_info = new group_info();
                    group_info.key_group = snapshot.getKey();
                    group_info.image_group = "";
                    group_info.name_group = "";
                    // The name is read only once. The image uses a persistent listener, kept in
                    // gimage, so a later change to gimage also updates this row.
                    databaseReference.child("groups").child(snapshot.getKey()).child("gname").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if(snapshot.exists()){
                                group_info.name_group = snapshot.getValue().toString();
                                adapter_groups.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                    // Stored under the group key so remove_listeners can find both the exact
                    // instance and its path later.
                    gimage.put(snapshot.getKey(), databaseReference.child("groups").child(snapshot.getKey()).child("gimage").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if(snapshot.exists()){
                                group_info.image_group = snapshot.getValue().toString();
                                adapter_groups.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    }));
                    adaptertList.add(group_info);
                    adapter_groups.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    // Drops the row whose key_group matches the removed child's key.
                    for(int x = 0;x<adaptertList.size();x++) {
                        if (adaptertList.get(x).key_group.equals(snapshot.getKey())) {
                            adaptertList.remove(x);
                            adapter_groups.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }


    private void get_request_groups() {
        // This is a single read, so the banner changes again only on the next onResume.
        databaseReference.child("groups_request").child(current_user).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
              if(snapshot.hasChildren()){
                  lin_g.setVisibility(View.VISIBLE);
                  TextView txt_count_req_groups =v.findViewById(R.id.txt_count_req_groups);
                  int count = 0;
                  // Counts grandchildren, not children: each child of groups_request/<uid> adds
                  // its own child count. Example: two children holding 2 and 1 entries show 3.
                  for(DataSnapshot data :snapshot.getChildren()){
                      count += data.getChildrenCount();
                  }
                  txt_count_req_groups.setText(String.valueOf(count));
              }else {
                  // With no children, the banner is hidden and its count is reset to 0.
                  lin_g.setVisibility(View.GONE);
                  TextView txt_count_req_groups =v.findViewById(R.id.txt_count_req_groups);
                  txt_count_req_groups.setText(String.valueOf(0));
              }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
