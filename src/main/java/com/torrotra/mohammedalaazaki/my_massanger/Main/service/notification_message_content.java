package com.torrotra.mohammedalaazaki.my_massanger.Main.service;

/**
 * One pending line of a message notification: the notifaction key it came from, its sender, its
 * text, and the group it was sent in (null for a direct message).
 */
public class notification_message_content {
    private String not_id, sender_id, message, group_id;

    public notification_message_content(String not_id, String sender_id, String message, String group_id) {
        this.not_id = not_id;
        this.sender_id = sender_id;
        this.message = message;
        this.group_id = group_id;
    }

    public String getNot_id() {
        return not_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getMessage() {
        return message;
    }

    public String getGroup_id() {
        return group_id;
    }
}
