/*
 * Robolectric tests that drive the profile tab of MainActivity and the auto-reply screens (the
 * auto_message list and add_auto_message) through clicks and dialogs, then check the stored user
 * values through Fixture.value, the rows in the local sqldb and the alarms held by the
 * AlarmManager shadow. Each test first calls profile(), which fills uid and main; every other
 * helper reads those fields, so it only works after that call. Alarms never fire by themselves:
 * fire() triggers the next one by hand. assertDue compares trigger times to the minute, because
 * the app reads the real clock. today and weekday pick times and days relative to now, so the
 * expected day offsets hold at any hour the test runs.
 */
package com.torrotra.mohammedalaazaki.my_massanger;

import static com.torrotra.mohammedalaazaki.my_massanger.Fixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrotra.mohammedalaazaki.my_massanger.Main.MainActivity;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Profile.add_auto_message;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Profile.auto_message;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Profile.recever_alarm;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Profile.sqldb;
import com.torrotra.mohammedalaazaki.my_massanger.Main.service.service_network;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

/** Profile tab and auto-replies: settings, list, add, alarms, boot. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /** The week-day cells of add_auto_message by Calendar.DAY_OF_WEEK (lin_week_1 is Saturday). */
    private static final int[] DAY = {0, R.id.lin_week_2, R.id.lin_week_3, R.id.lin_week_4,
            R.id.lin_week_5, R.id.lin_week_6, R.id.lin_week_7, R.id.lin_week_1};
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager am = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
    /**
     * Key of the signed-in user, set by profile(). mine() and rows() build their paths and queries
     * from it.
     */
    private String uid;
    /**
     * The activity built by profile(). autoMessages() finds the profile fragment through it, and
     * the picture test delivers the cropper's result to it.
     */
    private MainActivity main;

    @Test
    public void profile_tab_shows_and_saves_the_settings() throws Exception {
        View p = profile();
        assertEquals("Ali", text(p, R.id.remoteUser));
        assertEquals("غير مفعل", text(p, R.id.txt_auto_message));
        // Each row click changes one privacy setting. The writes are asynchronous, so the values
        // are read only after idle().
        p.findViewById(R.id.lin_can_search).performClick();
        p.findViewById(R.id.lin_last_seen).performClick();
        p.findViewById(R.id.lin_account_states).performClick();
        p.findViewById(R.id.lin_can_show_image).performClick();
        idle();
        assertEquals(0L, mine("can_search"));
        assertEquals(0L, mine("can_last_seen"));
        assertEquals(0L, mine("can_account_states"));
        // A single click leaves the picture-visibility setting at 2 with its own label, while the
        // three rows above store 0.
        assertEquals(2L, mine("can_show_image"));
        assertEquals("مرئى للأصدقاء فقط", text(p, R.id.txt_can_show_image));

        p.findViewById(R.id.lin_name).performClick();
        // The newest dialog is the name editor that the click opened. Save takes the text from its
        // input field.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input)).setText("Ali Baba");
        d.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("Ali Baba", mine("uname"));

        // the picture: the cropper is started against MainActivity, which uploads what it returns
        p.findViewById(R.id.lin_image).performClick();
        // The cropper is launched for a result from main itself. Its answer must therefore be
        // delivered to main under this same request intent.
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Building the cropper with the request intent runs its setup, which issues its own
        // request to pick an image.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // A real 40x30 PNG in the cache directory gives the cropper a readable file to work on.
        File picked = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the cropper's own pick request with the file's URI, so the cropper can produce
        // its result.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // Passes the cropper's result code and intent back to main, as the system would on return.
        shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The upload completes asynchronously. Idle runs at most five times, stopping early once
        // the stored image is no longer empty.
        for (int i = 0; i < 5 && "".equals(mine("image")); i++) idle();
        assertFalse("".equals(mine("image"))); // MainActivity's upload
    }

    @Test
    public void add_saves_the_reply_and_sets_the_exact_start_alarm() {
        profile();
        ActivityController<auto_message> list = autoMessages();
        // weekday(2) selects the day two days after today. For example, today Monday gives
        // Wednesday, so the start alarm must fall on Wednesday at 9:30.
        add(list, "Away", 9, 30, 17, 15, weekday(2));
        ListView rows = list.get().findViewById(R.id.lista);
        // A ListView lays out no children until it is populated, and getChildAt needs those
        // children.
        shadowOf(rows).populateItems();
        assertEquals("Away", text(rows.getChildAt(0), R.id.message));
        // The expected time text ends with a space, and the comparison is exact.
        assertEquals("9:30 AM ", text(rows.getChildAt(0), R.id.time_start));
        assertEquals("5:15 PM ", text(rows.getChildAt(0), R.id.time_end));

        ScheduledAlarm start = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, start.type);
        // The extra start_or_end tells the alarms apart: 0 marks a start and 1 marks an end, as
        // the later tests check.
        assertEquals(0, shadowOf(start.operation).getSavedIntent().getIntExtra("start_or_end", -1));
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 30);
        // Today at 9:30, moved by two days, is the expected trigger minute.
        assertDue(start, at, 2, 0);
    }

    @Test
    public void a_start_already_passed_today_goes_to_the_next_chosen_day_or_tomorrow() {
        profile();
        ActivityController<auto_message> list = autoMessages();
        // today(-1) is normally a minute ago. Just after midnight it resets to 23:59 of the same
        // date, which is still ahead.
        Calendar start = today(-1); // a minute ago, or 23:59 today just after midnight
        // Records which of the two cases occurred, because the expected day of the alarm depends
        // on it.
        boolean passed = !start.after(Calendar.getInstance());
        int h = start.get(Calendar.HOUR_OF_DAY), m = start.get(Calendar.MINUTE);
        // Days today and three days ahead. Once today's start has passed, the alarm is expected
        // three days ahead; otherwise it stays today.
        add(list, "Away", h, m, h, m, weekday(0), weekday(3));
        // getNextScheduledAlarm removes the alarm, so the next assertion sees only the alarm of
        // the second add.
        assertDue(shadowOf(am).getNextScheduledAlarm(), start, passed ? 3 : 0, 0);
        // With no day chosen, a start that has passed moves to tomorrow instead.
        add(list, "Away", h, m, h, m, 0);
        assertDue(shadowOf(am).getNextScheduledAlarm(), start, passed ? 1 : 0, 0);
    }

    @Test
    public void add_refuses_an_empty_reply_and_a_lost_connection() {
        profile();
        ActivityController<auto_message> list = autoMessages();
        // The empty text is refused with a toast before anything is saved.
        add(list, "", 9, 30, 17, 15, 0);
        assertEquals("الرجاء ادخال نص الرسالة و إعادة المحاولة", ShadowToast.getTextOfLatestToast());
        // Clearing the active network and broadcasting the change makes the app see itself as
        // offline.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        add(list, "Away", 9, 30, 17, 15, 0);
        assertEquals("الرجاء التحقق من الأتصال بالأنترنت و إعادة المحاولة", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may schedule an alarm or write a local row.
        assertNull(shadowOf(am).peekNextScheduledAlarm());
        assertEquals(0, rows());
    }

    @Test
    public void alarms_switch_the_reply_on_at_the_start_and_off_at_the_end() {
        profile();
        // addNow sets the start to the current minute, the end one minute later, and the day to
        // today's weekday. It returns that start time.
        Calendar now = addNow(autoMessages(), true);
        fire();
        // Firing the start switches the reply on in the user's record and stores its text.
        assertEquals("true", mine("auto_message"));
        assertEquals("Away", mine("auto_message_mm"));
        ScheduledAlarm end = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(1, shadowOf(end.operation).getSavedIntent().getIntExtra("start_or_end", -1));
        // After the start, the end alarm is due one minute after it.
        assertDue(end, now, 0, 1);

        fire();
        assertEquals("false", mine("auto_message"));
        assertEquals("", mine("auto_message_mm"));
        // Today is the only chosen day and its start has passed, so the next start is a week
        // later.
        assertDue(shadowOf(am).peekNextScheduledAlarm(), now, 7, 0);
    }

    @Test
    public void the_start_alarm_holds_its_broadcast_until_the_end_alarm_is_set() {
        profile();
        addNow(autoMessages(), true);
        // Takes the registered recever_alarm instance from among all the app's receivers, so its
        // shadow can be inspected.
        BroadcastReceiver receiver = shadowOf(app).getRegisteredReceivers().stream()
                .map(w -> w.broadcastReceiver).filter(r -> r instanceof recever_alarm).findFirst().get();
        fire();
        // wentAsync shows that the receiver called goAsync. isDone then shows that it finished the
        // pending result by the end of idle, with the end alarm already scheduled.
        assertTrue(shadowOf(receiver).wentAsync());
        assertTrue(shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().isDone());
        assertEquals(1, shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("start_or_end", -1));
    }

    @Test
    public void a_start_still_ahead_today_is_kept_after_an_end_and_at_boot() {
        profile();
        // Normally two minutes ahead. Near midnight, the date reset in today() places it just
        // after midnight of today, so it has already passed.
        Calendar start = today(2); // in two minutes, or just after midnight today when that has passed
        // A start that is still ahead today is expected today (0 days); otherwise it is expected a
        // week later.
        int days = start.after(Calendar.getInstance()) ? 0 : 7;
        int h = start.get(Calendar.HOUR_OF_DAY), m = start.get(Calendar.MINUTE);
        add(autoMessages(), "Away", h, m, h, m, weekday(0));
        // The first fire triggers the start, the second fires the end it scheduled. The app then
        // schedules the next start.
        fire();
        fire();
        assertDue(shadowOf(am).peekNextScheduledAlarm(), start, days, 0);
        // Removing the alarm stands for a reboot, which drops scheduled alarms. The boot broadcast
        // must schedule it again.
        shadowOf(am).getNextScheduledAlarm(); // the reboot loses it
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertDue(shadowOf(am).peekNextScheduledAlarm(), start, days, 0);
    }

    @Test
    public void an_alarm_after_logout_does_nothing() {
        Fixture.facebook();
        View p = profile();
        addNow(autoMessages(), true);
        p.findViewById(R.id.lin_logout).performClick();
        idle();
        // An alarm that is still scheduled after logout must not switch the reply on.
        fire();
        assertEquals("false", mine("auto_message"));
    }

    @Test
    public void a_night_reply_ends_next_morning_and_one_with_no_day_is_then_removed() {
        profile();
        // The end time, 6:45, is earlier on the clock than the start, 22:30, and no day is chosen.
        add(autoMessages(), "Asleep", 22, 30, 6, 45, 0);
        fire();
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 6);
        at.set(Calendar.MINUTE, 45);
        // An end that is earlier than its start is scheduled for the next day, at 6:45.
        assertDue(shadowOf(am).peekNextScheduledAlarm(), at, 1, 0);
        // After its end, a reply with no chosen day is deleted from the local table and leaves no
        // alarm behind.
        fire();
        assertEquals("false", mine("auto_message"));
        assertEquals(0, rows());
        assertNull(shadowOf(am).peekNextScheduledAlarm());
    }

    @Test
    public void deleting_the_last_reply_cancels_its_alarm_and_clears_it() {
        profile();
        ActivityController<auto_message> list = autoMessages();
        addNow(list, true);
        // Fires the start so the reply is running when it is deleted.
        fire();
        ListView rows = list.get().findViewById(R.id.lista);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.img_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, rows());
        assertNull(shadowOf(am).peekNextScheduledAlarm());
        assertEquals("false", mine("auto_message"));
        assertEquals("", mine("auto_message_mm"));
    }

    @Test
    public void boot_restarts_the_service_ends_a_running_reply_and_rearms_the_start() {
        profile();
        Calendar now = addNow(autoMessages(), true);
        fire();
        shadowOf(am).getNextScheduledAlarm(); // the reboot loses the pending end alarm
        while (shadowOf(app).getNextStartedService() != null) ;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The boot broadcast starts service_network again.
        assertEquals(service_network.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A reply that was running when the device rebooted is switched off on boot.
        assertEquals("false", mine("auto_message"));
        assertEquals("", mine("auto_message_mm"));
        ScheduledAlarm start = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(0, shadowOf(start.operation).getSavedIntent().getIntExtra("start_or_end", -1));
        // The start is armed again for a week later, because today's start has already passed.
        assertDue(start, now, 7, 0);
    }

    /** Ali signed in; MainActivity as the app starts it, its service_network online; the profile tab shown. */
    private View profile() {
        Fixture.sinch();
        // Fixture.user returns the key under Users/ that uid then holds for mine() and rows().
        uid = Fixture.user("Ali");
        // setup() takes MainActivity through create, start and resume, and MainActivity starts the
        // service on the way.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the service that MainActivity started, from that very intent: create, then one
        // start command.
        Robolectric.buildService(service_network.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // A connectivity broadcast lets the running service react to the network, which is up by
        // default.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        main.findViewById(R.id.tab_profile).performClick();
        idle();
        // The profile fragment is the one the tab click placed in the container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** The profile's auto-message row opens the list. */
    private ActivityController<auto_message> autoMessages() {
        main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.auto_message).performClick();
        // Clicking the auto-message row is expected to start the auto_message list.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(auto_message.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(auto_message.class, open).setup();
    }

    /** add_auto_message from the list's button: the text, start and end on its time dialogs, the days (0: none), Save. */
    private void add(ActivityController<auto_message> list, String text, int sh, int sm, int eh, int em, int... days) {
        list.get().findViewById(R.id.floatingActionButton).performClick();
        // The list is paused while the add screen is in front, and resumed at the end as on
        // return. The tests then expect the new row.
        list.pause();
        add_auto_message add = Robolectric.buildActivity(add_auto_message.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.txt_message)).setText(text);
        pick(add, R.id.btn_time_alarm_s, sh, sm);
        pick(add, R.id.btn_time_alarm_e, eh, em);
        // Day 0 is skipped, so add(..., 0) chooses no day. DAY maps Calendar.DAY_OF_WEEK to the
        // cell that toggles that day.
        for (int day : days) if (day > 0) add.findViewById(DAY[day]).performClick();
        add.findViewById(R.id.floatingActionButton).performClick();
        idle();
        list.resume();
    }

    private static void pick(Activity a, int button, int hour, int minute) {
        a.findViewById(button).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime only moves the picker. The positive button is what hands the time to the
        // screen's listener.
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The system fires the next alarm. The app reads the wall clock (Calendar), which a test cannot move, so the
     * tests that fire alarms pick a window starting now: the start is due now, the end a minute later.
     */
    private void fire() {
        // Fires the earliest scheduled alarm whatever its trigger time. idle then runs the work
        // that the receiver posted.
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        idle();
    }

    /** Adds "Away" from now to a minute later on today's week day (or on no day). */
    private Calendar addNow(ActivityController<auto_message> list, boolean today) {
        // The end is computed from a clone, so adding a minute also handles wrapping across an
        // hour; for example, 10:59 gives 11:00.
        Calendar now = Calendar.getInstance(), end = (Calendar) now.clone();
        end.add(Calendar.MINUTE, 1);
        add(list, "Away", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), today ? weekday(0) : 0);
        return now;
    }

    /** The alarm is due in the minute of at, moved by days and minutes. */
    private static void assertDue(ScheduledAlarm alarm, Calendar at, int days, int minutes) {
        // Works on a clone so the caller's Calendar is not moved.
        Calendar due = (Calendar) at.clone();
        due.add(Calendar.DATE, days);
        due.add(Calendar.MINUTE, minutes);
        // Both times are cut down to the whole minute. For example, 09:30:42.120 and 09:30:05.000
        // both become 09:30:00.000, so the seconds of now don't matter.
        assertEquals(new Date(due.getTimeInMillis() / 60_000 * 60_000), new Date(alarm.triggerAtTime / 60_000 * 60_000));
    }

    private Object mine(String key) {
        return Fixture.value("Users/" + uid + "/" + key);
    }

    private int rows() {
        // try-with-resources closes the database once the user's rows are counted.
        try (sqldb db = new sqldb(app)) {
            return db.select_auto_message(uid).size();
        }
    }

    /** Today at the time of day that is the given minutes from now. */
    private static Calendar today(int minutes) {
        Calendar now = Calendar.getInstance(), at = (Calendar) now.clone();
        at.add(Calendar.MINUTE, minutes);
        // Restores today's date after the addition. For example, at 23:59:30 plus 2 minutes gives
        // 00:01:30 of the next day; resetting the date makes it 00:01:30 today, already passed.
        at.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        return at;
    }

    private static int weekday(int daysFromToday) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The formula shifts to 0..6, adds the
        // offset, wraps and shifts back. Saturday plus 2: (6+2)%7+1 = 2, which is Monday.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 + daysFromToday) % 7 + 1;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
