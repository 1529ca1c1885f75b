// Stand-in for the Firebase Storage client (not served by any registry here): objects are files
// under the running Application's files dir (filesDir/storage/<path>); a download URL is the
// file:// Uri of the stored copy.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseStorage {

    private static final Map<Context, FirebaseStorage> INSTANCES = new WeakHashMap<>();

    final Context app;

    private FirebaseStorage(Context app) {
        this.app = app;
    }

    public static FirebaseStorage getInstance() {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No running Application", e);
        }
        synchronized (INSTANCES) {
            FirebaseStorage storage = INSTANCES.get(app);
            if (storage == null) {
                storage = new FirebaseStorage(app);
                INSTANCES.put(app, storage);
            }
            return storage;
        }
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File file_of(String path) {
        return new File(new File(app.getFilesDir(), "storage"), path);
    }
}
