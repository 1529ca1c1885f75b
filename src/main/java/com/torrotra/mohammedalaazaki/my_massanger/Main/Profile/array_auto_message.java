/*
 * Holds one automatic message as plain get/set fields: id, owner's user id, a start_or_end flag,
 * the text and start and end times. The constructor takes its values in the same order
 * add_auto_message passes them to sql.insert_auto_message. The hour fields take the 24-hour values
 * from the pickers and the minute fields 0 to 59.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Profile;

public class array_auto_message {
    private String id;
    private  String user_id;
    /**
     * add_auto_message passes 0 here and also sends 0 as the start_or_end extra of the start
     * alarm.
     */
    private int start_or_end;
    private String message;
    private int time_minute_start;
    private int time_hour_start;
    private int time_minute_end;
    private int time_hour_end;
    /**
     * Copies each argument into its field without checks, so null id, user_id or message values
     * are stored as they are.
     */
    public array_auto_message(String id,String user_id,int start_or_end,String message,int time_minute_start,int time_hour_start,int time_minute_end,int time_hour_end){
        this.id=id;
        this.user_id=user_id;
        this.start_or_end=start_or_end;
        this.message=message;
        this.time_minute_start=time_minute_start;
        this.time_hour_start=time_hour_start;
        this.time_minute_end=time_minute_end;
        this.time_hour_end=time_hour_end;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id=id;
    }

    public int getStart_or_end() {
        return start_or_end;
    }

    public void setStart_or_end(int start_or_end) {
        this.start_or_end=start_or_end;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message=message;
    }

    public int getTime_minute_start() {
        return time_minute_start;
    }

    public void setTime_minute_start(int time_minute_start) {
        this.time_minute_start=time_minute_start;
    }

    public int getTime_hour_start() {
        return time_hour_start;
    }

    public void setTime_hour_start(int time_hour_start) {
        this.time_hour_start=time_hour_start;
    }

    public int getTime_minute_end() {
        return time_minute_end;
    }

    public void setTime_minute_end(int time_minute_end) {
        this.time_minute_end = time_minute_end;
    }

    public int getTime_hour_end() {
        return time_hour_end;
    }

    public void setTime_hour_end(int time_hour_end) {
        this.time_hour_end = time_hour_end;
    }
}
