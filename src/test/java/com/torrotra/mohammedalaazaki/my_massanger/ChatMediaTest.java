/*
 * Tests media messages in a one-to-one chat against the in-memory backend that Fixture exposes
 * (db, value, idle). Picker results are fed back by pulling the activity's started-for-result
 * intent, checking its request code and replying. settle then runs the looper until no upload
 * progress row remains. Outgoing messages are read back from the peer's copy,
 * massages/<peer>/<me>, with last(), which picks the newest push key. Incoming messages are
 * written with received() into Ann's copy, just as Bob's chat would write them. Files are real
 * files in the app's cache and files directories, so sizes prove that uploads copied data.
 */
package com.torrotra.mohammedalaazaki.my_massanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ServerValue;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.chat;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.show_image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Media in a one-to-one chat (pickers, voice notes, player card, picture viewer, video rows). */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    /**
     * Set in setUp rather than in a field initializer so every test gets the application of its
     * own run.
     */
    private Application app;
    /**
     * me is Ann and peer is Bob; most tests sign in as Ann.
     */
    private String me, peer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fixture.sinch() runs before any chat is built, as in CallTest's phoneOf.
        Fixture.sinch();
        peer = Fixture.user("Bob");
        me = Fixture.user("Ann");
        // Friendship is set before any chat opens, so chat finds the pair already linked.
        Fixture.friends(me, peer);
        // Robolectric decodes no media: every sound the app opens lasts 2 s (as long as the test's WAV).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void picked_picture_shows_progress_row_then_is_uploaded_and_shown_to_both() throws Exception {
        // file_upload opens the attachment panel that holds select_image.
        chat c = open("Ann", peer);
        c.findViewById(R.id.file_upload).performClick();
        c.findViewById(R.id.select_image).performClick();
        // The image picker targets the external images collection, and its result carries the
        // chosen file URI as data.
        Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png()));
        // The progress row is checked right after the result and before settle, while the upload
        // is still queued.
        assertEquals(c.getString(R.string.send_photo_is_progressing),
                ((TextView) row(c, 0).findViewById(R.id.title)).getText().toString());

        settle(c);
        // The sender writes into the receiver's copy under massages/<receiver>/<sender>; type "3"
        // marks a picture.
        Map<String, Object> sent = last("massages/" + peer + "/" + me);
        assertEquals("3", sent.get("type"));
        String url = (String) sent.get("massage");
        // The stored URL is a file URI under the sender's storage/chat folder. A non-empty file
        // there proves the upload wrote bytes.
        assertTrue(url.contains("/storage/chat/" + me));
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
        // The sender's own copy is marked is_show "0".
        assertEquals("0", last("massages/" + me + "/" + peer).get("is_show"));
        assertEquals(1, list(c).getAdapter().getItemCount());
        assertNotNull(row(c, 0).findViewById(R.id.display_image));
        // Switching the sign-in to Bob and opening his chat with Ann shows the same picture row on
        // his side.
        assertNotNull(row(open("Bob", me), 0).findViewById(R.id.display_image));
    }

    @Test
    public void audio_video_and_camera_results_are_sent_with_duration_and_thumbnail() throws Exception {
        chat c = open("Ann", peer);
        String sent = "massages/" + peer + "/" + me;

        c.findViewById(R.id.select_song).performClick();
        // Request code 2 is the song picker. The 2 s WAV gives soundduration "00:00:02", since the
        // player reports 2000 ms and that is formatted as hh:mm:ss.
        result(c, 2, Activity.RESULT_OK, new Intent().setData(wav()));
        assertEquals("1", last(sent).get("type"));
        assertEquals("00:00:02", last(sent).get("soundduration"));

        // A 2 s, 64x48 video in the device's media store, and the frame the platform decodes from it.
        Uri picked = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        // 4096 zero bytes; only the size matters, for the check that the upload copies the whole
        // file.
        try (OutputStream out = app.getContentResolver().openOutputStream(picked)) {
            out.write(new byte[4096]);
        }
        String video;
        // The DATA column gives the file path; the metadata retriever shadow is keyed by that
        // path, not by the content URI.
        try (Cursor row = app.getContentResolver().query(picked, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            video = row.getString(0);
        }
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is registered at 1_000_000 µs, that is 1 s into the clip. Frame times in this
        // API are microseconds.
        ShadowMediaMetadataRetriever.addFrame(video, 1_000_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        c.findViewById(R.id.select_video).performClick();
        // Request code 3 is the video picker; type "2" marks a video.
        result(c, 3, Activity.RESULT_OK, new Intent().setData(picked));
        Map<String, Object> clip = last(sent);
        assertEquals("2", clip.get("type"));
        assertEquals(4096, new File(Uri.parse((String) clip.get("massage")).getPath()).length());
        // The thumbnail frame is uploaded separately and stored under "photo".
        assertTrue(new File(Uri.parse((String) clip.get("photo")).getPath()).length() > 0);

        // Registering a camera activity makes ACTION_IMAGE_CAPTURE resolve, so select_camera has a
        // target to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera";
        camera.activityInfo.name = "com.camera.Shoot";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        c.findViewById(R.id.select_camera).performClick();
        // Request code 5 returns the shot as a Bitmap in the "data" extra. It is sent as type "3"
        // like a picked picture, which makes three rows: song, video and photo.
        result(c, 5, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)));
        assertEquals("3", last(sent).get("type"));
        assertEquals(3, list(c).getAdapter().getItemCount());
    }

    @Test
    public void cancelled_or_unreadable_pick_sends_nothing() {
        chat c = open("Ann", peer);
        c.findViewById(R.id.select_image).performClick();
        // Request code 4 is the direct image picker. A cancelled result adds no row and writes
        // nothing.
        result(c, 4, Activity.RESULT_CANCELED, null);
        assertEquals(0, list(c).getAdapter().getItemCount());

        c.findViewById(R.id.select_image).performClick();
        // A URI whose file does not exist produces a toast naming the file. The progress row stays
        // in the list, and nothing reaches the database.
        result(c, 4, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.png"))));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.png"));
        assertEquals(c.getString(R.string.send_photo_is_progressing),
                ((TextView) row(c, 0).findViewById(R.id.title)).getText().toString());
        assertNull(Fixture.value("massages/" + peer + "/" + me));
    }

    @Test
    public void held_voice_button_records_a_note_that_send_delivers() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat c = open("Ann", peer);
        View button = c.findViewById(R.id.lin_send_or_voice);
        // Holding the send-or-voice button starts recording and shows the lin_voice panel.
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, c.findViewById(R.id.lin_voice).getVisibility());
        // Advancing the clock 2 s makes the recording as long as the 2000 ms the player provider
        // reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, c.findViewById(R.id.lin_voice).getVisibility());
        // Releasing opens a dialog; its positive button sends the note as type "1" with its
        // duration.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        settle(c);
        Map<String, Object> note = last("massages/" + peer + "/" + me);
        assertEquals("1", note.get("type"));
        assertEquals("00:00:02", note.get("soundduration"));
        assertTrue(((String) note.get("massage")).contains("/storage/chat/" + me));
    }

    @Test
    public void too_short_or_deleted_voice_note_is_not_sent() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat c = open("Ann", peer);
        View button = c.findViewById(R.id.lin_send_or_voice);
        touch(button, MotionEvent.ACTION_DOWN);
        // Releasing at once gives a recording under the minimum length, and the positive button
        // answers with the too-short toast.
        touch(button, MotionEvent.ACTION_UP);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(c.getString(R.string.the_time_soo_short), ShadowToast.getTextOfLatestToast());

        touch(button, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(button, MotionEvent.ACTION_UP);
        // The neutral button discards the note: nothing is written and no row appears.
        dialogButton(AlertDialog.BUTTON_NEUTRAL);
        Fixture.idle();
        assertNull(Fixture.value("massages/" + peer + "/" + me));
        assertEquals(0, list(c).getAdapter().getItemCount());
    }

    @Test
    public void voice_row_plays_in_the_player_card() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer shadow created, so the row's player can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        received("1", wav().toString(), "soundduration", "00:00:02");
        chat c = open("Ann", peer);
        // Opening the chat with one voice row creates exactly this first player.
        ShadowMediaPlayer player = players.get(0);
        View row = row(c, 0);
        // The progress bar stays visible until the prepared callback, which the idle below
        // delivers; playback then starts and the pause button appears.
        row.findViewById(R.id.lin_song).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());
        Fixture.idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_pause).getVisibility());
        // song_play opens the bottom card. Its end time and seek maximum come from the 2000 ms
        // duration.
        c.findViewById(R.id.song_play).performClick();
        assertEquals(View.VISIBLE, c.findViewById(R.id.card_song).getVisibility());
        assertEquals("00:00:02", text(c, R.id.time_end));
        assertEquals(2000, ((SeekBar) c.findViewById(R.id.seek)).getMax());

        // After 1.3 s of clock, the loop idles up to 20 times until the posted position update
        // shows 00:00:01, so the check does not depend on when the update ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        for (int i = 0; i < 20 && !"00:00:01".equals(text(c, R.id.time_start)); i++) Fixture.idle();
        assertEquals("00:00:01", text(c, R.id.time_start));
        assertTrue(((SeekBar) c.findViewById(R.id.seek)).getProgress() >= 1000);

        c.findViewById(R.id.btn_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        c.findViewById(R.id.btn_play).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Closing the card resets the player to IDLE, not just paused.
        c.findViewById(R.id.btn_close_song).performClick();
        assertEquals(View.GONE, c.findViewById(R.id.card_song).getVisibility());
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
    }

    @Test
    public void picture_row_opens_the_viewer_which_saves_and_sets_wallpaper() throws Exception {
        received("3", png().toString());
        chat c = open("Ann", peer);
        row(c, 0).findViewById(R.id.display_image).performClick();
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(show_image.class.getName(), next.getComponent().getClassName());
        show_image viewer = Robolectric.buildActivity(show_image.class, next).setup().get();
        ImageView picture = viewer.findViewById(R.id.img_show_wallpaper);
        // Glide loads off the main thread, so the loop idles up to 20 times until a drawable is
        // set.
        for (int i = 0; i < 20 && picture.getDrawable() == null; i++) Fixture.idle();
        assertNotNull(picture.getDrawable());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.btn_more_s).performClick();
        viewer.findViewById(R.id.lin_dawnloads_show).performClick();
        Fixture.idle();
        // The saved name comes from the "key" extra the row put on the viewer intent, inside
        // my_massanger on external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "my_massanger/my_massanger" + next.getStringExtra("key") + "a.jpeg");
        assertTrue(saved.length() > 0);

        viewer.findViewById(R.id.lin_set_wallpaper_show).performClick();
        // The wallpaper choices appear only after the clock moves 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.lin_ra_show).getVisibility());
        WallpaperManager wallpaper = WallpaperManager.getInstance(app);
        // lin_ra_show sets only the home screen. Confirmation text applied1 is found by walking
        // the decor view, since it is not a view of the layout.
        viewer.findViewById(R.id.lin_ra_show).performClick();
        Fixture.idle();
        assertTrue(shows(viewer.getWindow().getDecorView(), viewer.getString(R.string.applied1)));
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_LOCK));
        viewer.findViewById(R.id.lin_kafil_show).performClick();
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_LOCK));
        // Clearing both bitmaps proves that lin_ki_and_ra_show sets home and lock screens itself.
        ShadowWallpaperManager.reset();
        viewer.findViewById(R.id.lin_ki_and_ra_show).performClick();
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void video_row_opens_a_video_player() throws Exception {
        // The clip file is never created; the row only needs a file URI to hand to the viewer
        // intent.
        String clip = Uri.fromFile(new File(app.getFilesDir(), "storage/chat/clip")).toString();
        received("2", clip, "photo", png().toString());
        chat c = open("Ann", peer);
        row(c, 0).findViewById(R.id.videoView).performClick();
        Intent view = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(Uri.parse(clip), view.getData());
    }

    @Test
    public void long_press_on_a_media_row_opens_only_the_delete_dialog() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        received("3", png().toString());
        received("2", Uri.fromFile(new File(app.getFilesDir(), "storage/chat/clip")).toString(), "photo", png().toString());
        received("1", wav().toString(), "soundduration", "00:00:02");
        chat c = open("Ann", peer);
        int[] views = {R.id.display_image, R.id.videoView, R.id.lin_song};
        for (int p = 0; p < views.length; p++) {
            // Scrolling first gives each position a laid-out view holder for row() to find.
            list(c).scrollToPosition(p);
            longPress(row(c, p).findViewById(views[p]));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
            // the release after the long press opens neither the picture viewer, the video player nor playback
            assertNull(shadowOf(c).getNextStartedActivity());
        }
        // The voice row's player never left IDLE, so the long press did not start playback.
        assertEquals(ShadowMediaPlayer.State.IDLE, players.get(0).getState());
    }

    private chat open(String who, String with) {
        // Signing in first makes chat read as this user; with is the uid shown as the peer.
        Fixture.signIn(who);
        Intent intent = new Intent(app, chat.class).putExtra("user_id", with).putExtra("from_where", 0);
        chat c = Robolectric.buildActivity(chat.class, intent).setup().get();
        Fixture.idle();
        return c;
    }

    private static RecyclerView list(chat c) {
        return c.findViewById(R.id.rec_massage);
    }

    /** The row's view after a layout pass (run here, so pending uploads stay pending). */
    private static View row(chat c, int position) {
        RecyclerView l = list(c);
        // Measures the list at its current size and lays it out, so holders exist without idling
        // the looper, which would let queued uploads finish.
        l.measure(View.MeasureSpec.makeMeasureSpec(l.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(l.getHeight(), View.MeasureSpec.EXACTLY));
        l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
        // Returns the item view of an already bound holder; a position outside the laid-out window
        // has no holder here.
        return l.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Bob's message as his chat writes it into Ann's copy. */
    private void received(String type, String url, String... more) {
        Map<String, Object> m = new HashMap<>();
        m.put("user_send", peer);
        m.put("massage", url);
        m.put("type", type);
        // The backend fills in ServerValue.TIMESTAMP, as it would for a real send.
        m.put("date", ServerValue.TIMESTAMP);
        // Extra fields come as key/value pairs, e.g. "soundduration", "00:00:02".
        for (int i = 0; i < more.length; i += 2) m.put(more[i], more[i + 1]);
        // Written under massages/<me>/<peer>, Ann's copy, where her chat reads incoming messages.
        Fixture.db().child("massages").child(me).child(peer).push().setValue(m);
        Fixture.idle();
    }

    private static void result(chat c, int request, int code, Intent data) {
        // Takes the oldest pending for-result launch, so callers must reply in the order the
        // buttons were clicked.
        ShadowActivity.IntentForResult started = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        shadowOf(c).receiveResult(started.intent, code, data);
        settle(c);
    }

    /** Runs the looper until no upload progress row (view types 9, 10) is left, or about 5 s. */
    private static void settle(chat c) {
        RecyclerView.Adapter<?> rows = list(c).getAdapter();
        // n starts at 1 to enter the loop; it then counts rows of view type 9 or 10, and the loop
        // stops when none remain or after 20 idles.
        for (int i = 0, n = 1; i < 20 && n > 0; i++) {
            Fixture.idle();
            n = 0;
            for (int p = 0; p < rows.getItemCount(); p++) n += rows.getItemViewType(p) >= 9 && rows.getItemViewType(p) <= 10 ? 1 : 0;
        }
    }

    private static void touch(View v, int action) {
        // obtain(downTime, eventTime, action, x, y, metaState): a touch at the view's origin with
        // zero times.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        // Holding for 1 s passes the platform long-press timeout before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(v, MotionEvent.ACTION_UP);
        Fixture.idle();
    }

    private static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs the work the button click posted before the test checks the database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The newest entry (push keys sort by time) under a path. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> last(String path) {
        // A TreeMap sorts the push keys. They begin with the push time, so the last entry is the
        // newest message.
        return (Map<String, Object>) new TreeMap<>((Map<String, Object>) Fixture.value(path)).lastEntry().getValue();
    }

    private Uri png() throws IOException {
        // An 8x6 red PNG; non-empty content lets size checks prove the file was copied.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** A 2 s, 8 kHz, 8-bit mono WAV of silence. */
    private Uri wav() throws IOException {
        // 16000 bytes equals 2 s × 8000 samples per second × 1 byte per 8-bit sample.
        int n = 16000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // A standard 44-byte RIFF/WAVE header: RIFF size 36 + n, a 16-byte fmt chunk with PCM
        // format 1, one channel, 8000 Hz, byte rate 8000, block align 1 and 8 bits, then a data
        // chunk of n bytes. Filling with 128 gives silence, since 8-bit PCM is unsigned and
        // centred on 128.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        while (b.hasRemaining()) b.put((byte) 128);
        File file = new File(app.getCacheDir(), "voice.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return Uri.fromFile(file);
    }
}
