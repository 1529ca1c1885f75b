/*
 * Switches a user's automatic reply on and off on a schedule kept in the local sqldb store. Each
 * alarm brings an id and a start_or_end flag. A start alarm writes the message under the user's
 * node in Firebase Realtime Database, marks the row as running and schedules the end alarm through
 * un_active. An end alarm clears those values, marks the row idle, and either schedules the next
 * start through active or, with no weekday selected, deletes the schedule. Both helpers read the
 * first loaded row and the week list, so onReceive must fill those fields before calling them.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Profile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Calendar;
import java.util.List;

public class recever_alarm extends BroadcastReceiver {
    private FirebaseAuth firebaseAuth;
    private DatabaseReference databaseReference;
    private sqldb sqldb;
    /**
     * Both come from the alarm extras; a missing start_or_end reads as 0 and is handled as a
     * start.
     */
    private int start_or_end,id;
    /**
     * The days rows of this schedule, in the order sqldb returns them; active indexes this list by
     * position.
     */
    private List<num_boolean> lin_week;
    private List<array_auto_message> array_auto_messages;
    @Override
    public void onReceive(final Context context, Intent intent) {
        firebaseAuth=FirebaseAuth.getInstance();
        databaseReference= FirebaseDatabase.getInstance().getReference();
        start_or_end=intent.getIntExtra("start_or_end",0);
        id=intent.getIntExtra("id",0);
        sqldb=new sqldb(context);
        lin_week=sqldb.get_weeks(id);
        array_auto_messages=sqldb.select_auto_message_by_id(id);
        // Only the first stored row for this id is used, and only when it belongs to the signed-in
        // user; with nobody signed in nothing is done.
        if(firebaseAuth.getCurrentUser()!=null&&array_auto_messages.get(0).getUser_id().equals(firebaseAuth.getCurrentUser().getUid())){
            if(start_or_end==0){
                // The second write and the end alarm run from onComplete, which fires on failure
                // as well as success, so the chain goes on even if a write fails. The broadcast is
                // held open until the chain ends, so the process is kept alive for it.
                final PendingResult pendingResult=goAsync();
                databaseReference.child("Users").child(firebaseAuth.getCurrentUser().getUid()).child("auto_message").setValue("true").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        databaseReference.child("Users").child(firebaseAuth.getCurrentUser().getUid()).child("auto_message_mm").setValue(array_auto_messages.get(0).getMessage()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // State 1 tells recever_reset that this message was left switched
                                // on, so a later reset clears it.
                                sqldb.update_auto_message(id,1);
                                // pendingResult.finish() comes last, so the receiver ends only
                                // after the end alarm is set.
                                un_active(context);
                                pendingResult.finish();
                            }
                        });
                    }
                });
            }else {
                // These writes are not awaited; the local state and the next alarm are handled at
                // once, whatever Firebase returns.
                databaseReference.child("Users").child(firebaseAuth.getCurrentUser().getUid()).child("auto_message").setValue("false");
                databaseReference.child("Users").child(firebaseAuth.getCurrentUser().getUid()).child("auto_message_mm").setValue("");
                sqldb.update_auto_message(id,0);
                boolean is_alarm=false;
                // Setting i to the size stops the scan at the first selected day; only the fact
                // that one exists is kept.
                for(int i=0;i<lin_week.size();i++){
                    if(lin_week.get(i).isIs_sel()==1) {
                        is_alarm=true;
                        i=lin_week.size();
                    }
                }
                if(is_alarm){
                    active(context);
                }else{
                    //delete table
                    sqldb.delete_auto_message(array_auto_messages.get(0).getId());
                    //cancel alarm
                    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                    // PendingIntent matching ignores extras, so this finds the alarm registered
                    // for this receiver with request code id, whatever extras it carried.
                    Intent intent2 = new Intent(context, recever_alarm.class);
                    intent2.putExtra("id", array_auto_messages.get(0).getId());
                    intent2.putExtra("start_or_end",0);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(array_auto_messages.get(0).getId()),intent2,0);
                    alarmManager.cancel(pendingIntent);
                    array_auto_messages.remove(0);
                }
            }
        }
    }
    /**
     * Schedules the end alarm at the stored end time, today when it is later than the start and
     * otherwise tomorrow: 22:30 to 06:00 ends at 06:00 the next day, 10:15 to 10:45 ends today,
     * and 10:15 to 10:15 ends the next day.
     */
    private void un_active(Context context){
        Calendar calendar =Calendar.getInstance();
        if(array_auto_messages.get(0).getTime_hour_start()>=array_auto_messages.get(0).getTime_hour_end()){
            if(array_auto_messages.get(0).getTime_hour_start()>array_auto_messages.get(0).getTime_hour_end() || array_auto_messages.get(0).getTime_minute_start()>=array_auto_messages.get(0).getTime_minute_end()){
                //end time is not after start time, so it falls on the next day
                calendar.set(Calendar.MINUTE, array_auto_messages.get(0).getTime_minute_end());
                calendar.set(Calendar.HOUR_OF_DAY, array_auto_messages.get(0).getTime_hour_end());
                // The default Calendar is lenient, so day 31 plus one rolls over into the next
                // month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
            }else {
                calendar.set(Calendar.MINUTE, array_auto_messages.get(0).getTime_minute_end());
                calendar.set(Calendar.HOUR_OF_DAY, array_auto_messages.get(0).getTime_hour_end());
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            }
        }else{
            calendar.set(Calendar.MINUTE, array_auto_messages.get(0).getTime_minute_end());
            calendar.set(Calendar.HOUR_OF_DAY, array_auto_messages.get(0).getTime_hour_end());
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        }
        Intent intent = new Intent(context,recever_alarm.class);
        intent.putExtra("id",id);
        intent.putExtra("start_or_end",1);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        // Start and end alarms share request code id and target class, so they are one
        // PendingIntent; FLAG_UPDATE_CURRENT swaps in the new extras and setExact replaces any
        // alarm already set, leaving one pending alarm per schedule.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
    /**
     * Sets the next start alarm on the first selected weekday from today onward, scanning lin_week
     * from today's position and then wrapping to the start of the list.
     */
    private void active(Context context){
        Calendar calendar =Calendar.getInstance();
        //set minute
        calendar.set(Calendar.MINUTE, array_auto_messages.get(0).getTime_minute_start());
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index today-1 is today's entry
        // when the list holds the seven days in order from Sunday.
        int today=calendar.get(Calendar.DAY_OF_WEEK);
        //set hour
        calendar.set(Calendar.HOUR_OF_DAY, array_auto_messages.get(0).getTime_hour_start());
        //set day, today counting while its start is still ahead
        boolean order=true;
        // Example: on Wednesday (today 4) after the start time, the scan begins at index 4; if
        // Friday (num 6) is selected, count is 6-4=2.
        for(int i=calendar.after(Calendar.getInstance())?today-1:today;i<lin_week.size();i++){
            if(lin_week.get(i).isIs_sel()==1){
                int count=lin_week.get(i).getNum()-today;
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+count);
                i=lin_week.size();
                order=false;
            }
        }
        if(order){
            for(int i=0;i<lin_week.size();i++){
                if(lin_week.get(i).isIs_sel()==1){
                    // On Wednesday with only Monday (num 2) selected, count is 7-(4-2)=5; with
                    // only Wednesday selected and its start passed, count is 7, next week.
                    int count=7-(today-lin_week.get(i).getNum());
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+count);
                    i=lin_week.size();
                }
            }
        }
        //active alarm
        Intent intent = new Intent(context,recever_alarm.class);
        intent.putExtra("id",id);
        intent.putExtra("start_or_end",0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
