/*
 * Robolectric tests that drive the group screens against the Fixture database and sign-in, then
 * read the results back from database paths with value(). Each test seeds users with Fixture.user,
 * which leaves the last one created signed in. Ann is always created last, so she is the acting
 * user unless a test calls Fixture.signIn. Helpers seed groups in the same shape the app writes,
 * open activities, and force RecyclerViews to lay out so rows can be clicked. Every write or click
 * is followed by idle(), so listeners and queued work run before the next assertion.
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
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.chat;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.add_users;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.control.control_group;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.control.control_list;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.control.read_permtion;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.respose_groups;
import com.torrotra.mohammedalaazaki.my_massanger.Main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Groups tab, inviting, answering invitations, group chat, group control. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /** A group as frag_groups and adapter_response leave it: chief "3", members "0". */
    private static String group(String name, String chief, String... members) {
        // push() makes a new unique key on the client. The writes below are only queued; the
        // idle() at the end lets them land, so callers always get a group that is fully readable.
        String gid = db().child("groups").push().getKey();
        db().child("groups").child(gid).child("gname").setValue(name);
        db().child("groups").child(gid).child("gimage").setValue("");
        // The role of each user lives under groups/<gid>/users. group_users/<uid>/<gid> holds an
        // empty value and acts as a per-user index, so a user's groups can be found without
        // scanning every group.
        db().child("groups").child(gid).child("users").child(chief).setValue("3");
        db().child("group_users").child(chief).child(gid).setValue("");
        // Members get role "0". If the chief is also passed as a member, this later write replaces
        // the chief's "3" with "0".
        for (String m : members) {
            db().child("groups").child(gid).child("users").child(m).setValue("0");
            db().child("group_users").child(m).child(gid).setValue("");
        }
        idle();
        return gid;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent i) {
        // setup() takes the activity through create, start and resume. idle() then lets database
        // listeners fired during start deliver their data to the screen.
        T a = Robolectric.buildActivity(cls, i).setup().get();
        idle();
        return a;
    }

    private static Intent gid(String gid) {
        return new Intent().putExtra("group_id", gid);
    }

    /**
     * Uses the same extras the groups tab sends for a group row (checked at 244-245): the group id
     * under "user_id" and from_where 2.
     */
    private static chat groupChat(String gid) {
        return open(chat.class, new Intent().putExtra("user_id", gid).putExtra("from_where", 2));
    }

    private static View row(Activity a, int list, int i) {
        RecyclerView rv = a.findViewById(list);
        // The list is never drawn in these tests, so it is measured and laid out by hand at
        // 1080x1920 to make the adapter bind rows. Only rows that fit in that area become
        // children, and past the last child getChildAt returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        idle();
        return rv.getChildAt(i);
    }

    /** The row of list R.id.rec showing this name, or null. */
    private static View row(Activity a, String name) {
        // Each call lays the list out again and fetches the row afresh, so clicks that change the
        // list are reflected. The loop stops at the first index with no child.
        for (int i = 0; row(a, R.id.rec, i) != null; i++) {
            if (text(row(a, R.id.rec, i), R.id.txtname_rec).equals(name)) return row(a, R.id.rec, i);
        }
        return null;
    }

    private static String text(Object in, int id) {
        // Activity and View share no supertype that declares findViewById, hence the instanceof
        // branch. Any other argument throws ClassCastException.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static Intent next(Activity a, Class<?> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so successive calls
        // check started activities in order. If nothing was started, the next line throws
        // NullPointerException.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void groupsTab_createsAGroup_listsIt_andCountsInvitations() {
        String ann = Fixture.user("Ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_groups).performClick();
        idle();
        // With no rows under groups_request/<ann>, the invitation banner stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.lin_g).getVisibility());
        main.findViewById(R.id.floatingActionButton).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txt_group_name)).setText("Team");
        d.findViewById(R.id.btn_add_groups).performClick();
        idle();
        // The UI does not show the new group id, so it is read from Ann's group_users index. She
        // belongs to one group only, so the first key is that group.
        String gid = (String) ((Map<?, ?>) value("group_users/" + ann)).keySet().iterator().next();
        assertEquals("Team", value("groups/" + gid + "/gname"));
        assertEquals("3", value("groups/" + gid + "/users/" + ann));
        View first = row(main, R.id.rec, 0);
        assertEquals("Team", text(first, R.id.txtname_rec));
        first.performClick();
        Intent chatIntent = next(main, chat.class);
        assertEquals(gid, chatIntent.getStringExtra("user_id"));
        assertEquals(2, chatIntent.getIntExtra("from_where", 0));

        // two invitations from two people: the banner sums them when the tab comes back
        db().child("groups_request").child(ann).child("u1").child("g1").setValue("");
        db().child("groups_request").child(ann).child("u2").child("g2").setValue("");
        // Coming back to the tab re-reads the invitations. The count adds up across inviters: one
        // from u1 plus one from u2 gives "2".
        main.findViewById(R.id.tab_groups).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lin_g).getVisibility());
        assertEquals("2", text(main, R.id.txt_count_req_groups));
        main.findViewById(R.id.lin_g).performClick();
        // neither group exists any more: respose_groups drops both invitations, and the banner goes
        open(respose_groups.class, next(main, respose_groups.class));
        assertNull(value("groups_request/" + ann));
        main.findViewById(R.id.tab_groups).performClick();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.lin_g).getVisibility());
    }

    @Test
    public void addUsers_invitesFriendsOutsideTheGroup_andWithdraws_butNotBlockedOnes() {
        String bob = Fixture.user("Bob"), cid = Fixture.user("Cid"), dan = Fixture.user("Dan"), ann = Fixture.user("Ann");
        for (String f : new String[]{bob, cid, dan}) Fixture.friends(ann, f);
        String gid = group("Team", ann, cid);
        // Dan stays Ann's friend but is on the group's block list.
        db().child("groups").child(gid).child("block").child(dan).setValue("");
        add_users screen = open(add_users.class, gid(gid));
        // Cid already has a role in the group, so no row is shown for him.
        assertNull(row(screen, "Cid")); // already a member
        View bobRow = row(screen, "Bob");
        bobRow.findViewById(R.id.lin_add_freind).performClick();
        idle();
        // An invitation is stored at groups_request/<invitee>/<inviter>/<gid> with value "", the
        // same shape the first test seeds by hand.
        assertEquals("", value("groups_request/" + bob + "/" + ann + "/" + gid));
        assertEquals(View.VISIBLE, bobRow.findViewById(R.id.lin_delete_freind).getVisibility());
        bobRow.findViewById(R.id.lin_delete_freind).performClick();
        idle();
        // Withdrawing removes Bob's only invitation, so his whole groups_request node disappears.
        assertNull(value("groups_request/" + bob));

        // A blocked friend is still listed, but tapping invite shows a dialog and writes no
        // invitation.
        row(screen, "Dan").findViewById(R.id.lin_add_freind).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "blocked from the group"
        assertNull(value("groups_request/" + dan));
    }

    @Test
    public void invitations_acceptJoinsAsMember_declineOnlyDropsIt() {
        String bob = Fixture.user("Bob"), ann = Fixture.user("Ann");
        String team = group("Team", ann), club = group("Club", ann);
        db().child("groups_request").child(bob).child(ann).child(team).setValue("");
        db().child("groups_request").child(bob).child(ann).child(club).setValue("");
        // The invitations were written while Ann was signed in. Bob signs in now, so the screen
        // lists invitations addressed to him.
        Fixture.signIn("Bob");
        respose_groups screen = open(respose_groups.class, new Intent());
        row(screen, "Team").findViewById(R.id.lin_add_freind).performClick();
        idle();
        assertEquals("0", value("groups/" + team + "/users/" + bob));
        assertEquals("", value("group_users/" + bob + "/" + team));
        assertNull(value("groups_request/" + bob + "/" + ann + "/" + team));
        // The Club invitation is still open, so the screen stays.
        assertFalse(screen.isFinishing());

        row(screen, "Club").findViewById(R.id.lin_delete_freind).performClick();
        idle();
        // Declining only drops the invitation: no role and no index entry are written for Club.
        assertNull(value("groups_request/" + bob));
        assertNull(value("groups/" + club + "/users/" + bob));
        assertNull(value("group_users/" + bob + "/" + club));
        assertTrue(screen.isFinishing()); // nothing left to answer
    }

    @Test
    public void groupChat_messageGoesToTheGroup_andNotifiesTheOtherMembers() {
        // Registers a live SinchService instance for binding before any chat screen opens.
        Fixture.sinch();
        String bob = Fixture.user("Bob"), cid = Fixture.user("Cid"), ann = Fixture.user("Ann");
        String gid = group("Team", ann, bob, cid);
        Fixture.signIn("Bob");
        chat sender = groupChat(gid);
        assertEquals("Team", text(sender, R.id.user_name));
        ((EditText) sender.findViewById(R.id.input)).setText("hello all");
        // Sending reacts to a touch-up on this view rather than to a click, so a synthetic
        // ACTION_UP event at (0,0) is dispatched.
        sender.findViewById(R.id.lin_send_or_voice).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        // Messages sit under generated keys in groups/<gid>/massages. The test sent one, so the
        // first value is it.
        Map<?, ?> msg = (Map<?, ?>) ((Map<?, ?>) value("groups/" + gid + "/massages")).values().iterator().next();
        assertEquals("hello all", msg.get("massage"));
        assertEquals(bob, msg.get("user_send"));
        // Every other member gets one notification of type "group" carrying the group id. The
        // sender gets none (328).
        for (String member : new String[]{ann, cid}) {
            Map<?, ?> n = (Map<?, ?>) ((Map<?, ?>) value("notifaction/" + member)).values().iterator().next();
            assertEquals("group", n.get("not_type"));
            assertEquals(gid, n.get("group_id"));
        }
        assertNull(value("notifaction/" + bob));

        Fixture.signIn("Ann");
        // Ann opens her own chat screen, and its first message row shows what Bob sent.
        assertEquals("hello all", text(row(groupChat(gid), R.id.rec_massage, 0), R.id.txt_massage));
    }

    private static PopupMenu menu(chat c) {
        c.findViewById(R.id.more).performClick();
        // The popup built by the "more" click is taken from the shadow. The same menu object is
        // kept, so later role changes show up as changes to its item visibility.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static boolean shown(PopupMenu m, int item) {
        return m.getMenu().findItem(item).isVisible();
    }

    private static void pick(PopupMenu m, int item) {
        // The menu is never really displayed, so the item click is sent straight to its listener.
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().findItem(item));
        idle();
    }

    @Test
    public void groupMenu_followsTheRole_memberLeaves_chiefClosesTheGroup() {
        Fixture.sinch();
        String bob = Fixture.user("Bob"), cid = Fixture.user("Cid"), ann = Fixture.user("Ann");
        String gid = group("Team", ann, bob, cid);
        Fixture.signIn("Bob");
        chat member = groupChat(gid);
        PopupMenu m = menu(member);
        // With role "0", both the add and control items are hidden.
        assertFalse(shown(m, R.id.add_users) || shown(m, R.id.control_group));
        // The role changes in the database while the screen is open. Role "1" reveals add_users
        // only, and role "2" reveals both items.
        db().child("groups").child(gid).child("users").child(bob).setValue("1");
        idle();
        assertTrue(shown(m, R.id.add_users) && !shown(m, R.id.control_group));
        db().child("groups").child(gid).child("users").child(bob).setValue("2");
        idle();
        assertTrue(shown(m, R.id.add_users) && shown(m, R.id.control_group));
        // Picking an item leaves the popup object usable, so the same m serves three picks. Each
        // next() consumes one started activity.
        pick(m, R.id.add_users);
        assertEquals(gid, next(member, add_users.class).getStringExtra("group_id"));
        pick(m, R.id.control_group);
        assertEquals(gid, next(member, control_group.class).getStringExtra("group_id"));
        pick(m, R.id.leave_group);
        assertNull(value("group_users/" + bob));
        assertNull(value("groups/" + gid + "/users/" + bob));
        // A member leaving removes only their own entries and leaves the group in place.
        assertEquals("3", value("groups/" + gid + "/users/" + ann)); // the group goes on
        assertTrue(member.isFinishing());

        Fixture.signIn("Ann");
        chat chief = groupChat(gid);
        m = menu(chief);
        // For the chief (role "3"), the leave item carries the close_groups title.
        assertEquals(chief.getString(R.string.close_groups), m.getMenu().findItem(R.id.leave_group).getTitle().toString());
        pick(m, R.id.leave_group);
        assertNull(value("groups/" + gid));
        // Closing deletes the group together with every group_users entry for it. After Bob left,
        // that means Ann's and Cid's entries, which leaves the node empty.
        assertNull(value("group_users"));
        assertTrue(chief.isFinishing());
    }

    @Test
    public void controlGroup_showsCounts_renames_andChangesThePicture() throws Exception {
        String bob = Fixture.user("Bob"), dan = Fixture.user("Dan"), ann = Fixture.user("Ann");
        String gid = group("Team", ann, bob);
        db().child("groups").child(gid).child("block").child(dan).setValue("");
        control_group screen = open(control_group.class, gid(gid));
        // The group has Ann (chief) and Bob, so the member count is 2, chief included. Dan is the
        // one blocked user.
        assertEquals("2 اعضاء", text(screen, R.id.users_count));
        assertEquals("1 محظورين", text(screen, R.id.txt_count_hader));

        screen.findViewById(R.id.lin_group_name).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText field = d.findViewById(R.id.txt_group_name);
        // The rename dialog opens filled in with the current name.
        assertEquals("Team", field.getText().toString());
        field.setText("Crew");
        d.findViewById(R.id.btn_add_groups).performClick();
        idle();
        assertEquals("Crew", value("groups/" + gid + "/gname"));
        assertEquals("Crew", text(screen, R.id.group_name));

        // the cropper asks for a picture, crops it and hands it back; it is uploaded as the group's
        screen.findViewById(R.id.group_user_photo).performClick();
        // The picture click starts the cropper, and the test runs that activity itself.
        Intent toCrop = next(screen, CropImageActivity.class);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        File pic = new File(screen.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // Writes a 40x20 PNG to the cache as the picture the cropper is handed.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cropper's own request for a picture is answered with the PNG's file URI.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        // The cropper's result is passed back to control_group as the result for the request that
        // started it.
        shadowOf(screen).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The upload runs in the background. The loop polls up to ten idle rounds while gimage is
        // still "".
        for (int i = 0; i < 10 && "".equals(value("groups/" + gid + "/gimage")); i++) idle();
        String url = (String) value("groups/" + gid + "/gimage");
        assertTrue(url, url.endsWith("groups_image/" + gid + ".jpg"));
        // The stored URL is parsed as a file path, and that file must have content.
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
    }

    /**
     * Clicks a control_group entry and opens control_list with the intent that click started.
     */
    private static control_list list(control_group from, int entry) {
        from.findViewById(entry).performClick();
        return open(control_list.class, next(from, control_list.class));
    }

    @Test
    public void controlLists_deleteAndBlockMembers_unblock_andSetRoles() {
        String bob = Fixture.user("Bob"), cid = Fixture.user("Cid"), eve = Fixture.user("Eve"), ann = Fixture.user("Ann");
        String gid = group("Team", ann, bob, cid, eve);
        // The controller is kept so control_group can be paused and stopped, then restarted, as it
        // would be with control_list on top.
        ActivityController<control_group> shown = Robolectric.buildActivity(control_group.class, gid(gid)).setup();
        control_group screen = shown.get();

        control_list members = list(screen, R.id.lin_user_list); // from_where 1
        shown.pause().stop();
        assertNull(row(members, "Ann")); // not oneself
        // Tapping a member opens an action dialog. Delete removes the membership without blocking.
        // Block removes it and writes a block entry of "".
        row(members, "Bob").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_user).performClick();
        idle();
        row(members, "Cid").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_block).performClick();
        idle();
        assertNull(value("groups/" + gid + "/users/" + bob));
        assertNull(value("group_users/" + bob));
        assertNull(value("groups/" + gid + "/block/" + bob));
        assertNull(value("groups/" + gid + "/users/" + cid));
        assertNull(value("group_users/" + cid));
        assertEquals("", value("groups/" + gid + "/block/" + cid));
        shown.restart().resume(); // back from control_list
        idle();
        // After Bob is deleted and Cid blocked, the users left are Ann and Eve (2), and Cid is the
        // only one blocked (1).
        assertEquals("2 اعضاء", text(screen, R.id.users_count));
        assertEquals("1 محظورين", text(screen, R.id.txt_count_hader));

        control_list blocked = list(screen, R.id.lin_user_block); // from_where 0
        // Unblocking Cid empties the block node, so the node disappears. The list finishes because
        // no one is left in it.
        row(blocked, "Cid").findViewById(R.id.lin_add_freind).performClick();
        idle();
        assertNull(value("groups/" + gid + "/block"));
        assertTrue(blocked.isFinishing());

        control_list roles = list(screen, R.id.lin_user_permetion); // from_where 2
        // Eve still has role "0", and her row shows the label for that role.
        assertEquals("عضو", text(row(roles, "Eve"), R.id.txt_permtion));
        row(roles, "Eve").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.read_peimtion).performClick();
        // read_peimtion starts read_permtion, which is opened here. The role dialog stays in use
        // afterwards.
        open(read_permtion.class, next(roles, read_permtion.class));
        d.findViewById(R.id.rdio_moshref).performClick();
        d.findViewById(R.id.save).performClick();
        idle();
        // Choosing rdio_moshref and saving stores role "2", and the row label changes with it.
        assertEquals("2", value("groups/" + gid + "/users/" + eve));
        assertEquals("مشرف", text(row(roles, "Eve"), R.id.txt_permtion));
    }
}
