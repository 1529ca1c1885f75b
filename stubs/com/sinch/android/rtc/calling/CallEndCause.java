// Stand-in for the Sinch calling SDK (not served by any registry here): why a call ended.
package com.sinch.android.rtc.calling;

public enum CallEndCause {
    /** The call has not ended. */
    NONE,
    /** A side hung up an established call. */
    HUNG_UP,
    /** The callee declined before answering. */
    DENIED,
    /** The caller hung up before the callee answered. */
    CANCELED,
    /** The callee had no started client, or its client stopped. */
    FAILURE
}
