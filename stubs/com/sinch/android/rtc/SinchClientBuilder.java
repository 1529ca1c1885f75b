// Stand-in for the Sinch calling SDK (not served by any registry here): collects the context and
// the user id a client is built for.
package com.sinch.android.rtc;

import android.content.Context;

public class SinchClientBuilder {

    private Context context;
    private String user_id;

    SinchClientBuilder() {
    }

    public SinchClientBuilder context(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public SinchClientBuilder userId(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public SinchClient build() {
        if (context == null) {
            throw new IllegalStateException("context must be set");
        }
        return new SinchClient(context, user_id);
    }
}
