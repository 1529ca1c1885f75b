/*
 * Shows the signed-in user's contacts screen: live counts of pending friend requests and of
 * blocked users, a list of friends, and a detail card with message, block and delete actions.
 * onCreateView resolves the current uid, then ids() binds views and handlers, rec_init() builds
 * the adapter, and get_friends() fills the list from Friends/<uid> with one Users profile read per
 * friend, while get_counts() keeps the two counters current. The three long-lived listeners are
 * held in fields so onDestroy can detach them from the same paths. The static user_id is the
 * target of the card's actions. Block and delete rewrite both users' Friends and massages entries,
 * and the friends listener then drops the matching row.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrotra.mohammedalaazaki.my_massanger.Login.login;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.chat;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class frag_contact extends Fragment {

    private FirebaseAuth firebaseAuth;
    private DatabaseReference databaseReference;

    private View v;
    /**
     * Uid of the signed-in user and the key under which request, block_users and Friends are read;
     * it is set once in onCreateView before any listener is registered.
     */
    private String current_user;

    private ImageView img_add_con;
    /**
     * Backing list for the friends adapter; get_friends keeps at most one row per uid by replacing
     * a matching row before it would append.
     */
    private List<info> adaptertList;
    private RecyclerView recyclerView;
    private CardView card_freinds;

    private ImageView close_card;

    private Button btn_block,btn_send_message,btn_delete_user;
    private TextView txt_name_user;
    private CircleImageView profile_image;
    private TextView txt_count_req_freind,block_count;
    /**
     * Holds the last confirmation dialog from block_user or delete_user, whose cancel buttons
     * dismiss it through this field; add_user uses its own local dialog instead.
     */
    private AlertDialog alertDialog;
    private adapter_frag_friends adapter_frag_friends;
    /**
     * Profile field that find_friends is told to search on: "uname", "email" or "phone", chosen by
     * the radio buttons in the search dialog.
     */
    private String qu="uname";
    /**
     * Registered listeners kept so onDestroy can remove them from the same request and block_users
     * paths.
     */
    private ValueEventListener request,block;
    private ChildEventListener friends;



    /**
     * Both counters are recomputed from zero on every snapshot, never carried across snapshots.
     */
    private int requst_freind_count=0;
    private int block_user_count=0;

    /**
     * Static, so it is shared by every instance. send_message, block_user and delete_user read it.
     * It is reset to "" on each onCreateView and to null in onStop, which also closes the card.
     */
    protected static String user_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        v= inflater.inflate(R.layout.frag_contact,container,false);

        databaseReference= FirebaseDatabase.getInstance().getReference();
        firebaseAuth=FirebaseAuth.getInstance();


        try {
            // getCurrentUser() returns null when nobody is signed in, so getUid() throws and
            // control goes to the catch; any exception from ids() or get_counts() also lands
            // there.
            current_user=firebaseAuth.getCurrentUser().getUid();
            // Clears a card target left by an earlier instance, since the field is static.
            user_id="";

            ids();
            get_counts();
        }
        catch (Exception e)
        {
            // no signed-in user: back to the login screen
            Intent intent=new Intent(getActivity(), login.class);
            // Together these flags start login in a new task and clear the existing activities
            // from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        return v;
    }


    private void ids() {

        txt_count_req_freind=v.findViewById(R.id.txt_count_req_freind);
        block_count=v.findViewById(R.id.block_count);
        // icon_1 and txt_title are looked up in the host activity, not in this fragment's layout,
        // so this screen takes over a shared icon and title; getActivity() must be non-null here.
        img_add_con=getActivity().findViewById(R.id.icon_1);
        recyclerView=v.findViewById(R.id.rec_friends);
        img_add_con.setVisibility(View.VISIBLE);
        img_add_con.setImageResource(R.drawable.ic_add_user);
        ((TextView)getActivity().findViewById(R.id.txt_title)).setText("جهات الأتصال");


        img_add_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_user();
            }
        });


        // c1 opens the friend-request screen and c2 the block list.
        CardView card_requests=v.findViewById(R.id.c1);
        CardView card_blocks=v.findViewById(R.id.c2);

        card_requests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go_to_request();
            }
        });

        card_blocks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go_to_block();
            }
        });

        card_freinds=v.findViewById(R.id.card_freinds);
        close_card=v.findViewById(R.id.close_card);
        btn_block=v.findViewById(R.id.btn_block);
        btn_send_message=v.findViewById(R.id.btn_send_message);
        btn_delete_user=v.findViewById(R.id.btn_delete_user);
        txt_name_user=v.findViewById(R.id.txt_name_user);
        profile_image=v.findViewById(R.id.profile_image);


        btn_send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_message();
            }
        });

        btn_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                block_user();
            }
        });

        btn_delete_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete_user();
            }
        });

        close_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the card; user_id keeps its value until onStop.
                card_freinds.setVisibility(View.GONE);
            }
        });

        // Must run after the card views above are found, because the adapter receives
        // card_freinds, profile_image and txt_name_user when it is built.
        rec_init();
    }

    private void add_user() {

     try {
         // This local dialog shadows the alertDialog field, so the buttons below dismiss the
         // search dialog and not a block or delete prompt.
         AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
         View view= LayoutInflater.from(getActivity()).inflate(R.layout.alert_search,null,false);


         TextView txt_title=view.findViewById(R.id.txt_title);
         TextView btn_save=view.findViewById(R.id.btn_save);
         TextView btn_cancle=view.findViewById(R.id.btn_cancle);
         RadioButton radio_search_1=view.findViewById(R.id.radio_search_1);
         RadioButton radio_search_2=view.findViewById(R.id.radio_search_2);
         RadioButton radio_search_3=view.findViewById(R.id.radio_search_3);

         EditText input=view.findViewById(R.id.input);

         // Resets the search key each time the dialog opens, so a choice made in an earlier dialog
         // does not carry over, and shows the first option's hint to match.
         qu="uname";
         input.setHint("البحث بأسم الصديق");
         txt_title.setText("البحث عن الأصدقاء");
         radio_search_1.setText("البحث بأسم الصديق");
         radio_search_2.setText("البحث بالبريد الألكتروني الخاص بالصديق");
         radio_search_3.setText("البحث رقم الهاتف الخاص بالصديق");


         radio_search_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 // Acts only on the check event and ignores the uncheck event of the other option,
                 // so qu follows the option just chosen.
                 if (isChecked)
                 {
                     qu="uname";
                     input.setHint("البحث بأسم الصديق");
                 }
             }
         });

         radio_search_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 if (isChecked)
                 {
                     qu="email";
                     input.setHint("البحث بالبريد الألكتروني الخاص بالصديق");
                 }
             }
         });

         radio_search_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 if (isChecked)
                 {
                     qu="phone";
                     input.setHint("البحث برقم الهاتف الخاص بالصديق");
                 }
             }
         });


         btn_save.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 alertDialog.dismiss();
                 // find_friends receives the raw input text as val and the chosen key as qu; empty
                 // input is passed on unchanged.
                 Intent intent=new Intent(getActivity(), find_friends.class);
                 intent.putExtra("val",input.getText().toString());
                 intent.putExtra("qu",qu);
                 startActivity(intent);
             }
         });

         btn_cancle.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 alertDialog.dismiss();
             }
         });

         alertDialog.setView(view);
         // Not cancelable, so only the save and cancel buttons close it.
         alertDialog.setCancelable(false);
         alertDialog.show();

     }catch (Exception e){}


    }


    @Override
    public void onStop() {
        super.onStop();
        user_id=null;
        // card_freinds is still null when onCreateView took the login path before ids() ran.
        if (card_freinds != null)
            card_freinds.setVisibility(View.GONE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the count and friends listeners so they stop writing to this fragment's views
        // after destroy.
        if (request !=null)
            databaseReference.child("request").child(current_user).removeEventListener(request);
        if (block !=null)
            databaseReference.child("block_users").child(current_user).removeEventListener(block);
        if (friends !=null)
            databaseReference.child("Friends").child(current_user).removeEventListener(friends);

    }

    private void get_counts() {
        // The listener fires once with the current data and again on every change, each time with
        // the whole request/<uid> node, which is why the counter starts at zero. Example: children
        // valued "receiver", "sender", "receiver" show 2. Every child must have a value for
        // toString().
        request=  databaseReference.child("request").child(current_user).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                requst_freind_count=0;
                // A missing node means no requests, so the counter shows 0.
                if (dataSnapshot.exists())
                {
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        if (dataSnapshot1.getValue().toString().equals("receiver"))
                            requst_freind_count++;
                    }
                    txt_count_req_freind.setText(String.valueOf(requst_freind_count));
                }
                else
                    txt_count_req_freind.setText("0");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The block listener is kept in the block field, so onDestroy can remove it too.
        block=  databaseReference.child("block_users").child(current_user).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                block_user_count=0;
                if (dataSnapshot.exists())
                {
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        // Only "0" entries count, meaning users this account blocked; "1" entries,
                        // where this account was blocked, are skipped. Example: {a:"0", b:"1",
                        // c:"0"} shows 2.
                        if (dataSnapshot1.getValue().toString().equals("0"))
                            block_user_count++;
                    }
                    block_count.setText(String.valueOf(block_user_count));
                }
                else
                    block_count.setText("0");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    private void rec_init() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adaptertList=new ArrayList<>();
        // Shares adaptertList and the card views with the adapter; get_friends changes the list
        // and then calls notifyDataSetChanged.
        adapter_frag_friends=new adapter_frag_friends(getActivity(),adaptertList,card_freinds,profile_image,txt_name_user);
        recyclerView.setAdapter(adapter_frag_friends);
        get_friends();
    }

    private void get_friends() {

            adaptertList.clear();
            // onChildAdded fires for every friend already stored and then for each one added
            // later; each key is a friend uid whose profile is then read once from Users.
            friends = databaseReference.child("Friends").child(current_user).addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    if (dataSnapshot.exists())
                    {
                        // The list changes only when each profile read returns, so rows are added
                        // in the order the reads complete.
                        databaseReference.child("Users").child(dataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists())
                                {
                                    info info=new info();
                                    info.uname=dataSnapshot.child("uname").getValue().toString();
                                    info.image="";
                                    // A can_show_image of "0" hides the picture by leaving image
                                    // empty; any other value uses the stored image. The profile
                                    // needs uname and can_show_image, and also image when it is
                                    // shown.
                                    if (!dataSnapshot.child("can_show_image").getValue().toString().equals("0"))
                                        info.image=dataSnapshot.child("image").getValue().toString();
                                    else
                                        info.image="";
                                    info.uid=dataSnapshot.getKey();
                                    // flag records whether this uid already has a row; a match
                                    // replaces that row in place, so a repeated add never
                                    // duplicates a friend.
                                    boolean  flag=false;
                                    for (int i=0;i<adaptertList.size();i++)
                                    {
                                        if (info.uid.equals(adaptertList.get(i).uid)) {

                                            info.uname = dataSnapshot.child("uname").getValue().toString();
                                            if (!dataSnapshot.child("can_show_image").getValue().toString().equals("0"))
                                                info.image = dataSnapshot.child("image").getValue().toString();
                                            else
                                                info.image = "";

                                            adaptertList.set(i, info);
                                            adapter_frag_friends.notifyDataSetChanged();
                                            flag = true;
                                        }
                                    }
                                    // A uid not yet listed is appended at the end.
                                    if (flag==false)
                                    {
                                        adaptertList.add(info);
                                        adapter_frag_friends.notifyDataSetChanged();
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                    // Drops the row whose uid matches the removed Friends key; this is how
                    // block_user and delete_user make the friend leave the list.
                    if (dataSnapshot.exists()) {
                        for (int i = 0; i < adaptertList.size(); i++) {
                            if (adaptertList.get(i).uid.equals(dataSnapshot.getKey())) {
                                adaptertList.remove(i);
                                adapter_frag_friends.notifyDataSetChanged();
                            }
                        }
                        }
                    }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

    }

    private void go_to_request() {
        // request.class is a class literal, so it names a type and not the listener field of the
        // same name.
        startActivity(new Intent(getActivity(),request.class));
    }

    private void go_to_block() {
        startActivity(new Intent(getActivity(),block_list.class));
    }

    private void send_message() {
        // Hides the card before leaving, so it is closed on return.
        card_freinds.setVisibility(View.GONE);
        Intent intent = new Intent(getActivity(), chat.class);
        // Passes the static user_id as user_id and from_where 0 to the chat screen.
        intent.putExtra("user_id", user_id);
        intent.putExtra("from_where", 0);
        startActivity(intent);
    }

    private void block_user() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("حظر المستخدم");
        alert.setMessage("في حالة حظر المستخدم سيتم مسح جميع الرسائل المحفوظه بينك و بين المستخدم");
        alert.setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // alertDialog is assigned below before the dialog is shown, so this refers to the
                // dialog this button belongs to.
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });

        alert.setPositiveButton("حظر", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Removes the message history and the friendship in both directions; the Friends
                // removal fires onChildRemoved in get_friends, which drops the row. No write waits
                // for completion, so the snackbar appears before the writes are confirmed.
                databaseReference.child("massages").child(current_user).child(user_id).removeValue();
                databaseReference.child("massages").child(user_id).child(current_user).removeValue();
                databaseReference.child("Friends").child(current_user).child(user_id).removeValue();
                databaseReference.child("Friends").child(user_id).child(current_user).removeValue();
                // "0" marks the blocker's side, "1" the blocked user's side
                databaseReference.child("block_users").child(current_user).child(user_id).setValue("0");
                databaseReference.child("block_users").child(user_id).child(current_user).setValue("1");

                // The new "0" entry is picked up by the block listener, so block_count goes up by
                // one without extra code.
                Snackbar.make(getActivity().findViewById(R.id.parent),"تم حظر المستخدم",Snackbar.LENGTH_SHORT).show();
                card_freinds.setVisibility(View.GONE);
            }
        });

        // Stored in the field so the cancel listener above can dismiss it.
        alertDialog = alert.create();
        alertDialog.show();
    }

    private void delete_user() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("حذف المستخدم");
        alert.setMessage("في حالة حذف المستخدم سيتم مسح جميع الرسائل المحفوظه بينك و بين المستخدم");
        alert.setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });
        alert.setPositiveButton("حذف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Makes the same two-way removals as block_user but writes no block_users entries,
                // so block_count does not change.
                databaseReference.child("massages").child(current_user).child(user_id).removeValue();
                databaseReference.child("massages").child(user_id).child(current_user).removeValue();
                databaseReference.child("Friends").child(current_user).child(user_id).removeValue();
                databaseReference.child("Friends").child(user_id).child(current_user).removeValue();

                Snackbar.make(getActivity().findViewById(R.id.parent),"تم حذف المستخدم",Snackbar.LENGTH_SHORT).show();
                card_freinds.setVisibility(View.GONE);
            }
        });

        alertDialog = alert.create();
        alertDialog.show();
    }



}
