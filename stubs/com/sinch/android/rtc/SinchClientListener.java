// Stand-in for the Sinch calling SDK (not served by any registry here): told on the main looper
// whether a client started.
package com.sinch.android.rtc;

public interface SinchClientListener {

    void onClientStarted(SinchClient client);

    void onClientFailed(SinchClient client, SinchError error);
}
