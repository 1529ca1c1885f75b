/*
 * Holds a list position plus two independent sets of hour, minute and second counts, read and
 * changed through getters and setters. Nothing converts, normalises or range-checks them, so a sec
 * of 75 is stored as 75.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message;

public class array_media {
    private int position ;
    /**
     * These zero initialisers are always overwritten, since the only constructor sets every field.
     */
    private int sec = 0 ;
    private int minut = 0 ;
    private int hour = 0;

    private int sec0 ;
    private int minut0 ;
    private int hour0 ;

    /**
     * Arguments run seconds first, then minutes, then hours. All are ints, so swapping the order
     * compiles without error.
     */
    public array_media(int position , int sec, int minut, int hour  , int sec0, int minut0, int hour0){
        this.position = position ;
        this.sec = sec ;
        this.minut = minut ;
        this.hour = hour ;

        this.sec0 = sec0 ;
        this.minut0 = minut0 ;
        this.hour0 = hour0 ;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public int getMinut() {
        return minut;
    }

    public void setMinut(int minut) {
        this.minut = minut;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getSec0() {
        return sec0;
    }

    public void setSec0(int sec0) {
        this.sec0 = sec0;
    }

    public int getMinut0() {
        return minut0;
    }

    public void setMinut0(int minut0) {
        this.minut0 = minut0;
    }

    public int getHour0() {
        return hour0;
    }

    public void setHour0(int hour0) {
        this.hour0 = hour0;
    }

}
