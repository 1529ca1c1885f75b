package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message;

/**
 * One row of the chat list, filled by hand in chat.java. type is the row kind ("0".."6" from the
 * database, 4 for an upload in progress); is_show is the tick state (0 sent, 1 delivered, 2 seen,
 * 4 none) and starts at 0. progress, title, current and total belong to upload rows only;
 * soundduration to audio rows, photo (the thumbnail) to video rows.
 */
public class chat_info {

    private String id, user_sent, message, time, soundduration, photo;
    private String progress, title, current, total;
    private int type;
    private int is_show = 0;

    public chat_info() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_sent() {
        return user_sent;
    }

    public void setUser_sent(String user_sent) {
        this.user_sent = user_sent;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSoundduration() {
        return soundduration;
    }

    public void setSoundduration(String soundduration) {
        this.soundduration = soundduration;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }
}
