// Stand-in for the Sinch calling SDK (not served by any registry here): the stages of a call.
package com.sinch.android.rtc.calling;

public enum CallState {
    INITIATING,
    PROGRESSING,
    ESTABLISHED,
    ENDED
}
