// Stand-in for the Sinch calling SDK (not served by any registry here): facts about one call.
package com.sinch.android.rtc.calling;

public class CallDetails {

    private final boolean video_offered;
    CallEndCause end_cause = CallEndCause.NONE;

    CallDetails(boolean video_offered) {
        this.video_offered = video_offered;
    }

    public boolean isVideoOffered() {
        return video_offered;
    }

    public CallEndCause getEndCause() {
        return end_cause;
    }
}
