// Stand-in for the Sinch calling SDK (not served by any registry here): told on the main looper
// when another client calls this one.
package com.sinch.android.rtc.calling;

public interface CallClientListener {

    void onIncomingCall(CallClient callClient, Call call);
}
