// Stand-in for the Sinch calling SDK (not served by any registry here): told on the main looper
// when a call rings at the other side, is answered, or ends.
package com.sinch.android.rtc.calling;

public interface CallListener {

    void onCallProgressing(Call call);

    void onCallEstablished(Call call);

    void onCallEnded(Call call);
}
