/*
 * Rebuilds the automatic-message alarms when its broadcast arrives, first starting service_network
 * as a foreground service if it is not running. For each schedule of the signed-in user, a waiting
 * one (state 0) gets its start alarm set again or, with no weekday selected, is deleted with its
 * alarm cancelled. One left running (state 1) has its Firebase values cleared, goes back to 0 and
 * gets its next start alarm. The loop position index is shared with active, which reads the
 * current schedule's times through it.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.torrotra.mohammedalaazaki.my_massanger.Main.Profile.array_auto_message;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Profile.num_boolean;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Profile.recever_alarm;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Profile.sqldb;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Calendar;
import java.util.List;

public class recever_reset extends BroadcastReceiver {
    private FirebaseAuth firebaseAuth;
    private DatabaseReference databaseReference;
    private sqldb sqldb;
    private Context context;
    private List<num_boolean> lin_week;
    private List<array_auto_message> array_auto_messages;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure, including one from the service start, ends the broadcast silently.
        try {
            // Stored first because isMyServiceRunning reads this field.
            this.context = context;
            if (!isMyServiceRunning(service_network.class)) {
                ContextCompat.startForegroundService(context, new Intent(context, service_network.class));
            }
            firebaseAuth = FirebaseAuth.getInstance();
            databaseReference = FirebaseDatabase.getInstance().getReference();
            sqldb = new sqldb(context);
            reset_auto_message();
        } catch (Exception ex) {
        }
    }

    /**
     * Loop position of reset_auto_message, read by active to choose the schedule whose times it
     * uses; it has meaning only while that loop runs.
     */
    int index = 0;

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void reset_auto_message() {
        try {
            // With nobody signed in getCurrentUser() returns null, the call throws and the catch
            // ends the pass with nothing changed.
            array_auto_messages = sqldb.select_auto_message(firebaseAuth.getCurrentUser().getUid());
            for (index = 0; index < array_auto_messages.size(); index++) {
                // Loaded before the branches, because active takes no list argument and reads this
                // field for the current schedule's days.
                lin_week = sqldb.get_weeks(Integer.parseInt(array_auto_messages.get(index).getId()));
                if (array_auto_messages.get(index).getUser_id().equals(firebaseAuth.getCurrentUser().getUid())) {
                    if (array_auto_messages.get(index).getStart_or_end() == 0) {
                        boolean is_alarm = false;
                        for (int i = 0; i < lin_week.size(); i++) {
                            if (lin_week.get(i).isIs_sel() == 1) {
                                is_alarm = true;
                                i = lin_week.size();
                            }
                        }
                        if (is_alarm) {
                            active(context, Integer.parseInt(array_auto_messages.get(index).getId()));
                        } else {
                            //delete table
                            sqldb.delete_auto_message(array_auto_messages.get(index).getId());
                            //cancel alarm
                            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            Intent intent2 = new Intent(context, recever_alarm.class);
                            intent2.putExtra("id", array_auto_messages.get(index).getId());
                            intent2.putExtra("start_or_end", 0);

                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(array_auto_messages.get(index).getId()), intent2, 0);
                            alarmManager.cancel(pendingIntent);
                            array_auto_messages.remove(index);
                            // the next message has moved into this slot
                            index--;
                        }

                    } else {
                        un_active(context, Integer.parseInt(array_auto_messages.get(index).getId()));
                    }
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Handles a schedule whose message was left switched on: it clears the two Firebase values
     * without waiting for them, marks the row idle and sets its next start. With no day selected
     * neither loop in active moves the date, so the alarm is set for today at the start time.
     */
    private void un_active(Context context, int id) {
        databaseReference.child("Users").child(firebaseAuth.getCurrentUser().getUid()).child("auto_message").setValue("false");
        databaseReference.child("Users").child(firebaseAuth.getCurrentUser().getUid()).child("auto_message_mm").setValue("");
        sqldb.update_auto_message(id, 0);
        active(context, id);
    }
    /**
     * Works like active in recever_alarm, but takes the times from array_auto_messages at index.
     * On Saturday (today 7) after the start time, the first loop begins at index 7 and does not
     * run; with only Monday selected the wrap gives count 7-(7-2)=2.
     */
    private void active(Context context, int id) {
        Calendar calendar = Calendar.getInstance();
        //set minute
        calendar.set(Calendar.MINUTE, array_auto_messages.get(index).getTime_minute_start());
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        //set hour
        calendar.set(Calendar.HOUR_OF_DAY, array_auto_messages.get(index).getTime_hour_start());
        //set day, today counting while its start is still ahead
        boolean order = true;
        for (int i = calendar.after(Calendar.getInstance()) ? today - 1 : today; i < lin_week.size(); i++) {
            if (lin_week.get(i).isIs_sel() == 1) {
                int count = lin_week.get(i).getNum() - today;
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + count);
                i = lin_week.size();
                order = false;
            }
        }
        if (order) {
            for (int i = 0; i < lin_week.size(); i++) {
                if (lin_week.get(i).isIs_sel() == 1) {
                    int count = 7 - (today - lin_week.get(i).getNum());
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + count);
                    i = lin_week.size();
                }
            }
        }
        //active alarm
        try {
            Intent intent = new Intent(context, recever_alarm.class);
            intent.putExtra("id", id);
            intent.putExtra("start_or_end", 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
            // Uses the same request code and target as the end alarm for this id, so setExact
            // replaces whichever of the two was pending; errors here are ignored.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {

        }
    }
}
