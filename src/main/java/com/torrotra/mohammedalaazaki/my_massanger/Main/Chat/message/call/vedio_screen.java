package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call;

import com.torrotra.mohammedalaazaki.my_massanger.R;

/**
 * Video call screen (extra "126854" = call id): the voice call screen with a video area.
 */
public class vedio_screen extends call_screen {

    @Override
    protected int layout_id() {
        return R.layout.activity_vedio_screen;
    }
}
