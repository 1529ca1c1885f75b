/*
 * Holds a number and a selection flag stored as an int. The constructor sets both, and plain
 * getters and setters expose them.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Profile;

public class num_boolean {
    private int num;

    public int isIs_sel() {
        return is_sel;
    }

    public void setIs_sel(int is_sel) {
        this.is_sel = is_sel;
    }

    private int is_sel;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public num_boolean(int num,int is_sel) {
        this.num = num;
        this.is_sel=is_sel;
    }
}
