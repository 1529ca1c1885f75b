/*
 * Plain holder for one listed user's id, name, image and request type.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Contact;

public class info {
    public String uid,uname,type_req,image;

    public info() {
    }
}
