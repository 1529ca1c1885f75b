/*
 * Exercises the main screen, its tabs and the contact screens (find_friends, request, block_list)
 * under Robolectric. main() starts from the login activity and follows the intent it sends, so
 * each test reaches MainActivity as a user would. The tests then drive tabs, dialogs and list rows
 * by clicks and check the database under Users, Friends, request, block_users, massages and
 * notifaction. Lists are read by laying the RecyclerView out at a fixed size and sorting the names
 * of the visible rows, so arrival order does not matter. Several tests run lifecycles through
 * ActivityController to check that lists follow the database after a return and stop once closed
 * or replaced.
 */
package com.torrotra.mohammedalaazaki.my_massanger;

import static com.torrotra.mohammedalaazaki.my_massanger.Fixture.db;
import static com.torrotra.mohammedalaazaki.my_massanger.Fixture.idle;
import static com.torrotra.mohammedalaazaki.my_massanger.Fixture.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.torrotra.mohammedalaazaki.my_massanger.Login.login;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.chat;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Contact.block_list;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Contact.find_friends;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Contact.frag_contact;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Contact.request;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.frag_groups;
import com.torrotra.mohammedalaazaki.my_massanger.Main.MainActivity;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Profile.frag_profile;
import com.torrotra.mohammedalaazaki.my_massanger.Main.acount_processing;
import com.torrotra.mohammedalaazaki.my_massanger.Main.service.service_network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Main screen and its tabs, contacts tab, find_friends, request, block_list. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * User ids made fresh in each test.
     */
    private String alice, bob;

    @Before
    public void users() {
        bob = Fixture.user("Bob");
        alice = Fixture.user("Alice");
        // Each test acts as Alice unless it signs in as someone else. Tests that add more users
        // call signIn("Alice") again afterwards.
        Fixture.signIn("Alice");
    }

    @Test
    public void main_screen_switches_tabs_starts_service_sends_new_account_to_setup() throws Exception {
        MainActivity main = main();
        // The contacts tab is the one the main screen shows first.
        assertTrue(tab(main) instanceof frag_contact);
        assertEquals("جهات الأتصال", text(main.findViewById(R.id.parent), R.id.txt_title));
        // icon_1 opens the search dialog. It shows on the contacts tab and is gone on the groups
        // tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.icon_1).getVisibility());
        main.findViewById(R.id.tab_groups).performClick();
        idle();
        assertTrue(tab(main) instanceof frag_groups);
        assertEquals(View.GONE, main.findViewById(R.id.icon_1).getVisibility());
        main.findViewById(R.id.tab_profile).performClick();
        idle();
        assertTrue(tab(main) instanceof frag_profile);
        // Opening the main screen starts service_network.
        assertEquals(service_network.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // A user whose first_login is "0" is sent to acount_processing, and the main screen
        // finishes.
        db().child("Users").child(alice).child("first_login").setValue("0");
        MainActivity fresh = main();
        assertEquals(acount_processing.class.getName(), next(fresh).getComponent().getClassName());
        assertTrue(fresh.isFinishing());
        FirebaseAuth.getInstance().signOut();
        Activity signed_out = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no one signed in, the main screen sends the user to login.
        assertEquals(login.class.getName(), next(signed_out).getComponent().getClassName());
    }

    @Test
    public void profile_crop_result_is_uploaded_and_set_as_users_image() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.tab_profile).performClick();
        idle();
        // Tapping the profile picture starts the cropper for a result.
        tab(main).getView().findViewById(R.id.lin_image).performClick();
        ShadowActivity.IntentForResult to_crop = shadowOf(main).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, to_crop.intent).setup().get();
        File picked = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cropper itself starts a picker. The test hands it the picked file as that picker's
        // result.
        shadowOf(crop).receiveResult(next(crop), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Passes the cropper's result code and data back to MainActivity as the answer to its own
        // request.
        shadowOf(main).receiveResult(to_crop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Idles up to five rounds while the image is still "", so the loop stops as soon as the
        // upload has stored a URL.
        for (int i = 0; i < 5 && "".equals(value("Users/" + alice + "/image")); i++) idle();

        String image = (String) value("Users/" + alice + "/image");
        assertTrue(image, image.endsWith("profile_image/" + alice + ".jpg"));
        // The URL points to a local file, and that file has content.
        assertTrue(new File(Uri.parse(image).getPath()).length() > 0);
    }

    @Test
    public void contacts_tab_lists_friends_card_chats_blocks_deletes_badges_and_search_dialog() throws Exception {
        String carol = Fixture.user("Carol");
        Fixture.signIn("Alice");
        Fixture.friends(alice, bob);
        Fixture.friends(alice, carol);
        // A message in Alice's copy lets the block step show that blocking removes it.
        db().child("massages").child(alice).child(bob).child("m1").setValue("hi");
        MainActivity main = main();
        View tab = tab(main).getView();
        assertEquals("[Bob, Carol]", names(tab, R.id.rec_friends).toString());

        row(tab, R.id.rec_friends, "Bob").performClick();
        assertEquals("Bob", text(tab, R.id.txt_name_user));
        tab.findViewById(R.id.btn_send_message).performClick();
        Intent to_chat = next(main);
        assertEquals(chat.class.getName(), to_chat.getComponent().getClassName());
        assertEquals(bob, to_chat.getStringExtra("user_id"));
        // The default -1 makes a missing extra fail the check instead of passing as 0.
        assertEquals(0, to_chat.getIntExtra("from_where", -1));

        row(tab, R.id.rec_friends, "Bob").performClick();
        tab.findViewById(R.id.btn_block).performClick();
        confirm();
        // Blocking drops Bob's side of the friendship and Alice's copy of their messages.
        assertNull(value("Friends/" + bob + "/" + alice));
        assertNull(value("massages/" + alice + "/" + bob));
        // The blocker's entry reads "0" and the blocked user's entry reads "1". The badge then
        // counts one block.
        assertEquals("0", value("block_users/" + alice + "/" + bob));
        assertEquals("1", value("block_users/" + bob + "/" + alice));
        assertEquals("1", text(tab, R.id.block_count));

        row(tab, R.id.rec_friends, "Carol").performClick();
        tab.findViewById(R.id.btn_delete_user).performClick();
        confirm();
        // Deleting Carol, the last friend left, removes Alice's whole Friends entry. Deleting
        // writes no block.
        assertNull(value("Friends/" + alice));
        assertNull(value("block_users/" + alice + "/" + carol));
        assertEquals(0, names(tab, R.id.rec_friends).size());

        db().child("request").child(alice).child(carol).setValue("receiver");
        idle();
        // One received request shows as a badge of 1.
        assertEquals("1", text(tab, R.id.txt_count_req_freind));
        tab.findViewById(R.id.c1).performClick();
        assertEquals(request.class.getName(), next(main).getComponent().getClassName());
        tab.findViewById(R.id.c2).performClick();
        assertEquals(block_list.class.getName(), next(main).getComponent().getClassName());

        // radio_search_2 searches by email. The value goes on exactly as typed, upper case
        // included.
        Intent search = search(main, R.id.radio_search_2, "BOB@mail.test");
        assertEquals(find_friends.class.getName(), search.getComponent().getClassName());
        assertEquals("email", search.getStringExtra("qu"));
        assertEquals("BOB@mail.test", search.getStringExtra("val"));
    }

    @Test
    public void find_friends_sends_request_with_notification_and_other_user_accepts() throws Exception {
        // radio_search_1 searches by name. "bo" finds only Bob, because no other user exists yet.
        View found = screen(search(main(), R.id.radio_search_1, "bo"));
        assertEquals("[Bob]", names(found, R.id.rec).toString());
        row(found, R.id.rec, "Bob").findViewById(R.id.lin_add_freind).performClick();
        idle();
        assertEquals("sent", value("request/" + alice + "/" + bob));
        assertEquals("receiver", value("request/" + bob + "/" + alice));
        Map<?, ?> notes = (Map<?, ?>) value("notifaction/" + bob);
        // Takes the single notification. The size check that follows shows there is only one.
        Map<?, ?> note = (Map<?, ?>) notes.values().iterator().next();
        assertEquals(1, notes.size());
        assertEquals(alice, note.get("user_send"));
        assertEquals("req_freinds", note.get("not_type"));

        Fixture.signIn("Bob");
        found = screen(search(main(), R.id.radio_search_1, "ali"));
        // For Bob, Alice's row holds a received request, so the add button accepts it.
        row(found, R.id.rec, "Alice").findViewById(R.id.lin_add_freind).performClick();
        idle();
        // Accepting sets both Friends entries to "" and removes every request entry.
        assertEquals("", value("Friends/" + alice + "/" + bob));
        assertEquals("", value("Friends/" + bob + "/" + alice));
        assertNull(value("request"));
    }

    @Test
    public void search_leaves_out_hidden_blocked_and_oneself_finds_by_email_and_cancels_request() throws Exception {
        String boris = Fixture.user("Boris");
        String bobby = Fixture.user("Bobby");
        String bonnie = Fixture.user("Bonnie");
        Fixture.signIn("Alice");
        // Boris hides himself from search. Alice blocked Bobby ("0"), and Bonnie blocked Alice
        // ("1"). All three have names starting with b, so the search for "b" leaves only Bob.
        db().child("Users").child(boris).child("can_search").setValue("0");
        db().child("block_users").child(alice).child(bobby).setValue("0");
        db().child("block_users").child(alice).child(bonnie).setValue("1");
        MainActivity main = main();
        assertEquals("[Bob]", names(screen(search(main, R.id.radio_search_1, "b")), R.id.rec).toString());
        // Searching her own name gives Alice no row.
        assertEquals("[]", names(screen(search(main, R.id.radio_search_1, "alice")), R.id.rec).toString());

        db().child("request").child(alice).child(bob).setValue("sent");
        db().child("request").child(bob).child(alice).setValue("receiver");
        // An email typed in different case still finds Bob.
        View found = screen(search(main, R.id.radio_search_2, "BOB@Mail.test"));
        View row = row(found, R.id.rec, "Bob");
        // While Alice's request to Bob is pending, the add button is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.lin_add_freind).getVisibility());
        // Cancelling removes both request entries and shows the add button again on the same
        // screen.
        row.findViewById(R.id.lin_delete_freind).performClick();
        idle();
        assertNull(value("request"));
        assertEquals(View.VISIBLE, row(found, R.id.rec, "Bob").findViewById(R.id.lin_add_freind).getVisibility());
    }

    @Test
    public void request_screen_accepts_one_request_and_declines_another() throws Exception {
        String carol = Fixture.user("Carol");
        Fixture.signIn("Alice");
        for (String from : new String[]{bob, carol}) {
            // Bob and Carol each send Alice a request, so both of their entries read "sent" and
            // Alice's read "receiver".
            db().child("request").child(from).child(alice).setValue("sent");
            db().child("request").child(alice).child(from).setValue("receiver");
        }
        MainActivity main = main();
        tab(main).getView().findViewById(R.id.c1).performClick();
        View screen = screen(next(main));
        assertEquals("[Bob, Carol]", names(screen, R.id.rec).toString());

        // Accepting Bob makes them friends both ways and removes Bob's request entry.
        row(screen, R.id.rec, "Bob").findViewById(R.id.lin_add_freind).performClick();
        idle();
        assertEquals("", value("Friends/" + alice + "/" + bob));
        assertEquals("", value("Friends/" + bob + "/" + alice));
        assertNull(value("request/" + bob));
        // Declining Carol removes the last request and makes no friendship.
        row(screen, R.id.rec, "Carol").findViewById(R.id.lin_delete_freind).performClick();
        idle();
        assertNull(value("request"));
        assertNull(value("Friends/" + carol));
        assertEquals("[]", names(screen, R.id.rec).toString());
    }

    @Test
    public void block_list_unblocks_and_the_user_is_found_again() throws Exception {
        db().child("block_users").child(alice).child(bob).setValue("0");
        db().child("block_users").child(bob).child(alice).setValue("1");
        MainActivity main = main();
        tab(main).getView().findViewById(R.id.c2).performClick();
        View screen = screen(next(main));
        // Unblocking removes both block entries. The contacts tab's count drops to 0, and Bob can
        // be found by search again.
        row(screen, R.id.rec, "Bob").findViewById(R.id.lin_delete_freind).performClick();
        idle();
        assertNull(value("block_users"));
        assertEquals("[]", names(screen, R.id.rec).toString());
        assertEquals("0", text(tab(main).getView(), R.id.block_count));
        assertEquals("[Bob]", names(screen(search(main, R.id.radio_search_1, "bob")), R.id.rec).toString());
    }

    // ---- listeners that must follow the screen, and rows that are reused ----

    @Test
    public void request_and_block_lists_follow_changes_after_return_and_stop_once_closed() throws Exception {
        String carol = Fixture.user("Carol");
        Fixture.signIn("Alice");
        db().child("request").child(alice).child(bob).setValue("receiver");
        // ActivityController keeps hold of the screen so the test can run its lifecycle step by
        // step.
        ActivityController<request> requests = Robolectric.buildActivity(request.class).setup();
        View screen = requests.get().getWindow().getDecorView();
        assertEquals("[Bob]", names(screen, R.id.rec).toString());
        requests.pause().stop().restart().resume();
        db().child("request").child(alice).child(carol).setValue("receiver");
        // names() idles first, so the request added after the return is picked up before the rows
        // are read.
        assertEquals("[Bob, Carol]", names(screen, R.id.rec).toString());

        db().child("block_users").child(alice).child(bob).setValue("0");
        ActivityController<block_list> blocks = Robolectric.buildActivity(block_list.class).setup();
        screen = blocks.get().getWindow().getDecorView();
        blocks.pause().stop().restart().resume();
        db().child("block_users").child(alice).child(carol).setValue("0");
        assertEquals("[Bob, Carol]", names(screen, R.id.rec).toString());
        // Once the block list is destroyed, removing Carol's block leaves its adapter at two
        // items.
        blocks.pause().stop().destroy();
        db().child("block_users").child(alice).child(carol).removeValue();
        idle();
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rec)).getAdapter().getItemCount());
    }

    @Test
    public void contacts_tab_once_replaced_no_longer_follows_blocks_and_friends() throws Exception {
        MainActivity main = main();
        View tab = tab(main).getView();
        // Switching to groups replaces the contacts tab. The test keeps the old tab's view to
        // check that it stays unchanged.
        main.findViewById(R.id.tab_groups).performClick();
        idle();
        db().child("block_users").child(alice).child(bob).setValue("0");
        Fixture.friends(alice, bob);
        assertEquals("0", text(tab, R.id.block_count));
        assertEquals(0, ((RecyclerView) tab.findViewById(R.id.rec_friends)).getAdapter().getItemCount());
    }

    @Test
    public void friend_card_is_closed_when_the_app_comes_back() throws Exception {
        Fixture.friends(alice, bob);
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        View tab = tab(shown.get()).getView();
        row(tab, R.id.rec_friends, "Bob").performClick();
        // Leaving and returning to the main screen closes the friend card that was opened before.
        shown.pause().stop().restart().resume();
        idle();
        assertEquals(View.GONE, tab.findViewById(R.id.card_freinds).getVisibility());
    }

    @Test
    public void find_friends_rows_show_their_own_state_when_reused_and_when_it_changes() throws Exception {
        String boris = Fixture.user("Boris");
        String bonnie = Fixture.user("Bonnie");
        Fixture.signIn("Alice");
        // Boris is a friend, Bob has a request from Alice, and Bonnie has sent one to Alice. This
        // gives three different row states.
        Fixture.friends(alice, boris);
        db().child("request").child(alice).child(bob).setValue("sent");
        db().child("request").child(alice).child(bonnie).setValue("receiver");
        View found = screen(search(main(), R.id.radio_search_1, "bo"));
        RecyclerView list = found.findViewById(R.id.rec);
        int h = row(found, R.id.rec, "Bob").getHeight();
        // With no view cache, rows scrolled out of sight go to the recycled pool and are bound
        // again. The list then shows whether a reused row takes on its new user's state.
        list.setItemViewCacheSize(0);
        // The expected states are: sent request, cancel only; received request, accept and
        // decline; already a friend, add shown but off.
        assertEquals("[Bob=del, Bonnie=add del, Boris=add(off)]", scroll(list, h));
        db().child("request").child(alice).child(bob).removeValue();
        db().child("Friends").child(alice).child(boris).removeValue();
        idle();
        assertEquals("[Bob=add, Bonnie=add del, Boris=add]", scroll(list, h));
    }

    @Test
    public void find_friends_once_closed_no_longer_follows_requests() throws Exception {
        ActivityController<find_friends> shown = Robolectric.buildActivity(find_friends.class,
                search(main(), R.id.radio_search_1, "bob")).setup();
        View row = row(shown.get().getWindow().getDecorView(), R.id.rec, "Bob");
        assertEquals("add", state(row));
        shown.pause().stop().destroy();
        db().child("request").child(alice).child(bob).setValue("receiver");
        idle();
        assertEquals("add", state(row));
    }

    /** Shows the list one row high and scrolls it down and back row by row: each row's name=state(), sorted. */
    private static String scroll(RecyclerView list, int h) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, h);
        Set<String> out = new TreeSet<>();
        for (int i = 0; i < 5; i++) {
            View top = list.findChildViewUnder(1, h / 2f);
            out.add(text(top, R.id.txtname_rec) + "=" + state(top));
            list.scrollBy(0, i < 2 ? h : -h);
        }
        return out.toString();
    }

    /** A find_friends row's buttons: "add" and/or "del" as shown, "(off)" when add can't be tapped. */
    private static String state(View row) {
        View add = row.findViewById(R.id.lin_add_freind);
        // Bonnie's row gives "add" + "" + " del", which is "add del". Boris's row gives
        // "add(off)". Bob's row gives " del", which trim turns into "del".
        return ((add.getVisibility() == View.VISIBLE ? "add" : "") + (add.isEnabled() ? "" : "(off)")
                + (row.findViewById(R.id.lin_delete_freind).getVisibility() == View.VISIBLE ? " del" : "")).trim();
    }

    // ---- helpers ----

    /** The app from its launcher (login), which sends the signed-in user on to MainActivity. */
    private static MainActivity main() throws Exception {
        // Opens login, takes the intent it starts, and opens that as the main screen.
        return (MainActivity) open(next(open(new Intent(RuntimeEnvironment.getApplication(), login.class))));
    }

    /** Opens the screen an intent names, as Android would. */
    private static Activity open(Intent intent) throws Exception {
        // Loads the class the intent names, so any screen can be opened from the intent it was
        // started with.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static View screen(Intent intent) throws Exception {
        // The decor view holds every view in the window, so screen lists can be found from it.
        return open(intent).getWindow().getDecorView();
    }

    private static Fragment tab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Intent next(Activity activity) {
        // Robolectric removes the intent from the queue of started activities, so each call
        // returns the next one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The contacts tab's search dialog (icon_1): picks the field, types, presses Search. */
    private static Intent search(MainActivity main, int radio, String text) {
        main.findViewById(R.id.icon_1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(radio).performClick();
        ((EditText) dialog.findViewById(R.id.input)).setText(text);
        dialog.findViewById(R.id.btn_save).performClick();
        // Pressing Search must close the dialog before the started find_friends intent is
        // returned.
        assertFalse(dialog.isShowing());
        return next(main);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's shown rows, laid out. */
    private static List<View> rows(View root, int rec) {
        // Idles first so pending database changes reach the list before it is laid out.
        idle();
        RecyclerView list = root.findViewById(rec);
        // A 480 by 1600 px layout gives each row a child view, so every row can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows the adapter hides are left out, so only users the screen shows are counted.
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) out.add(list.getChildAt(i));
        }
        return out;
    }

    private static List<String> names(View root, int rec) {
        List<String> out = new ArrayList<>();
        for (View row : rows(root, rec)) out.add(text(row, R.id.txtname_rec));
        // Sorting makes the checks independent of the order in which rows arrive.
        Collections.sort(out);
        return out;
    }

    private static View row(View root, int rec, String name) {
        for (View row : rows(root, rec)) if (text(row, R.id.txtname_rec).equals(name)) return row;
        // Fails the test when no shown row has that name.
        throw new AssertionError("no row " + name);
    }
}
