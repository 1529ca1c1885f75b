package com.torrotra.mohammedalaazaki.my_massanger.Main.service;

/**
 * One posted notification: its id, the sender (or group) it gathers lines for, the group name and
 * status 0 for a direct chat, 1 for a group.
 */
public class notifications_array {
    private int not_id;
    private String sender_id, name_group;
    private int status;

    public notifications_array(int not_id, String sender_id, String name_group, int status) {
        this.not_id = not_id;
        this.sender_id = sender_id;
        this.name_group = name_group;
        this.status = status;
    }

    public int getNot_id() {
        return not_id;
    }

    public String getSender_id() {
        return sender_id;
    }
}
