/*
 * Tests voice calls, video calls and incoming calls between two users inside one test process.
 * Fixture creates the users and their friendship. phoneOf makes the signed-in user's device the
 * way MainActivity does, by starting service_network. otherPhone builds a separate SinchService
 * for the peer and starts its client directly. Screens are not launched by the code under test;
 * the tests pull the started intents with next and build those activities with open. Most tests
 * set up the other phone first, then the signed-in phone, then grant permissions, and only then
 * act, so the peer's client already exists when a call is placed.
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
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallState;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call.SinchService;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call.call_screen;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call.callcoming;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.call.vedio_screen;
import com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message.chat;
import com.torrotra.mohammedalaazaki.my_massanger.Main.service.service_network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Voice and video calls from chat, and an incoming call, between two users' call clients. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * One application instance is shared by both phones, so started activities from either side
     * queue on the same shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String ann, bob;

    @Before
    public void users() {
        // Fixture.user takes the display name the screens show and returns the uid used everywhere
        // else.
        ann = Fixture.user("Ann");
        bob = Fixture.user("Bob");
        Fixture.friends(ann, bob);
    }

    /** The signed-in user's phone: service_network (as MainActivity starts it) binds SinchService, which starts the client. */
    private void phoneOf(String name) {
        Fixture.signIn(name);
        Fixture.sinch();
        // Starts the service as a started service with flags 0 and start id 1, matching a real
        // startForegroundService launch.
        Robolectric.buildService(service_network.class).create().startCommand(0, 1);
        // Sends the connectivity broadcast that service_network registers ConnectivityReceiver
        // for, so the service's connected path runs.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Fixture.idle();
    }

    /** The other user's phone: its own SinchService with a started client. */
    private SinchService.SinchServiceInterface otherPhone(String uid) {
        // onBind(null) yields the service's interface; the test talks to that interface instead of
        // an activity.
        SinchService.SinchServiceInterface other = (SinchService.SinchServiceInterface)
                Robolectric.buildService(SinchService.class).create().get().onBind(null);
        other.startClient(uid);
        Fixture.idle();
        return other;
    }

    private Activity open(Class<? extends Activity> cls, Intent intent) {
        // setup() runs create, start and resume; the idle afterwards lets database reads posted
        // during creation finish.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        Fixture.idle();
        return a;
    }

    private chat chatWith(String uid) {
        // from_where 0 opens chat as an ordinary conversation; the incoming-call launch below uses
        // 1.
        return (chat) open(chat.class, new Intent(app, chat.class).putExtra("user_id", uid).putExtra("from_where", 0));
    }

    /**
     * Drains the shadow's started-activity queue and discards non-matching intents. A call
     * consumes everything before the match, and returns null when nothing matches.
     */
    private Intent next(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void voice_call_from_chat_rings_the_peer_connects_and_closes_on_hang_up() {
        SinchService.SinchServiceInterface bobPhone = otherPhone(bob);
        phoneOf("Ann");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The call button only records an intent for call_screen; next and open are needed to show
        // that screen.
        chatWith(bob).findViewById(R.id.call).performClick();

        Intent screen = next(call_screen.class);
        assertNotNull(screen);
        Activity calling = open(call_screen.class, screen);
        assertEquals("Bob", text(calling, R.id.txt_name));
        assertEquals("Ringing…", text(calling, R.id.txt_state));

        // The call id travels in the extra keyed "126854"; the peer's client looks the call up by
        // that id.
        Call atBob = bobPhone.getCall(screen.getStringExtra("126854"));
        assertEquals(ann, atBob.getRemoteUserId());
        atBob.answer();
        Fixture.idle();
        // Answering on Bob's side must change Ann's screen, which proves the two clients are
        // linked.
        assertEquals("Connected", text(calling, R.id.txt_state));

        atBob.hangup();
        Fixture.idle();
        // A hang-up from the far side finishes the screen without any click on it.
        assertTrue(calling.isFinishing());
    }

    @Test
    public void video_button_places_a_video_call_on_the_video_screen() {
        SinchService.SinchServiceInterface bobPhone = otherPhone(bob);
        phoneOf("Ann");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        chatWith(bob).findViewById(R.id.video).performClick();

        Intent screen = next(vedio_screen.class);
        Activity video = open(vedio_screen.class, screen);
        assertEquals("Bob", text(video, R.id.txt_name));
        // The peer sees the call flagged as video, which is what separates this path from the
        // voice button.
        assertTrue(bobPhone.getCall(screen.getStringExtra("126854")).getDetails().isVideoOffered());

        video.findViewById(R.id.btn_hangup).performClick();
        Fixture.idle();
        // The local hang-up button ends the call for the peer too.
        assertEquals(CallState.ENDED, bobPhone.getCall(screen.getStringExtra("126854")).getState());
    }

    @Test
    public void incoming_call_opens_chat_then_callcoming_and_answer_connects() {
        SinchService.SinchServiceInterface annPhone = otherPhone(ann);
        phoneOf("Bob");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Ann calls from her own client. Bob's service reacts by opening chat with from_where 1
        // and the call id, then callcoming.
        Call fromAnn = annPhone.callUser(bob);
        Fixture.idle();

        Intent toChat = next(chat.class);
        assertEquals(1, toChat.getIntExtra("from_where", 0));
        assertEquals(fromAnn.getCallId(), toChat.getStringExtra("126854"));
        Activity chatScreen = open(chat.class, toChat);
        assertEquals("Ann", text(chatScreen, R.id.user_name));

        Intent ringing = next(callcoming.class);
        assertEquals(fromAnn.getCallId(), ringing.getStringExtra("126854"));
        Activity coming = open(callcoming.class, ringing);
        assertEquals("Ann", text(coming, R.id.txt_name));
        assertEquals("Incoming voice call", text(coming, R.id.txt_state));

        coming.findViewById(R.id.btn_answer).performClick();
        Fixture.idle();
        // Answering on Bob's screen establishes Ann's call, and a call_screen is queued for the
        // conversation.
        assertEquals(CallState.ESTABLISHED, fromAnn.getState());
        Activity talking = open(call_screen.class, next(call_screen.class));
        assertEquals("Connected", text(talking, R.id.txt_state));

        fromAnn.hangup();
        Fixture.idle();
        assertTrue(talking.isFinishing());
    }

    @Test
    public void declining_or_cancelling_an_incoming_call_ends_it_on_both_sides() {
        SinchService.SinchServiceInterface annPhone = otherPhone(ann);
        phoneOf("Bob");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        Call first = annPhone.callUser(bob);
        Fixture.idle();
        Activity coming = open(callcoming.class, new Intent(app, callcoming.class).putExtra("126854", first.getCallId()));
        coming.findViewById(R.id.btn_decline).performClick();
        Fixture.idle();
        assertEquals(CallState.ENDED, first.getState());
        // Decline ends the call with cause DENIED on the caller's side, not a plain hang-up.
        assertEquals(CallEndCause.DENIED, first.getDetails().getEndCause());

        Call second = annPhone.callUser(bob);
        Fixture.idle();
        coming = open(callcoming.class, new Intent(app, callcoming.class).putExtra("126854", second.getCallId()));
        // The caller cancelling before an answer finishes Bob's ringing screen.
        second.hangup();
        Fixture.idle();
        assertTrue(coming.isFinishing());
    }

    @Test
    public void calls_need_the_microphone_and_camera_and_a_reachable_peer() {
        // No otherPhone here, so Bob has no running client and cannot be reached.
        phoneOf("Ann");
        chat screen = chatWith(bob);
        screen.findViewById(R.id.call).performClick();
        // Without RECORD_AUDIO the click asks for it and starts no call screen.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(next(call_screen.class));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.video).performClick();
        // With the microphone granted, video still asks for CAMERA as the first missing
        // permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(next(vedio_screen.class));

        // Bob's phone is off: the call screen opens and closes with "not available".
        screen.findViewById(R.id.call).performClick();
        // With both gates passed for voice, the screen opens, then finishes itself with a toast
        // because the peer has no client.
        Activity calling = open(call_screen.class, next(call_screen.class));
        assertTrue(calling.isFinishing());
        assertEquals("The user is not available for calls", ShadowToast.getTextOfLatestToast());
    }
}
