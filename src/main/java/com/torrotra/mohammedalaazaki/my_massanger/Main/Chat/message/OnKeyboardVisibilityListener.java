/*
 * Single-method callback that receives a boolean flag whenever its caller reports a visibility
 * change.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message;

public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
