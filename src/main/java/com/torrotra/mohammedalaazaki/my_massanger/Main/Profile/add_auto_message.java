/*
 * Lets the signed-in user set up an automatic message with a start time, an end time and a set of
 * week days, saves it through sqldb, and schedules one exact alarm for the next start. onCreate
 * wires the views, builds the seven-entry lin_week list and seeds both times with the current
 * time. The day tiles flip their own look in onClick and the matching lin_week flag in settts. The
 * two time pickers store 24-hour values in the minute and hour fields and show a 12-hour label.
 * Saving needs non-empty text and a passing connection check; set_alarm then stores the message
 * and its day flags and registers a broadcast to recever_alarm.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Profile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torrotra.mohammedalaazaki.my_massanger.Main.service.service_network;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class add_auto_message extends AppCompatActivity implements View.OnClickListener {
    /**
     * One entry per week day, built with numbers 1 to 7 and flag 0; set_alarm compares getNum()
     * with Calendar.DAY_OF_WEEK, where 1 is Sunday, so an entry's number is its calendar day.
     */
    private ArrayList <num_boolean> lin_week=new ArrayList<num_boolean>();
    private FirebaseAuth firebaseAuth;
    private sqldb sql;
    /**
     * These four fields hold 24-hour values; setdefulttime seeds them, the pickers overwrite them,
     * and set_alarm reads them.
     */
    private  int minute_al_s;
    private  int hour_al_s;
    private  int hour_al_e;
    private  int minute_al_e;
    private FloatingActionButton btn_time_alarm_s;
    private FloatingActionButton btn_time_alarm_e;
    private TextView txt_time_alaem_e;
    private TextView txt_time_alaem_s;
    private LinearLayout lin_weeks;
    private EditText txt_message;
    private FloatingActionButton floatingActionButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_auto_message);
        firebaseAuth=FirebaseAuth.getInstance();
        sql=new sqldb(this);
        getSupportActionBar().setTitle("إضافة الرسائل التلقائية");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
         btn_time_alarm_s=(FloatingActionButton) findViewById(R.id.btn_time_alarm_s);
         btn_time_alarm_e=(FloatingActionButton) findViewById(R.id.btn_time_alarm_e);
        lin_weeks=(LinearLayout) findViewById(R.id.lin_weeks);
       txt_time_alaem_s=(TextView) findViewById(R.id.txt_time_alaem_s);
        txt_time_alaem_e=(TextView) findViewById(R.id.txt_time_alaem_e);
        txt_message=(EditText) findViewById(R.id.txt_message);
        floatingActionButton=(FloatingActionButton) findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-text check runs first, so the connection check and set_alarm only
                // happen when there is text to save.
                if(txt_message.getText().toString().isEmpty()){
                    Toast.makeText(add_auto_message.this, "الرجاء ادخال نص الرسالة و إعادة المحاولة", Toast.LENGTH_SHORT).show();
                }
                else {
                    if(service_network.isConnect())
                    {
                        set_alarm();
                    }
                    else{
                        Toast.makeText(add_auto_message.this, "الرجاء التحقق من الأتصال بالأنترنت و إعادة المحاولة", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });
        // The list must be built before the tile listeners run, because any tap reaches settts,
        // which indexes lin_week.get(0) to lin_week.get(6).
        add_lin_week();
        setonclicks_weeks();
        setonclicks_s();
        setonclicks_e();
        setdefulttime();


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // back button
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }


    private void add_lin_week(){
        lin_week.add(new num_boolean(1,0));
        lin_week.add(new num_boolean(2,0));
        lin_week.add(new num_boolean(3,0));
        lin_week.add(new num_boolean(4,0));
        lin_week.add(new num_boolean(5,0));
        lin_week.add(new num_boolean(6,0));
        lin_week.add(new num_boolean(7,0));
    }


    /**
     * Assumes lin_weeks has at least seven children, each with its own id, since getChildAt(i) is
     * read for i from 0 to 6 and every child is cast to LinearLayout.
     */
    public void setonclicks_weeks(){
    for(int i=0;i<7;i++){
    ((LinearLayout) findViewById(lin_weeks.getChildAt(i).getId())).setOnClickListener(this);
}
    }
    /**
     * Each tap flips both the tile's look and its lin_week flag, so the two stay in step only as
     * long as every change goes through this method.
     */
    @Override
    public void onClick(View v) {
        LinearLayout l=(LinearLayout) findViewById(v.getId());
        // The tile's first child must be its TextView, because its text colour is what records
        // whether the tile is on.
        TextView t=(TextView) findViewById(l.getChildAt(0).getId());
        settts(v.getId());
        // -1 is 0xffffffff, plain white, as an ARGB int. Any other colour means the tile is off,
        // so it turns on with a dark background and white text. White means it is on, so it
        // reverts to grey text with the plain tile background.
        if (t.getCurrentTextColor()!=-1){
            l.setBackgroundResource(R.color.colorPrimaryDark);
            t.setTextColor(0xffffffff);
        }
        else{
            if( Build.VERSION.SDK_INT<21){
                t.setTextColor(0xff888888);
                l.setBackgroundResource(R.drawable.boreder);
            }
            else{
                l.setBackgroundResource(R.drawable.lin_weeks);
                t.setTextColor(0xff888888);
            }
        }
    }
