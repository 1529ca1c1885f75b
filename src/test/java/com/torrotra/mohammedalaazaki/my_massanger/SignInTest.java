/*
 * Drives the sign-up and sign-in screens under Robolectric and checks the results. Each test opens
 * an activity from the intent the previous screen started, types into views by id and clicks. It
 * then checks the next started activity, the latest toast, the signed-in FirebaseAuth user and
 * values read back through Fixture. The helpers build on each other: launcher opens login;
 * signInWith, register and phone start from it; next takes the queued intent that open turns into
 * the following screen. FirebaseAuth finishes its tasks on the main looper and logs verification
 * mails under the tag Mail and SMS codes under the tag SMS, which last and code read back. Started
 * activities queue app-wide, so each call to next must take them in the order the screens started
 * them.
 */
package com.torrotra.mohammedalaazaki.my_massanger;

import static com.torrotra.mohammedalaazaki.my_massanger.Fixture.idle;
import static com.torrotra.mohammedalaazaki.my_massanger.Fixture.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.torrotra.mohammedalaazaki.my_massanger.Login.login;
import com.torrotra.mohammedalaazaki.my_massanger.Login.not_Verification;
import com.torrotra.mohammedalaazaki.my_massanger.Main.MainActivity;
import com.torrotra.mohammedalaazaki.my_massanger.Main.acount_processing;
import com.torrotra.mohammedalaazaki.my_massanger.Main.service.service_network;
import com.torrotra.mohammedalaazaki.my_massanger.Registration.reg_phone;
import com.torrotra.mohammedalaazaki.my_massanger.Registration.registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Sign-up and sign-in from the launcher: email, verification, phone, account setup, logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Keypad button ids indexed by digit, so KEYS[c - '0'] turns a typed character into its
     * button: for '7', 55 - 48 = 7 selects R.id.b_7. A non-digit character would index outside the
     * array.
     */
    private static final int[] KEYS = {R.id.b_0, R.id.b_1, R.id.b_2, R.id.b_3, R.id.b_4, R.id.b_5, R.id.b_6, R.id.b_7, R.id.b_8, R.id.b_9};

    /**
     * Builds the activity named by the intent's explicit component and passes the intent along, so
     * extras such as from_where reach it. setup brings it to the resumed state, and idle() follows
     * so that work posted while starting has run before the caller looks. An intent without a
     * component makes getComponent() return null here.
     */
    private static Activity open(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return a;
    }

    /** The next screen started (Robolectric queues them app-wide), checked to be of the expected class. */
    private static Intent next(Activity a, Class<?> expected) {
        // Takes the oldest queued start. If nothing was started, i is null and the next line fails
        // with a NullPointerException instead of an assertion message.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so auth tasks and listeners posted by it have finished before the
     * caller checks toasts or started screens.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * A fresh login activity on each call; when a user is still signed in, it starts MainActivity
     * right away, which the email sign-in test relies on.
     */
    private static Activity launcher() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), login.class));
    }

    private static void toasted(int id) {
        // Only the latest toast is kept, so this must follow directly after the step expected to
        // raise it.
        assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the login activity itself, not the screen it leads to; callers take the started
     * intent with next.
     */
    private static Activity signInWith(String email, String pass) throws Exception {
        Activity login = launcher();
        type(login, R.id.txt_email, email);
        type(login, R.id.txt_password, pass);
        click(login, R.id.btn_login);
        return login;
    }

    /**
     * The registration screen reuses txt_reg1 for each step: the name, then the email, each
     * confirmed with btn_next. The last step fills txt_reg1 and txt_reg2 with the password and its
     * confirmation. The registration activity is returned so its toasts and started intents can be
     * checked.
     */
    private static Activity register(String name, String email, String pass, String confirm) throws Exception {
        Activity login = launcher();
        click(login, R.id.txt_create_account);
        Activity reg = open(next(login, registration.class));
        for (String step : new String[]{name, email}) {
            type(reg, R.id.txt_reg1, step);
            click(reg, R.id.btn_next);
        }
        type(reg, R.id.txt_reg1, pass);
        type(reg, R.id.txt_reg2, confirm);
        click(reg, R.id.btn_next);
        return reg;
    }

    @Test
    public void email_sign_up_writes_the_user_and_asks_for_verification() throws Exception {
        Fixture.user("Ann");
        // Registration must start with nobody signed in, whatever account Fixture.user left
        // current.
        FirebaseAuth.getInstance().signOut();
        Activity reg = register("bob", "Bob@Mail.test", "pass1234", "pass1234");
        Intent verify = next(reg, not_Verification.class);
        // Registration passes from_where "reg" and leaves nobody signed in, so the test signs in
        // itself to learn the new uid.
        assertEquals("reg", verify.getStringExtra("from_where"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The mail goes to the lower-cased address, because createUserWithEmailAndPassword trims
        // and lower-cases the email before storing it.
        assertTrue(last("Mail").contains("bob@mail.test"));
        FirebaseAuth.getInstance().signInWithEmailAndPassword("bob@mail.test", "pass1234");
        idle();
        Map<?, ?> user = (Map<?, ?>) value("Users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The name typed as bob is stored capitalised; first_login starts at "0" for a new
        // account.
        assertEquals("Bob", user.get("uname"));
        assertEquals("bob@mail.test", user.get("email"));
        assertEquals("0", user.get("first_login"));
    }

    @Test
    public void verification_lets_the_user_in_once_the_link_is_followed() throws Exception {
        Activity verify = open(next(register("cat", "cat@mail.test", "pass1234", "pass1234"), not_Verification.class));
        assertTrue(((TextView) verify.findViewById(R.id.txt_message)).getText().toString().contains("cat@mail.test"));
        click(verify, R.id.btn_continue);
        // Until the address is verified, Continue only shows this toast and starts no screen.
        toasted(R.string.email_not_verified_yet);
        assertNull(shadowOf(verify).getNextStartedActivity());
        // Marks the account verified only because a verification mail is pending for this address;
        // otherwise it returns false and changes nothing.
        FirebaseAuth.getInstance().confirmEmailVerification("cat@mail.test");
        click(verify, R.id.btn_continue);
        // a new account goes on from MainActivity to its first setup
        Activity main = open(next(verify, MainActivity.class));
        next(main, acount_processing.class);
    }

    private static SharedPreferences share() {
        // The app's private preferences file, read to check that no password is kept and that the
        // cached name stays.
        return RuntimeEnvironment.getApplication().getSharedPreferences("my_share", Context.MODE_PRIVATE);
    }

    @Test
    public void no_password_is_kept_and_verification_still_goes_on() throws Exception {
        register("hal", "hal@mail.test", "pass1234", "pass1234");
        assertFalse(share().contains("pass"));
        // hal's address is not verified yet, so signing in leads to the verification screen
        // instead of main.
        Activity verify = open(next(signInWith("hal@mail.test", "pass1234"), not_Verification.class));
        assertFalse(share().contains("pass"));
        FirebaseAuth.getInstance().confirmEmailVerification("hal@mail.test");
        click(verify, R.id.btn_continue);
        next(verify, MainActivity.class);
    }

    @Test
    public void email_sign_in_opens_main_and_an_unverified_address_goes_to_verification() throws Exception {
        Fixture.user("Ann");
        FirebaseAuth.getInstance().signOut();
        // Spaces and capitals still match, since the email lookup trims and lower-cases its input
        // before comparing it with the stored lower-case address.
        Activity login = signInWith(" ANN@mail.test ", Fixture.PASS);
        Activity main = open(next(login, MainActivity.class));
        // An account that has already been set up reaches main with no setup screen queued after
        // it.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.findViewById(R.id.tab_profile).isShown());
        next(launcher(), MainActivity.class); // the next start skips the sign-in screen

        FirebaseAuth.getInstance().signOut();
        // Created directly, with no mail sent or confirmed, so the account stays unverified.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dan@mail.test", "pass1234");
        idle();
        FirebaseAuth.getInstance().signOut();
        login = signInWith("dan@mail.test", "pass1234");
        Intent verify = next(login, not_Verification.class);
        // Coming from login, the verification screen gets from_where "login" and the user is
        // signed out again.
        assertEquals("login", verify.getStringExtra("from_where"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Activity screen = open(verify);
        // Back on a verification screen opened from login returns to login.
        click(screen, R.id.btn_back);
        next(screen, login.class);
    }

    @Test
    public void wrong_credentials_are_refused() throws Exception {
        Fixture.user("Ann");
        FirebaseAuth.getInstance().signOut();
        // A wrong password and an unknown address raise the same toast, and neither leaves a user
        // signed in.
        for (String[] bad : new String[][]{{"ann@mail.test", "wrong-pass"}, {"nobody@mail.test", Fixture.PASS}}) {
            Activity login = signInWith(bad[0], bad[1]);
            toasted(R.string.email_or_password_incorrect);
            assertNull(shadowOf(login).getNextStartedActivity());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
        }
        // A confirmation that differs from the password is refused before any account is created.
        Activity reg = register("eve", "eve@mail.test", "pass1234", "pass4321");
        toasted(R.string.the_password_and_comfirmpassword_not_match);
        assertNull(shadowOf(reg).getNextStartedActivity());
        // An address already in use fails in createUserWithEmailAndPassword, and the toast carries
        // that error's message.
        reg = register("eve", "ann@mail.test", "pass1234", "pass1234");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already in use"));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    private static String last(String tag) {
        // Newest message logged under the tag; throws if nothing was logged under it.
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    private static String code() {
        // SMS lines read "To <number>: <code> is your verification code.", so the pattern keeps
        // the six digits after the colon; "To +15550001111: 042917 is your verification code."
        // gives 042917.
        return last("SMS").replaceAll(".*: (\\d{6}) .*", "$1");
    }

    /**
     * Submitting the number starts sending a code; the returned phone screen then waits for keypad
     * input.
     */
    private static Activity phone(String number) throws Exception {
        Activity login = launcher();
        click(login, R.id.txt_sing_in_phone);
        Activity reg = open(next(login, reg_phone.class));
        type(reg, R.id.txt_reg1, number);
        click(reg, R.id.btn_next);
        return reg;
    }

    private static void keypad(Activity reg, String code) {
        // A single idle after all the digits, so work posted by the clicks runs only once the
        // whole code is in.
        for (char c : code.toCharArray()) reg.findViewById(KEYS[c - '0']).performClick();
        idle();
    }

    @Test
    public void phone_sign_up_then_sign_in_again() throws Exception {
        Activity reg = phone("+15550001111");
        // Picks a code that is sure to differ from the one sent: 111111 when the sent code happens
        // to be 000000, otherwise 000000.
        String wrong = code().equals("000000") ? "111111" : "000000";
        keypad(reg, wrong);
        toasted(R.string.the_confirmtion_code_incorrect);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        keypad(reg, code());
        // The right code signs in a new phone account, and the screen then shows lin_phone to ask
        // for a name.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.lin_phone).getVisibility());
        type(reg, R.id.txt_reg1, "fay");
        click(reg, R.id.btn_next);
        next(reg, MainActivity.class);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The name typed as fay is stored capitalised, next to the phone number.
        assertEquals("Fay", value("Users/" + uid + "/uname"));
        assertEquals("+15550001111", value("Users/" + uid + "/phone"));

        // the same number later: known user, straight to main without the name
        FirebaseAuth.getInstance().signOut();
        reg = phone("+15550001111");
        // signInWithCredential matches the number against existing accounts, so the same uid comes
        // back and no name is asked for.
        keypad(reg, code());
        next(reg, MainActivity.class);
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void phone_sign_up_keeps_the_name_through_a_later_sign_in() throws Exception {
        Activity reg = phone("+15550002222");
        keypad(reg, code());
        type(reg, R.id.txt_reg1, "gus");
        click(reg, R.id.btn_next);
        // The name is cached in my_share and is still there after a sign-out and another phone
        // sign-in.
        assertEquals("Gus", share().getString("name", null));
        FirebaseAuth.getInstance().signOut();
        keypad(phone("+15550002222"), code());
        assertEquals("Gus", share().getString("name", null));
    }

    @Test
    public void account_setup_saves_only_onto_the_stored_profile_and_keeps_its_privacy() throws Exception {
        // no stored profile (yet): nothing to save onto, save stays off
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ivy@mail.test", "pass1234");
        idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), acount_processing.class);
        // This account exists only in auth, with no Users entry, so the save button stays
        // disabled.
        assertFalse(open(intent).findViewById(R.id.btn_save_setting).isEnabled());

        String uid = Fixture.user("Ann");
        Fixture.db().child("Users").child(uid).child("can_search").setValue("0");
        Fixture.db().child("Users").child(uid).child("can_show_image").setValue("2");
        // A number 0, not the string "0"; after saving it must read as the string "0".
        Fixture.db().child("Users").child(uid).child("can_last_seen").setValue(0); // as the profile tab writes it
        idle();
        Activity setup = open(intent);
        // Saving without touching any row keeps the stored privacy values, sets can_account_states
        // to "1" and leaves the email untouched.
        click(setup, R.id.btn_save_setting);
        next(setup, MainActivity.class);
        Map<?, ?> user = (Map<?, ?>) value("Users/" + uid);
        assertEquals("0", user.get("can_search"));
        assertEquals("2", user.get("can_show_image"));
        assertEquals("0", user.get("can_last_seen"));
        assertEquals("1", user.get("can_account_states"));
        assertEquals("ann@mail.test", user.get("email"));
    }

    @Test
    public void account_setup_saves_name_picture_and_privacy() throws Exception {
        register("gil", "gil@mail.test", "pass1234", "pass1234");
        FirebaseAuth.getInstance().confirmEmailVerification("gil@mail.test");
        // A registered, verified account still has first_login "0", so main goes on to the setup
        // screen.
        Activity main = open(next(signInWith("gil@mail.test", "pass1234"), MainActivity.class));
        Activity setup = open(next(main, acount_processing.class));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Gil", ((TextView) setup.findViewById(R.id.remoteUser)).getText().toString());

        click(setup, R.id.lin_name);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input)).setText("gilbert");
        dialog.findViewById(R.id.btn_save).performClick();

        click(setup, R.id.lin_image);
        // Choosing a picture starts a crop screen for a result. The test answers the crop screen's
        // own pick request with a PNG file, then passes the crop screen's result back to setup.
        Intent cropIntent = shadowOf(setup).getNextStartedActivityForResult().intent;
        Activity crop = open(cropIntent);
        File picked = new File(setup.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // 40 wide by 20 high, so a square crop comes out 20 by 20, the shorter side, as
            // checked at the end.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(setup).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // One click on each privacy row gives the values asserted after saving.
        for (int id : new int[]{R.id.lin_can_search, R.id.lin_can_show_image, R.id.lin_last_seen, R.id.lin_account_states}) {
            click(setup, id);
        }
        click(setup, R.id.btn_save_setting);
        idle();
        next(setup, MainActivity.class);
        Map<?, ?> user = (Map<?, ?>) value("Users/" + uid);
        assertEquals("Gilbert", user.get("uname"));
        assertEquals("1", user.get("first_login"));
        assertEquals("0", user.get("can_search"));
        assertEquals("2", user.get("can_show_image"));
        assertEquals("0", user.get("can_last_seen"));
        assertEquals("0", user.get("can_account_states"));
        assertEquals("gil@mail.test", user.get("email"));
        // The image field holds a URI string whose path names the stored file
        // profile_image/<uid>.jpg.
        File stored = new File(Uri.parse((String) user.get("image")).getPath());
        assertTrue(stored.getPath().endsWith("profile_image/" + uid + ".jpg"));
        Bitmap square = BitmapFactory.decodeFile(stored.getPath());
        assertEquals(20, square.getWidth());
        assertEquals(20, square.getHeight());
    }

    @Test
    public void logout_from_profile_tab() throws Exception {
        Fixture.facebook();
        String uid = Fixture.user("Ann");
        // A Facebook token is set so that logout also has to clear it.
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("t", "fb0", "u", null, null, null, null, null, null, null));
        Activity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main, R.id.tab_profile);
        click(main, R.id.lin_logout);
        next(main, login.class);
        // Logout stops service_network in addition to signing out of Firebase and Facebook.
        assertEquals(service_network.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(com.facebook.AccessToken.getCurrentAccessToken());
        // Logout leaves a Long in the user's online field.
        assertTrue(value("Users/" + uid + "/online") instanceof Long);
        // the sign-in screen stays there now
        assertTrue(launcher().findViewById(R.id.btn_login).isShown());
    }
}
