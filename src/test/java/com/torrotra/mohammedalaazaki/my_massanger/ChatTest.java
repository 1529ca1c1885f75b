/*
 * Drives the one-to-one chat screen under Robolectric from end to end. Each test seeds users and
 * data through Fixture and opens the chat activity with an intent. It then acts on the views with
 * real clicks, touches and swipes, and checks both what the screen shows and what is written under
 * the two mirrored message paths. Ann and Bob share one device, so a test switches the signed-in
 * user with Fixture.signIn before opening the other side's chat. After every action the test calls
 * Fixture.idle before it asserts anything.
 */
package com.torrotra.mohammedalaazaki.my_massanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.chat;
import com.torrotra.mohammedalaazaki.my_massanger.Main.MainActivity;
import com.torrotra.mohammedalaazaki.my_massanger.Main.service.service_network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** One-to-one chat: Ann and Bob are friends and take turns on one device. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * These fields are set fresh by setUp for each test. annBob is Ann's copy of the conversation
     * and bobAnn is Bob's. The tests check that one message key appears in both copies.
     */
    private String ann, bob, annBob, bobAnn; // uids, and the two copies of their conversation

    @Before
    public void setUp() {
        Fixture.sinch();
        bob = Fixture.user("Bob");
        // The tests act as Ann from the start without calling signIn, and Ann is the user made
        // last.
        ann = Fixture.user("Ann");
        Fixture.friends(ann, bob);
        // The first id after massages is the copy's owner and the second is the peer.
        annBob = "massages/" + ann + "/" + bob;
        bobAnn = "massages/" + bob + "/" + ann;
    }

    /**
     * Builds the chat through create, start and resume with the given intent. It then idles so the
     * first rows and the header are in place before any assert reads them.
     */
    private static chat open(Intent intent) {
        chat c = Robolectric.buildActivity(chat.class, intent).setup().get();
        Fixture.idle();
        return c;
    }

    /** The chat as the friend card's message button opens it. */
    private static chat open(String peer) {
        // from_where 0 is the value that ContactsTest sees the friend card's message button put in
        // the intent.
        return open(new Intent(RuntimeEnvironment.getApplication(), chat.class)
                .putExtra("user_id", peer).putExtra("from_where", 0));
    }

    /**
     * Types the text, then presses the send/voice button with a down and an up touch rather than
     * performClick, so the button's touch handling is what runs.
     */
    private static void send(chat c, String text) {
        ((EditText) c.findViewById(R.id.input)).setText(text);
        View button = c.findViewById(R.id.lin_send_or_voice);
        // The same time serves as downTime and eventTime for both events, so they form one instant
        // tap at point (10, 10).
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        Fixture.idle();
    }

    /** The rows of the message list, top to bottom (laid out tall enough to hold them all). */
    private static List<View> rowViews(chat c) {
        // The list is measured and laid out at 1080 by 8000 px so that every message gets a child
        // view. For example, all 25 rows of the swipe test fit if each row is under 320 px tall.
        RecyclerView list = c.findViewById(R.id.rec_massage);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    /** The texts the rows show (a message, or the deleted notice). */
    private static List<String> rows(chat c) {
        List<String> out = new ArrayList<>();
        for (View row : rowViews(c)) {
            TextView t = row.findViewById(R.id.txt_massage);
            // A deleted row has no txt_massage view. Its date view then holds the deleted notice,
            // which is why rows() can read both kinds of row.
            out.add(String.valueOf((t != null ? t : (TextView) row.findViewById(R.id.date)).getText()));
        }
        return out;
    }

    private static int tick(chat c, int row) {
        ImageView check = rowViews(c).get(row).findViewById(R.id.img_check);
        // Returns the resource id that the check icon's drawable was built from. The tests compare
        // it with ic_check_white (sent), ic_double_tick_indicator (delivered) and
        // ic_double_tick_indicator_green (seen).
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    private static TreeMap<String, Map<String, Object>> messages(String path) {
        // The TreeMap sorts the messages by push key. Firebase push keys rise with time, so
        // firstKey is the oldest message and lastKey is the newest.
        return new TreeMap<>((Map<String, Map<String, Object>>) Fixture.value(path));
    }

    @Test
    public void text_goes_both_ways_with_sent_delivered_and_seen_ticks() {
        // Ann opens the chat from the friend card on the contacts tab
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixture.idle();
        ((RecyclerView) main.findViewById(R.id.rec_friends)).getChildAt(0).performClick();
        main.findViewById(R.id.btn_send_message).performClick();
        // Takes the intent that MainActivity started and opens the chat from it, as a device
        // would.
        chat annChat = open(shadowOf(main).getNextStartedActivity());
        send(annChat, "hello bob");

        // Only one message exists at this point, so firstKey is that message.
        String key = messages(annBob).firstKey();
        assertEquals("hello bob", messages(annBob).get(key).get("massage"));
        // is_show moves from "0" after the send, to "1" once delivered, to "2" once seen. The tick
        // icon follows each step.
        assertEquals("0", messages(annBob).get(key).get("is_show"));
        assertEquals("hello bob", messages(bobAnn).get(key).get("massage"));
        // The notification queued for Bob carries the message key as its content.
        assertEquals(key, messages("notifaction/" + bob).firstEntry().getValue().get("content"));
        assertEquals(List.of("hello bob"), rows(annChat));
        assertEquals(R.drawable.ic_check_white, tick(annChat, 0));

        // Bob's device: the background service takes the notification and marks it delivered
        Fixture.signIn("Bob");
        service_network service = Robolectric.buildService(service_network.class).create().get();
        // Calls onStartCommand directly with a null intent and start id 1, because building a
        // service runs only onCreate.
        service.onStartCommand(null, 0, 1);
        // A connectivity broadcast is what sets the service to work here. After idling, Ann's copy
        // reads "1" and her open chat shows the double tick.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Fixture.idle();
        assertEquals("1", messages(annBob).get(key).get("is_show"));
        assertEquals(R.drawable.ic_double_tick_indicator, tick(annChat, 0));

        // Bob opens the chat: showing the message marks it seen; he answers
        chat bobChat = open(ann);
        assertEquals(List.of("hello bob"), rows(bobChat));
        assertEquals("2", messages(annBob).get(key).get("is_show"));
        // Ann's chat is still open from before, and its tick turns green without being reopened.
        assertEquals(R.drawable.ic_double_tick_indicator_green, tick(annChat, 0));
        send(bobChat, "hi ann");
        // Bob's reply shows up in Ann's already open chat.
        assertEquals(List.of("hello bob", "hi ann"), rows(annChat));
    }

    @Test
    public void swipe_loads_older_messages_a_page_at_a_time() throws Exception {
        // Pushes 25 messages m1 to m25 from Bob into Ann's copy in order, so their push keys sort
        // from oldest to newest.
        for (int i = 1; i <= 25; i++) {
            Map<String, Object> m = new HashMap<>();
            m.put("user_send", bob);
            m.put("massage", "m" + i);
            m.put("type", "0");
            m.put("date", ServerValue.TIMESTAMP);
            Fixture.db().child(annBob).push().setValue(m);
        }
        Fixture.idle();
        chat c = open(bob);
        // The first load shows the newest ten messages, m16 to m25.
        assertEquals(range(16, 25), rows(c));
        // The page of ten that ends at m16 holds m7 to m16. Since m16 is already shown, only nine
        // rows are added, which makes the list m7 to m25.
        swipe(c); // a page of ten ends at the oldest shown, which is not repeated
        assertEquals(range(7, 25), rows(c));
        // Ten messages ending at m7 would start before m1, so only m1 to m7 come back. That adds
        // the six rows m1 to m6.
        swipe(c);
        assertEquals(range(1, 25), rows(c));
        // A page that ends at m1 holds only m1, which is already shown.
        swipe(c); // nothing older: nothing added
        assertEquals(range(1, 25), rows(c));
    }

    private static List<String> range(int from, int to) {
        List<String> out = new ArrayList<>();
        // Both ends are inclusive: range(16, 25) gives ten names.
        for (int i = from; i <= to; i++) out.add("m" + i);
        return out;
    }

    /** Pulls the list down past the refresh distance and lets the spinner settle. */
    private static void swipe(chat c) throws Exception {
        ViewGroup swip = c.findViewById(R.id.swip);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 10, then moves in 30 px steps to y 900 (30 moves), and comes
        // up at y 900 after 1000 ms of event time.
        swip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 10, 0));
        for (int y = 30; y <= 900; y += 30) {
            swip.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 150, y, 0));
        }
        swip.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 150, 900, 0));
        // Advances the main looper's clock by one second so the spinner's settle animation runs to
        // its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric runs the spinner's settle animation but skips the view's onAnimationEnd,
        // which is where SwipeRefreshLayout calls its refresh listener on a device
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < swip.getChildCount(); i++) {
            // Fires the end on each child except the RecyclerView, which leaves the spinner view.
            if (!(swip.getChildAt(i) instanceof RecyclerView)) end.invoke(swip.getChildAt(i));
        }
        // Lets the older page that the refresh listener asked for arrive.
        Fixture.idle();
    }

    @Test
    public void delete_for_all_and_delete_for_me() {
        chat annChat = open(bob);
        send(annChat, "oops");
        Fixture.signIn("Bob");
        chat bobChat = open(ann);
        send(bobChat, "keep this");
        Fixture.signIn("Ann");
        // Ann sent oops before Bob sent his reply, so oops has the lower push key and keep has the
        // higher one.
        String oops = messages(annBob).firstKey(), keep = messages(annBob).lastKey();

        // her own message: both choices; delete for all marks both copies (the long press is consumed)
        assertTrue(rowViews(annChat).get(0).performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ann's own message offers delete for me beside delete for all.
        assertTrue(dialog.findViewById(R.id.delete_for_me).isShown());
        dialog.findViewById(R.id.fulldelete).performClick();
        Fixture.idle();
        // type "6" marks a deleted message. Delete for all writes it into both copies under the
        // same key.
        assertEquals("6", messages(annBob).get(oops).get("type"));
        assertEquals("6", messages(bobAnn).get(oops).get("type"));

        // Bob's message: only delete for me, which leaves Bob's copy
        rowViews(annChat).get(1).performLongClick();
        dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.findViewById(R.id.fulldelete).isShown());
        dialog.findViewById(R.id.delete_for_me).performClick();
        Fixture.idle();
        assertEquals("6", messages(annBob).get(keep).get("type"));
        // Delete for me changes only Ann's copy. Bob's copy keeps type "0", the plain text type
        // that the swipe test also writes.
        assertEquals("0", messages(bobAnn).get(keep).get("type"));
        // Ann sees her own deleted message with the you-deleted notice and Bob's with the
        // was-deleted notice.
        assertEquals(List.of(annChat.getString(R.string.chat_you_deleted), annChat.getString(R.string.chat_was_deleted)),
                rows(annChat));
        // Bob's chat is still open and shows oops as deleted, while his own message stays as it
        // was.
        assertEquals(List.of(bobChat.getString(R.string.chat_was_deleted), "keep this"), rows(bobChat));
    }

    @Test
    public void header_shows_name_picture_and_last_seen_as_allowed_and_closes_when_unfriended() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bob.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 8 by 8 PNG so the image URL points to a file that can be loaded.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DatabaseReference user = Fixture.db().child("Users").child(bob);
        user.child("image").setValue(Uri.fromFile(png).toString());
        // online holds a time in milliseconds, here five minutes (300000 ms) in the past, which
        // the header shows as "5 minutes ago".
        user.child("online").setValue(System.currentTimeMillis() - 5 * 60 * 1000);
        chat c = open(bob);
        ImageView picture = c.findViewById(R.id.profile_image);
        TextView lastSeen = c.findViewById(R.id.last_seen);
        assertEquals("Bob", ((TextView) c.findViewById(R.id.user_name)).getText().toString());
        // The trailing comma makes sure the whole model value matches, not only its start.
        assertTrue(glideModel(picture).contains("model=" + Uri.fromFile(png) + ","));
        assertEquals("5 minutes ago", lastSeen.getText().toString());
        // The string "true" in place of a time is shown as "active".
        user.child("online").setValue("true");
        Fixture.idle();
        assertEquals("active", lastSeen.getText().toString());

        // Bob hides his picture and last seen, then his whole status
        user.child("can_show_image").setValue("0");
        user.child("can_last_seen").setValue("0");
        Fixture.idle();
        // With can_show_image "0", the header loads the ic_user_black placeholder instead of the
        // picture.
        assertTrue(glideModel(picture).contains("model=" + R.drawable.ic_user_black + ","));
        assertEquals(c.getString(R.string.unknow), lastSeen.getText().toString());
        // Turning last seen back on shows "active" again, because online is still "true".
        user.child("can_last_seen").setValue("1");
        Fixture.idle();
        assertEquals("active", lastSeen.getText().toString());
        // can_account_states "0" hides the status even while can_last_seen is "1".
        user.child("can_account_states").setValue("0");
        Fixture.idle();
        assertEquals(c.getString(R.string.unknow), lastSeen.getText().toString());

        assertFalse(c.isFinishing());
        // Removing Ann's side of the friendship makes the open chat finish itself.
        Fixture.db().child("Friends").child(ann).child(bob).removeValue();
        Fixture.idle();
        assertTrue(c.isFinishing());
    }

    /** What the view was last asked to show through Glide (its request, kept in the view's tag). */
    private static String glideModel(ImageView v) {
        // String.valueOf turns a missing tag into "null", so the contains checks fail instead of
        // throwing.
        return String.valueOf(v.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    @Test
    public void auto_reply_answers_with_the_peers_auto_message_while_it_is_on() {
        // The auto reply is on only while auto_message is the string "true".
        Fixture.db().child("Users").child(bob).child("auto_message").setValue("true");
        Fixture.db().child("Users").child(bob).child("auto_message_mm").setValue("I am driving");
        chat c = open(bob);
        send(c, "are you there?");
        assertEquals(List.of("are you there?", "I am driving"), rows(c));
        // The reply is written into Bob's copy as sent by Bob, and it is the newest entry there.
        assertEquals(bob, messages(bobAnn).lastEntry().getValue().get("user_send"));
        assertEquals("I am driving", messages(bobAnn).lastEntry().getValue().get("massage"));

        // After the switch is set to "false", the next message gets no answer.
        Fixture.db().child("Users").child(bob).child("auto_message").setValue("false");
        Fixture.idle();
        send(c, "ok");
        assertEquals(List.of("are you there?", "I am driving", "ok"), rows(c));
    }

    @Test
    public void emoji_panel_types_into_the_input_and_swaps_the_icons() {
        chat c = open(bob);
        ImageView emoji = c.findViewById(R.id.emoji_btn);
        emoji.performClick();
        // Opening the panel turns the emoji icon into the keyboard icon.
        assertEquals(R.drawable.ic_action_keyboard, shadowOf(emoji.getDrawable()).getCreatedFromResId());
        ViewGroup root = c.findViewById(R.id.rootview);
        // The emoji panel is the last child of the root view, and its first child is a button that
        // holds one emoji as text.
        Button smile = (Button) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
        smile.performClick();
        assertEquals(smile.getText().toString(), ((EditText) c.findViewById(R.id.input)).getText().toString());
        ImageView sendButton = c.findViewById(R.id.voice);
        // Once the input holds text, the voice icon becomes the send icon.
        assertEquals(R.drawable.ic_send_black_24dp, shadowOf(sendButton.getDrawable()).getCreatedFromResId());
        emoji.performClick();
        assertEquals(R.drawable.ic_smiling_emoticon_square_face, shadowOf(emoji.getDrawable()).getCreatedFromResId());
        // Closing the panel restores the smile icon and hides the emoji buttons.
        assertFalse(smile.isShown());
    }

    @Test
    public void social_dialog_opens_an_installed_app_or_asks_to_install_it() {
        // Registers a launcher activity for WhatsApp in the shadow package manager. Telegram is
        // left unregistered, so the test covers one installed app and one missing app.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsapp, launcher);

        chat c = open(bob);
        c.findViewById(R.id.social).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.telegram).performClick();
        // A missing app gives the install toast and starts nothing.
        assertEquals(c.getString(R.string.please_install_app_and_try_agian), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(c).getNextStartedActivity());
        dialog.findViewById(R.id.whatsapp).performClick();
        assertEquals(whatsapp, shadowOf(c).getNextStartedActivity().getComponent());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
