/*
 * Starts the app the way the launcher does: it resolves the package's launch intent and builds
 * that activity under Robolectric. It prints every visible text, or the hint when the text is
 * empty, to standard output, then asserts that the screen is login with its button shown. print
 * walks the decor view depth-first and skips any view that is not shown, so hidden subtrees add
 * nothing.
 */
package com.torrotra.mohammedalaazaki.my_massanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.torrotra.mohammedalaazaki.my_massanger.Login.login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and prints what the screen shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcher_opens_sign_in_when_nobody_is_signed_in() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher entry in the manifest, so the assertion on login
        // catches a change of start screen.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(cls, launch).setup().get();
        StringBuilder shown = new StringBuilder();
        print(screen.getWindow().getDecorView(), shown);
        System.out.println("Screen " + cls.getSimpleName() + ":\n" + shown);
        assertEquals(login.class, cls);
        assertTrue(screen.findViewById(R.id.btn_login).isShown());
    }

    private static void print(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty fields fall back to their hint; a TextView with neither text nor hint prints
            // nothing.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.append("  [").append(v.getClass().getSimpleName()).append("] ").append(s).append('\n');
        }
        if (v instanceof ViewGroup) {
            // Recurses into every child; the isShown check at the top stops hidden branches.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
