package com.torrotra.mohammedalaazaki.my_massanger;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call.SinchService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Shared set-up for the tests: users on the stand-in services, and running the main looper. */
public final class Fixture {
    public static final String PASS = "secret123";

    private Fixture() {
    }

    /** Runs the main looper, waiting a little for background work (uploads) that posts back to it. */
    public static void idle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** A verified email account with a finished Users/<uid> record (as acount_processing leaves it); left signed in. */
    public static String user(String name) {
        String email = name.toLowerCase() + "@mail.test";
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, PASS);
        idle();
        auth.getCurrentUser().sendEmailVerification();
        idle();
        auth.confirmEmailVerification(email);
        String uid = auth.getCurrentUser().getUid();
        Map<String, Object> map = new HashMap<>();
        map.put("uname", name);
        map.put("email", email);
        map.put("image", "");
        map.put("first_login", "1");
        map.put("device_token", "token");
        map.put("online", "true");
        map.put("can_search", "1");
        map.put("can_show_image", "1");
        map.put("can_last_seen", "1");
        map.put("can_account_states", "1");
        map.put("auto_message", "false");
        map.put("auto_message_mm", "");
        db().child("Users").child(uid).setValue(map);
        idle();
        return uid;
    }

    /** Signs the user of this name in (after signing out whoever was). */
    public static void signIn(String name) {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(name.toLowerCase() + "@mail.test", PASS);
        idle();
    }

    public static void friends(String a, String b) {
        db().child("Friends").child(a).child(b).setValue("");
        db().child("Friends").child(b).child(a).setValue("");
        idle();
    }

    /** The value at a path, as the app's code would read it, or null. */
    public static Object value(String path) {
        final Object[] out = new Object[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    /** What Android does for the app at start: the Facebook SDK's init provider runs. */
    public static void facebook() {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "com.torrotra.mohammedalaazaki.my_massanger.FacebookInitProvider");
    }

    /** Binding SinchService reaches one real service instance, as on a device. */
    public static SinchService sinch() {
        SinchService service = Robolectric.buildService(SinchService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SinchService.class), service.onBind(null));
        return service;
    }
}
