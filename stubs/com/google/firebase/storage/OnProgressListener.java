// Stand-in for the Firebase Storage progress listener (not served by any registry here):
// called on the main looper as an upload's bytes are copied.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
