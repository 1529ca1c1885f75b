/*
 * Declares an empty media class with no fields or methods.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message;

public class media {
}