// lin_week_1 is the first view in the row and maps to list index 6, the others shift down by one
private void  settts(int id){
    // Each branch flips one flag between 0 and 1. Example: tapping lin_week_2 flips index 0, the
    // entry numbered 1 (Sunday), and tapping lin_week_1 flips index 6, numbered 7 (Saturday).
    if(id==R.id.lin_week_1){
        if(lin_week.get(6).isIs_sel()==0){
            lin_week.get(6).setIs_sel(1);
        }
        else{
            lin_week.get(6).setIs_sel(0);
        }
    }
    else  if(id==R.id.lin_week_2){
        if(lin_week.get(0).isIs_sel()==0){
            lin_week.get(0).setIs_sel(1);
        }
        else{
            lin_week.get(0).setIs_sel(0);
        }
    }
    else  if(id==R.id.lin_week_3){
        if(lin_week.get(1).isIs_sel()==0){
            lin_week.get(1).setIs_sel(1);
        }
        else{
            lin_week.get(1).setIs_sel(0);
        }
    }
    else  if(id==R.id.lin_week_4){
        if(lin_week.get(2).isIs_sel()==0){
            lin_week.get(2).setIs_sel(1);
        }
        else{
            lin_week.get(2).setIs_sel(0);
        }
    }
    else  if(id==R.id.lin_week_5){
        if(lin_week.get(3).isIs_sel()==0){
            lin_week.get(3).setIs_sel(1);
        }
        else{
            lin_week.get(3).setIs_sel(0);
        }
    }
    else  if(id==R.id.lin_week_6){
        if(lin_week.get(4).isIs_sel()==0){
            lin_week.get(4).setIs_sel(1);
        }
        else{
            lin_week.get(4).setIs_sel(0);
        }
    }
    else  if(id==R.id.lin_week_7){
        if(lin_week.get(5).isIs_sel()==0){
            lin_week.get(5).setIs_sel(1);
        }
        else{
            lin_week.get(5).setIs_sel(0);
        }
    }
}


    private void setonclicks_s(){

        btn_time_alarm_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog opens at the current time. The false argument gives a 12-hour dial,
                // but onTimeSet still gets hourOfDay from 0 to 23.
                final Calendar c = Calendar.getInstance();
                new TimePickerDialog(add_auto_message.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                       // Turns the 24-hour value into a 12-hour label: hour 0 shows as 12, hours
                       // 13 to 23 drop by 12, and minutes under 10 get a leading 0. One suffix
                       // goes on hours 0 to 11, the other on 12 and later. Example: 15:05 gives
                       // "3:05" with the second suffix.
                       if(hourOfDay<=11){
                           if(hourOfDay==0){
                               if(minute<10){txt_time_alaem_s.setText(String.valueOf("12:0"+(minute))+" ص ");}
                               else{
                               txt_time_alaem_s.setText(String.valueOf("12:"+(minute))+" ص ");}
                           }
                           else {
                               if(minute<10){txt_time_alaem_s.setText(String.valueOf((hourOfDay)+":0"+(minute))+" ص ");}
                               else{
                                   txt_time_alaem_s.setText(String.valueOf((hourOfDay)+":"+(minute))+" ص ");}
                           }
                       }
                       else{
                          if(hourOfDay==12){
                              if(minute<10){txt_time_alaem_s.setText(String.valueOf("12:0"+(minute))+" م ");}
                              else{
                              txt_time_alaem_s.setText(String.valueOf("12:"+(minute))+" م ");}
                          }
                          else {
                              if(minute<10){txt_time_alaem_s.setText(String.valueOf((hourOfDay-12)+":0"+(minute))+" م ");}
                              else{
                                  txt_time_alaem_s.setText(String.valueOf((hourOfDay-12)+":"+(minute))+" م ");}
                          }
                       }
                        // The raw 24-hour values are kept so set_alarm can compare them with
                        // Calendar.HOUR_OF_DAY directly.
                        minute_al_s=minute;
                        hour_al_s=hourOfDay;


                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false).show();
            }
        });
    }
    /**
     * Same formatting and storage as the start picker, but it writes to the end label and the end
     * fields.
     */
    public void setonclicks_e(){
        btn_time_alarm_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Calendar c = Calendar.getInstance();
                new TimePickerDialog(add_auto_message.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if(hourOfDay<=11){
                            if(hourOfDay==0){
                                if(minute<10){txt_time_alaem_e.setText(String.valueOf("12:0"+(minute))+" ص ");}
                                else{
                                    txt_time_alaem_e.setText(String.valueOf("12:"+(minute))+" ص ");}
                            }
                            else {
                                if(minute<10){txt_time_alaem_e.setText(String.valueOf((hourOfDay)+":0"+(minute))+" ص ");}
                                else{
                                    txt_time_alaem_e.setText(String.valueOf((hourOfDay)+":"+(minute))+" ص ");}
                            }
                        }
                        else{
                            if(hourOfDay==12){
                                if(minute<10){txt_time_alaem_e.setText(String.valueOf("12:0"+(minute))+" م ");}
                                else{
                                    txt_time_alaem_e.setText(String.valueOf("12:"+(minute))+" م ");}
                            }
                            else {
                                if(minute<10){txt_time_alaem_e.setText(String.valueOf((hourOfDay-12)+":0"+(minute))+" م ");}
                                else{
                                    txt_time_alaem_e.setText(String.valueOf((hourOfDay-12)+":"+(minute))+" م ");}
                            }
                        }
                        minute_al_e=minute;
                        hour_al_e=hourOfDay;


                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false).show();
            }
        });
    }

    public void setdefulttime(){
        Calendar c=Calendar.getInstance();

        // Start and end both begin at the current minute, so both labels get the same text, worked
        // out from the start values alone.
        minute_al_s=c.get(Calendar.MINUTE);
        minute_al_e=c.get(Calendar.MINUTE);
        hour_al_s=c.get(Calendar.HOUR_OF_DAY);
        hour_al_e=c.get(Calendar.HOUR_OF_DAY);

        if(hour_al_s<=11){
            if(hour_al_s==0){
                if(minute_al_s<10){
                    txt_time_alaem_s.setText(String.valueOf("12:0"+(minute_al_s))+" ص");
                    txt_time_alaem_e.setText(String.valueOf("12:0"+(minute_al_s))+" ص");

                }
                else{
                    txt_time_alaem_s.setText(String.valueOf("12:"+(minute_al_s))+" ص ");
                    txt_time_alaem_e.setText(String.valueOf("12:"+(minute_al_s))+" ص ");
                }
            }
            else {
                if(minute_al_s<10){
                    txt_time_alaem_s.setText(String.valueOf((hour_al_s)+":0"+(minute_al_s))+" ص ");
                    txt_time_alaem_e.setText(String.valueOf((hour_al_s)+":0"+(minute_al_s))+" ص ");
                }
                else{
                    txt_time_alaem_s.setText(String.valueOf((hour_al_s)+":"+(minute_al_s))+" ص ");
                    txt_time_alaem_e.setText(String.valueOf((hour_al_s)+":"+(minute_al_s))+" ص ");
                }
            }
        }
        else{
            if(hour_al_s==12){
                if(minute_al_s<10){
                    txt_time_alaem_s.setText(String.valueOf("12:0"+(minute_al_s))+" م ");
                    txt_time_alaem_e.setText(String.valueOf("12:0"+(minute_al_s))+" م ");
                }
                else{
                    txt_time_alaem_s.setText(String.valueOf("12:"+(minute_al_s))+" م ");
                    txt_time_alaem_e.setText(String.valueOf("12:"+(minute_al_s))+" م ");
                }
            }
            else {
                if(minute_al_s<10){
                    txt_time_alaem_s.setText(String.valueOf((hour_al_s-12)+":0"+(minute_al_s))+" م ");
                    txt_time_alaem_e.setText(String.valueOf((hour_al_s-12)+":0"+(minute_al_s))+" م ");
                }
                else{
                    txt_time_alaem_s.setText(String.valueOf((hour_al_s-12)+":"+(minute_al_s))+" م ");
                    txt_time_alaem_e.setText(String.valueOf((hour_al_s-12)+":"+(minute_al_s))+" م ");
                }
            }
        }


    }
    private void set_alarm(){
        // alarm starts as now; day is today's DAY_OF_WEEK, from 1 to 7, and is matched against the
        // lin_week numbers below.
        Calendar alarm = Calendar.getInstance();
        int day=alarm.get(Calendar.DAY_OF_WEEK);
        boolean is_unique=false;
        Random r=new Random();
        int id_alarm=0;
        List<Integer> l=sql.get_ids();
        // draw random ids until one is not already stored
        while(!is_unique) {
            // Any int can come out, including negative values and 0. It becomes both the stored id
            // and the PendingIntent request code.
            int Incremented_counter =r.nextInt();
            for(int i=0;i<l.size();i++){
                // Here is_unique is briefly reused as a collision flag. A match sets it true and
                // ends the scan, then the else branch resets it to false so a new number is drawn.
                if(l.get(i)==(Incremented_counter)){
                    i=l.size();
                    is_unique=true;
                }
            }
            if(!is_unique){
                id_alarm=Incremented_counter;
                is_unique=true;
            }
            else{
                is_unique=false;
            }
        }
        // getCurrentUser() returns null when nobody is signed in, so this line needs a signed-in
        // user. The 0 passed here matches the start_or_end extra sent with the alarm.
        sql.insert_auto_message(String.valueOf(id_alarm),firebaseAuth.getCurrentUser().getUid(),0,txt_message.getText().toString(),minute_al_s,hour_al_s,minute_al_e,hour_al_e);
        sql.insert_ids(id_alarm);
        boolean is_one_day_selected=false;
        // All seven days are written for this id, with 1 for selected and 0 for the rest, so every
        // stored message has a full set of day rows.
        for(int i=0;i<lin_week.size();i++){
            if(lin_week.get(i).isIs_sel()==1){sql.insert_days(String.valueOf(id_alarm),lin_week.get(i).getNum(),1);is_one_day_selected=true;}
            else{sql.insert_days(String.valueOf(id_alarm),lin_week.get(i).getNum(),0);}
        }
        // Today's start has passed when it is before now, hours compared first, then minutes.
        boolean passed=hour_al_s<alarm.get(Calendar.HOUR_OF_DAY)||(hour_al_s==alarm.get(Calendar.HOUR_OF_DAY)&&minute_al_s<alarm.get(Calendar.MINUTE));
        // Only the minute is set here; each branch below sets the hour, and the date when it has
        // to move.
        alarm.set(Calendar.MINUTE,minute_al_s);
        if(is_one_day_selected){
            // move the alarm to the next selected week day, wrapping to next week if needed
            for(int i=0;i<lin_week.size();i++){
                if(lin_week.get(i).getNum()==day){
                    // Today is taken only when it is selected and its start is still ahead.
                    if(lin_week.get(i).isIs_sel()==1&&!passed){
                        // Setting DATE to its own value leaves the alarm on today.
                        alarm.set(Calendar.DATE,alarm.get(Calendar.DATE));
                        alarm.set(Calendar.HOUR_OF_DAY,(hour_al_s));
                    // Pushing i to the list size ends the search over days.
                    i=lin_week.size();
                    }
                    else{
                        int is_touch=0;
                        // This finds the first selected day later in the same week. Calendar is
                        // lenient, so going past month end rolls over. Example: today 3, next
                        // selected 5, so x = 2 days ahead.
                        for(int k=i+1;k<lin_week.size();k++){
                            if(lin_week.get(k).isIs_sel()==1){
                                int x=lin_week.get(k).getNum()-day;
                                alarm.set(Calendar.DATE,alarm.get(Calendar.DATE)+x);
                                alarm.set(Calendar.HOUR_OF_DAY,(hour_al_s));
                                k=lin_week.size();
                                is_touch=1;
                            }
                        }
                        // No selected day comes after today, so wrap to the first selected day of
                        // next week, today included. Example: today 6, selected 2, so
                        // x = 7 - (6 - 2) = 3 days ahead.
                        if(is_touch==0){
                            for(int j=0;j<=i;j++){
                                if(lin_week.get(j).isIs_sel()==1) {
                                    // day is greater than or equal to the chosen number here, so x
                                    // runs from 1 to 7; x is 7 when today is the only selected day
                                    // and its start has passed.
                                    int x=(7-(day-lin_week.get(j).getNum())) ;
                                    alarm.set(Calendar.DATE,alarm.get(Calendar.DATE)+x);
                                    alarm.set(Calendar.HOUR_OF_DAY,(hour_al_s));
                                    // Both loop counters are pushed past the end, so the first
                                    // selected day found is used and the outer loop stops.
                                    j=lin_week.size();
                                    i=lin_week.size();
                                }
                            }
                        }
                    }
                }
            }
        }
        else{

            // With no day selected, the alarm fires once at the next start time. Example: at 14:30
            // with a 9:00 start, passed is true, so it is set for 9:00 tomorrow.
            if(passed){
                alarm.set(Calendar.HOUR_OF_DAY,(hour_al_s));
                alarm.set(Calendar.DATE,alarm.get(Calendar.DATE)+1);
            }
            else{
                alarm.set(Calendar.DATE,alarm.get(Calendar.DATE));
                alarm.set(Calendar.HOUR_OF_DAY,(hour_al_s));

            }
        }
        // Only the start alarm is scheduled here. The end time is only stored with the message.
        Intent intent =new Intent(add_auto_message.this,recever_alarm.class);
        intent.putExtra("id",id_alarm);
        intent.putExtra("start_or_end",0);

        AlarmManager alarmManager=(AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time even when the device sleeps. The request code is
        // id_alarm, and FLAG_UPDATE_CURRENT replaces the extras of an existing matching
        // PendingIntent.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(), PendingIntent.getBroadcast(getApplicationContext(), id_alarm, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Closing the activity right after scheduling returns the user to the previous screen.
        finish();
    }
}
