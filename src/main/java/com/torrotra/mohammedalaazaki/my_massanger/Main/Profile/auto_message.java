/*
 * Shows the signed-in user's auto-reply entries, loaded through sqldb by user id, in a ListView
 * whose adapter reads the shared array_auto_messages list directly. The list is reloaded and
 * redrawn in onResume, so entries added on the add_auto_message screen appear on return. Deleting
 * a row first asks for confirmation, then writes "false" to the user's auto_message node in
 * Firebase. Only after that write completes does it delete the local row, cancel the row's alarm
 * broadcast and remove the item from the list.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Profile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

public class auto_message extends AppCompatActivity {
    private DatabaseReference databaseReference;
    private FirebaseAuth firebaseAuth ;
    private list_adapter list_adapter ;
    private ListView lista ;
    private sqldb sqldb ;
    private FloatingActionButton floatingActionButton ;
    /**
     * The adapter reads this field by index on every call; onResume replaces it with a new list
     * and the delete handlers shrink it.
     */
    private List<array_auto_message>array_auto_messages= new ArrayList<>();
    /**
     * Keeps the dialog most recently built by a delete tap so its "No" button can dismiss it; each
     * new tap overwrites it.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_message);
        firebaseAuth=FirebaseAuth.getInstance();
        databaseReference= FirebaseDatabase.getInstance().getReference() ;
        lista=findViewById(R.id.lista);
        sqldb=new sqldb(this);
        floatingActionButton=findViewById(R.id.floatingActionButton);
        // The adapter is attached while the list is still empty, so getCount is 0 until onResume
        // loads data.
        list_adapter=new list_adapter();
        lista.setAdapter(list_adapter);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add();
            }
        });
    }

    /**
     * No result is read back from the add screen; the new entry shows up only because onResume
     * reloads the list.
     */
    private void add(){
        Intent intent =new Intent(this,add_auto_message.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate. It needs a signed-in
        // user: with none, getCurrentUser returns null and getUid throws.
        array_auto_messages=sqldb.select_auto_message(firebaseAuth.getCurrentUser().getUid());
        // The field now points at a new list, and the adapter reads the field on every call, so
        // this notify is what redraws the rows.
        list_adapter.notifyDataSetChanged();
    }

    class list_adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return array_auto_messages.size();
        }

        @Override
        public Object getItem(int position) {
            return array_auto_messages.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the recycled view is ignored, so each row
            // gets its own listeners bound to its own position.
            View vv=getLayoutInflater().inflate(R.layout.rec_auto_message,null);
            TextView message=vv.findViewById(R.id.message);
            TextView time_start=vv.findViewById(R.id.time_start);
            TextView time_end=vv.findViewById(R.id.time_end);
            ImageView delete=vv.findViewById(R.id.img_delete);
            TextView is_enable=vv.findViewById(R.id.is_enable);
            format_tima_date(array_auto_messages.get(position).getTime_hour_start(),array_auto_messages.get(position).getTime_minute_start(),time_start);
            format_tima_date(array_auto_messages.get(position).getTime_hour_end(),array_auto_messages.get(position).getTime_minute_end(),time_end);
            message.setText(array_auto_messages.get(position).getMessage());
            // A start_or_end of 0 selects the first status label; any other value selects the
            // second.
            if (array_auto_messages.get(position).getStart_or_end()==0){
                is_enable.setText("الرد التلقائي غير مفعل");
            }else {
                is_enable.setText("الرد التلقائي مفعل");
            }
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder=new AlertDialog.Builder(auto_message.this);
                    builder.setTitle("حذف");
                    builder.setMessage("هل انت متأكد من عملية الحذف؟");
                    builder.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // This write happens on every confirmed delete, however many rows
                            // remain. The task result is not checked, so the local steps below run
                            // whether or not the write succeeded.
                            databaseReference.child("Users").child(firebaseAuth.getCurrentUser().getUid()).child("auto_message").setValue("false").addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // Only when the row being deleted is the last one is
                                    // auto_message_mm also set to an empty string before the local delete.
                                    if (array_auto_messages.size()==1){
                                        databaseReference.child("Users").child(firebaseAuth.getCurrentUser().getUid()).child("auto_message_mm").setValue("").addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // The id is read from the list before the remove on
                                                // the last line; removing first would shift the
                                                // positions and target the wrong entry.
                                                sqldb.delete_auto_message(array_auto_messages.get(position).getId());
                                                //delete alarm manager
                                                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                                Intent intent=new Intent(auto_message.this,recever_alarm.class);
                                                intent.putExtra("id",array_auto_messages.get(position).getId());
                                                intent.putExtra("start_or_end",0);
                                                // Cancelling only works if this PendingIntent
                                                // matches the one used when the alarm was scheduled:
                                                // same receiver class and request code parseInt(id).
                                                // Extras do not count in that match. The id must be
                                                // a numeric string, or parseInt throws
                                                // NumberFormatException.
                                                PendingIntent pendingIntent= PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(array_auto_messages.get(position).getId()),intent,0);
                                                alarmManager.cancel(pendingIntent);
                                                // position was captured when the row was built;
                                                // notify redraws the list so later rows get rebuilt
                                                // with their new positions.
                                                array_auto_messages.remove(position);list_adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }else {
                                        // Same steps as the last-row branch, except that
                                        // auto_message_mm is left unchanged.
                                        sqldb.delete_auto_message(array_auto_messages.get(position).getId());
                                        //delete alarm manager
                                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                        Intent intent=new Intent(auto_message.this,recever_alarm.class);
                                        intent.putExtra("id",array_auto_messages.get(position).getId());
                                        intent.putExtra("start_or_end",0);
                                        PendingIntent pendingIntent= PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(array_auto_messages.get(position).getId()),intent,0);
                                        alarmManager.cancel(pendingIntent);
                                        array_auto_messages.remove(position);list_adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                    builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (alertDialog!=null){alertDialog.dismiss();}
                        }
                    });

                    // Stored in the field so the negative button can dismiss this exact dialog.
                    alertDialog=builder.create();
                    alertDialog.show();
                }
            });
            return vv;
        }
    }

    /**
     * Turns a 24-hour hour (0–23) and a minute into 12-hour text with a two-digit minute, a suffix
     * string resource and a trailing space. The hour itself is not padded. Examples: 0,5 gives
     * "12:05 " plus sabahan; 12,30 gives "12:30 " plus masa; 15,7 gives "3:07 " plus masa; 9,45
     * gives "9:45 " plus sabahan.
     */
    public void format_tima_date(int hour,int min,TextView time){
        // Hours 12–23 take the masa suffix; 12 stays 12, while 13–23 drop by 12.
        if (hour>11){
            if (hour==12){
                if (min<10){
                    time.setText(String.valueOf("12:0"+min)+" "+getResources().getString(R.string.masa)+" ");
                }else {
                    time.setText(String.valueOf("12:"+min)+" "+getResources().getString(R.string.masa)+" ");
                }

            }else {
                // The "0" prefix pads single-digit minutes, so 15,7 becomes "3:07" rather than
                // "3:7".
                if (min<10){
                    time.setText(String.valueOf((hour-12)+":0"+min)+" "+getResources().getString(R.string.masa)+" ");
                }else {
                    time.setText(String.valueOf((hour-12)+":"+min)+" "+getResources().getString(R.string.masa)+" ");
                }
            }
        }else {
            // Midnight (hour 0) is shown as 12 with the sabahan suffix, not as 0.
            if (hour==0){
                if (min<10){
                    time.setText(String.valueOf("12:0"+min)+" "+getResources().getString(R.string.sabahan)+" ");
                }else {
                    time.setText(String.valueOf("12:"+min)+" "+getResources().getString(R.string.sabahan)+" ");
                }
            }else {
                // Hours 1–11 are printed as they are, with the sabahan suffix.
                if (min<10){time.setText(String.valueOf((hour)+":0"+min)+" "+getResources().getString(R.string.sabahan)+" ");
                }else {
                    time.setText(String.valueOf((hour)+":"+min)+" "+getResources().getString(R.string.sabahan)+" ");
                }
            }
        }
    }

}
