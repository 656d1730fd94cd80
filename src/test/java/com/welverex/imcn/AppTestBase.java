package com.welverex.imcn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseTestAccess;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Runs a test against the local Parse server (server/start.sh) with the app's own Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String PASSWORD = "Passw0rd!";

    @After
    public void closeParse() {
        ParseUser.logOut();
        ParseTestAccess.destroy();
    }

    protected static ParseUser signIn(String username) throws ParseException {
        return ParseUser.logIn(username, PASSWORD);
    }

    /** Ends the user's session on the server, so that its next query is refused. */
    protected static void revokeSession(ParseUser user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                .getString(R.string.parse_server_url) + "logout").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "imcn");
        c.setRequestProperty("X-Parse-Session-Token", user.getSessionToken());
        org.junit.Assert.assertEquals(200, c.getResponseCode());
    }

    /** Pumps the main looper until the condition holds; fails after 15 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > deadline)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Creates the activity and, unless it finished in onCreate, takes it on to resumed and visible. */
    protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create();
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    /** The next activity that the app started, waiting for it when a callback starts it. */
    protected static Intent nextStarted(String what) {
        Intent[] next = new Intent[1];
        waitFor(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
