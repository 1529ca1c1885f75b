/*
 * Plain mutable holder for one listed group's key, name and image.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Groups;

public class group_info {

    public String image_group,key_group,name_group;

    public group_info() {
    }
}
