/*
 * Robolectric tests of service_network. Each test writes database records as other users' apps
 * would, then signs in through startAs, which builds MainActivity, runs the service it starts and
 * announces the network. The test then checks posted notifications, database values and the
 * activity intents started by tapping notifications. Records written before startAs test the
 * backlog the service finds at start; records written after it test live listening. The service's
 * static pending lists are cleared before each test because they survive between tests.
 */
package com.torrotra.mohammedalaazaki.my_massanger;

import static com.torrotra.mohammedalaazaki.my_massanger.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call.SinchService;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.chat;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Contact.request;
import com.torrotra.mohammedalaazaki.my_massanger.Main.MainActivity;
import com.torrotra.mohammedalaazaki.my_massanger.Main.service.service_network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** service_network, started by MainActivity, keeps presence and turns notifaction/<uid> into notifications. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SinchService sinch;
    /**
     * The running service, kept so a test can destroy it.
     */
    private org.robolectric.android.controller.ServiceController<service_network> service;

    /** The service keeps its pending lines in static lists, which outlive one test's application. */
    @Before
    public void clearPending() {
        // Setting these to null drops lines and a sender left over from an earlier test.
        service_network.setList_message(null);
        service_network.setList_not(null);
        service_network.setSender_user(null);
    }

    /** Signs the user in, starts MainActivity, runs the service it starts, and brings the network up. */
    private void startAs(String name) throws Exception {
        signIn(name);
        // The call service from the fixture, bound later to check its client.
        sinch = sinch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity must have started service_network, and its intent is reused to build that
        // service.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(service_network.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(service_network.class, started).create().startCommand(0, 1);
        // Announcing the network lets the service come online and start listening.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Writes a record as another user's app does (a push under path when key is null). */
    private static String put(String path, String key, String... kv) {
        Map<String, Object> map = new HashMap<>();
        // kv holds alternating field names and values. An odd count ends with
        // ArrayIndexOutOfBoundsException at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        // push() generates a fresh key under the path when the caller gives none.
        if (key == null) key = db().child(path).push().getKey();
        // setValue replaces the whole node under the key. idle then lets listeners see the change.
        db().child(path).child(key).setValue(map);
        idle();
        return key;
    }

    /** A text message in group g1 with one member's notifaction entry, as chat writes them (a push when key is null). */
    private static String group(String from, String to, String key, String text) {
        // The group message carries the current time as its date string.
        key = put("groups/g1/massages", key, "user_send", from, "massage", text, "type", "0", "date", String.valueOf(System.currentTimeMillis()));
        // The notifaction entry points at the message through content, which holds the message
        // key.
        put("notifaction/" + to, null, "user_send", from, "group_id", "g1", "not_type", "group", "content", key);
        return key;
    }

    /** A direct text message from one user to another, with its notifaction entry, as chat writes them. */
    private static void direct(String from, String to, String key, String text) {
        // is_show "0" marks the message unseen, and the service is expected to change it to "1".
        put("massages/" + from + "/" + to, key, "user_send", from, "massage", text, "type", "0", "is_show", "0");
        put("notifaction/" + to, null, "user_send", from, "not_type", "massages", "content", key, "type_content", "0");
    }

    private Notification shown(String title) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Matches on the notification's title. String.valueOf turns a missing title into
            // "null", which no test title equals.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }

    private static String body(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    }

    /** Taps the notification and returns the activity intent it starts. */
    private Intent tap(Notification n) throws Exception {
        // Sending the content intent stands for a tap. The activity it starts is read from the
        // application shadow.
        n.contentIntent.send();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void network_up_sets_presence_and_starts_the_call_client() throws Exception {
        String ann = user("Ann");
        // An old timestamp in online, which the service is expected to replace with "true".
        db().child("Users").child(ann).child("online").setValue(1700000000000L);
        idle();
        startAs("Ann");
        assertEquals("true", value("Users/" + ann + "/online"));
        // Binding with a null intent returns the interface of the call service. It must have
        // started under the user's key.
        SinchService.SinchServiceInterface calls = (SinchService.SinchServiceInterface) sinch.onBind(null);
        assertTrue(calls.isStarted());
        assertEquals(ann, calls.getUserName());
    }

    @Test
    public void direct_messages_are_gathered_in_one_notification_that_opens_the_chat() throws Exception {
        String bob = user("Bob");
        String ann = user("Ann");
        direct(bob, ann, "k1", "hello");
        direct(bob, ann, "k2", "are you there?");
        startAs("Ann");
        Notification n = shown("Bob");
        assertNotNull(n);
        // Both backlog messages from one sender form one notification, one line each, in write
        // order.
        assertEquals("hello\nare you there?", body(n));
        // The message is marked shown and the user's whole notifaction node is removed once
        // handled.
        assertEquals("1", value("massages/" + bob + "/" + ann + "/k1/is_show"));
        assertNull(value("notifaction/" + ann));
        Intent open = tap(n);
        assertEquals(chat.class.getName(), open.getComponent().getClassName());
        // from_where 0 with the sender's key opens the direct chat.
        assertEquals(0, open.getIntExtra("from_where", -1));
        assertEquals(bob, open.getStringExtra("user_id"));
    }

    @Test
    public void group_message_notification_names_group_and_sender_and_opens_the_group_chat() throws Exception {
        String bob = user("Bob");
        String ann = user("Ann");
        db().child("groups").child("g1").child("gname").setValue("Team");
        group(bob, ann, "k1", "hi all");
        startAs("Ann");
        Notification n = shown("Team");
        // The title is the group's name, and each line is prefixed with its sender's name.
        assertEquals("Bob : hi all", body(n));
        assertNull(value("notifaction/" + ann));
        Intent open = tap(n);
        assertEquals(chat.class.getName(), open.getComponent().getClassName());
        // from_where 2 with the group id opens the group chat.
        assertEquals(2, open.getIntExtra("from_where", -1));
        assertEquals("g1", open.getStringExtra("user_id"));
    }

    @Test
    public void a_group_entry_whose_message_was_deleted_shows_nothing_and_later_lines_still_come() throws Exception {
        String bob = user("Bob");
        String ann = user("Ann");
        db().child("groups").child("g1").child("gname").setValue("Team");
        group(bob, ann, "k1", "oops");
        // Removes the message while its notifaction entry stays and still points at it.
        db().child("groups/g1/massages/k1").removeValue();
        startAs("Ann");
        assertNull(shown("Team"));
        // A live line that arrives after the broken entry must still be shown, so the listener
        // kept working.
        group(bob, ann, "k2", "still here");
        assertEquals("Bob : still here", body(shown("Team")));
    }

    @Test
    public void friend_request_notification_opens_requests() throws Exception {
        String bob = user("Bob");
        String ann = user("Ann");
        // A friend request carries no content or message key, only the sender and the type.
        put("notifaction/" + ann, null, "user_send", bob, "not_type", "req_freinds");
        startAs("Ann");
        Notification n = shown("طلب صداقة جديد");
        assertEquals("ارسل اليك Bob طلب صداقة", body(n));
        assertNull(value("notifaction/" + ann));
        assertEquals(request.class.getName(), tap(n).getComponent().getClassName());
    }

    @Test
    public void after_a_reconnect_the_stopped_service_leaves_no_listener_behind() throws Exception {
        String bob = user("Bob");
        String ann = user("Ann");
        startAs("Ann");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo up = cm.getActiveNetworkInfo();
        // The network goes down and comes back, so the service drops its listeners and adds them
        // again.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        shadowOf(cm).setActiveNetworkInfo(up);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // After destroy, no listener added on reconnect may still react to new entries.
        service.destroy();
        put("notifaction/" + ann, null, "user_send", bob, "not_type", "req_freinds");
        assertNull(shown("طلب صداقة جديد"));
    }

    @Test
    public void group_lines_each_name_their_sender_and_opening_the_group_chat_drops_them() throws Exception {
        String kemal = user("Kemal");
        String lucia = user("Lucia");
        String ann = user("Ann");
        startAs("Ann");
        db().child("groups").child("g1").child("gname").setValue("Night Hikers");
        // Two senders interleaved. Each line keeps its own sender's name, in write order.
        String[][] lines = {{kemal, "one"}, {lucia, "two"}, {kemal, "three"}};
        for (String[] l : lines) group(l[0], ann, null, l[1]);
        Notification n = shown("Night Hikers");
        assertEquals("Kemal : one\nLucia : two\nKemal : three", body(n));
        // Opening the group chat from the tap's intent is expected to clear the group's pending
        // lines.
        Robolectric.buildActivity(chat.class, tap(n)).setup();
        // the tap's auto-cancel
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Only the line written after the chat was opened may appear.
        group(lucia, ann, null, "four");
        assertEquals("Lucia : four", body(shown("Night Hikers")));
    }

    @Test
    public void open_chat_is_not_notified_and_direct_and_group_lines_stay_apart() throws Exception {
        String carol = user("Carol");
        String bob = user("Bob");
        String ann = user("Ann");
        startAs("Ann");
        // Ann has Bob's chat in front
        Intent withBob = new Intent(app, chat.class).putExtra("from_where", 0).putExtra("user_id", bob);
        Robolectric.buildActivity(chat.class, withBob).setup();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, chat.class);
        // The running-task list names chat as the top activity, which is what the service checks
        // before notifying.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        direct(bob, ann, "k1", "seen in chat");
        // A message for the chat in front is not notified but is still marked as shown.
        assertNull(shown("Bob"));
        assertEquals("1", value("massages/" + bob + "/" + ann + "/k1/is_show"));
        // Carol writes directly and in a group: each notification holds only its own lines
        direct(carol, ann, "k2", "direct line");
        db().child("groups").child("g1").child("gname").setValue("Team");
        group(carol, ann, "k3", "group line");
        // Direct and group lines from the same sender go to separate notifications, each holding
        // only its own lines.
        assertEquals("direct line", body(shown("Carol")));
        assertEquals("Carol : group line", body(shown("Team")));
    }
}
