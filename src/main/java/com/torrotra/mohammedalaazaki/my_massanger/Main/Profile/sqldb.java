/*
 * Stores automatic-message schedules in a local SQLite file with three tables keyed by the same
 * id: auto_messages holds the owner, message, start and end times and a start_or_end state; days
 * holds an is_alarm flag per id_day; ids lists the ids in use. The receivers read a schedule
 * through select_auto_message_by_id and get_weeks. They flip its state with update_auto_message
 * and remove it from all three tables with delete_auto_message.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Profile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class sqldb extends SQLiteOpenHelper {
    static final String dbname="auto_message.db";
    private Context context;
    public sqldb(Context context) {
        // Version 1; raising it runs onUpgrade, which drops all three tables and their rows before
        // recreating them.
        super(context, dbname, null, 1);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table IF NOT EXISTS auto_messages " +
                        "(id INTEGER,user_id TEXT,start_or_end INTEGER,message TEXT,time_minute_start INTEGER,time_hour_start INTEGER,time_minute_end INTEGER,time_hour_end INTEGER);"
        );
        db.execSQL(
                "create table IF NOT EXISTS days " +
                        "(id INTEGER,id_day INTEGER,is_alarm INTEGER);"
        );
        db.execSQL(
                "create table IF NOT EXISTS ids " +
                        "(id INTEGER);"
        );

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        db.execSQL("drop table IF EXISTS auto_messages");
        db.execSQL("drop table IF EXISTS days");
        db.execSQL("drop table IF EXISTS ids");
        onCreate(db);
    }
    /**
     * Values bind by position, so the argument order must match the column order of the create
     * statement; a numeric String id is stored as an integer through the column's INTEGER
     * affinity.
     */
    public void insert_auto_message(String id,String user_id,int start_or_end,String message,int time_minute_start,int time_hour_start,int time_minute_end,int time_hour_end){
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("insert into auto_messages values(?,?,?,?,?,?,?,?)",
                new Object[]{id,user_id,start_or_end,message,time_minute_start,time_hour_start,time_minute_end,time_hour_end});
    }
    public void insert_days(String id,int id_day,int is_alarm){
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("insert into days values(?,?,?)",new Object[]{id,id_day,is_alarm});
    }
    /**
     * Each row maps to array_auto_message by column index in create-statement order; with no
     * matching row moveToFirst leaves the cursor after the last row and an empty list is returned.
     */
    public List<array_auto_message> select_auto_message(String user_id){
        List<array_auto_message> array_auto_messages=new ArrayList<>();
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=db.rawQuery("select * from auto_messages where user_id = ?",new String[]{String.valueOf(user_id)});
        cursor.moveToFirst();
        while (cursor.isAfterLast()==false){
            array_auto_messages.add(new array_auto_message(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getInt(7)
            ));
            cursor.moveToNext();
        }
        // Errors from close are ignored, so the list built so far is still returned.
        try {
            cursor.close();
        }catch (Exception ex){

        }
        return array_auto_messages;
    }
    /**
     * Changes every row with this id; the receivers write 0 when a schedule goes idle and 1 when
     * its message is switched on.
     */
    public void update_auto_message(int id,int start_or_end){
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("update auto_messages set start_or_end = '"+start_or_end+"' where id = '"+id+"'");
    }
    public List<array_auto_message> select_auto_message_by_id(int id){
        List<array_auto_message> array_auto_messages=new ArrayList<>();
        SQLiteDatabase db=this.getReadableDatabase();
        // The id is quoted, but the INTEGER column applies numeric affinity to the comparison, so
        // '5' still matches 5.
        Cursor cursor=db.rawQuery("select * from auto_messages where id = '"+id+"'",null);
        cursor.moveToFirst();
        while (cursor.isAfterLast()==false){
            array_auto_messages.add(new array_auto_message(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getInt(7)
            ));
            cursor.moveToNext();
        }
        try {
            cursor.close();
        }catch (Exception ex){

        }
        return array_auto_messages;
    }
    public List<Integer> get_ids(){
        List<Integer> list_ids=new ArrayList<>();
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=db.rawQuery("select * from ids",null);
        cursor.moveToFirst();
        while (cursor.isAfterLast()==false){
            list_ids.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        try {
            cursor.close();
        }catch (Exception ex){

        }
        return list_ids;
    }
    public void insert_ids(int id){
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("insert into ids values('"+id+"')");
    }
    /**
     * Returns one entry per days row for the id, passing id_day and is_alarm to num_boolean in
     * that order; rows come back without ORDER BY, and callers index the list by position.
     */
    public List<num_boolean> get_weeks(int id){
        List<num_boolean> lin_week=new ArrayList<>();
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=db.rawQuery("select * from days where id = '"+id+"'",null);
        cursor.moveToFirst();
        while (cursor.isAfterLast()==false){
            lin_week.add(new num_boolean(cursor.getInt(1),cursor.getInt(2)));
            cursor.moveToNext();
        }
        try {
            cursor.close();
        }catch (Exception ex){

        }
        return lin_week;
    }
    /**
     * Clears the schedule from all three tables; the caller still has to cancel its alarm.
     */
    public void delete_auto_message(String id_auto){
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("delete from auto_messages where id = ?",new Object[]{id_auto});
        db.execSQL("delete from days where id = ?",new Object[]{id_auto});
        db.execSQL("delete from ids where id = ?",new Object[]{id_auto});
    }
}
