package com.welverex.imcn.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.parse.ParseUser;
import com.welverex.imcn.AppTestBase;
import com.welverex.imcn.Intro.LoginActivity;
import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountActivityTest extends AppTestBase {

    private static String text(AccountActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsUserAndSignsOut() throws Exception {
        ParseUser user = signIn("student1");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("Sara Haddad", text(account, R.id.account_name));
        assertEquals("student1", text(account, R.id.account_username));
        assertEquals("Welverex Academy", text(account, R.id.account_school));
        int score = ParseUser.getQuery().get(user.getObjectId()).getInt("score");
        waitFor("score", () -> text(account, R.id.account_score).equals(String.valueOf(score)));

        account.findViewById(R.id.sign_out_button).performClick();
        assertNull(ParseUser.getCurrentUser());
        Intent login = nextStarted("sign-in");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void readingSettings_areKeptAcrossStarts() throws Exception {
        signIn("student1");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((CheckBox) account.findViewById(R.id.large_font_checkbox)).setChecked(true);
        ((CheckBox) account.findViewById(R.id.scrolling_text_checkbox)).setChecked(true);
        assertTrue(Globals.newsLargeFont && Globals.scrollingText);

        Globals.newsLargeFont = false;
        Globals.scrollingText = false;
        Globals.loadSettings(RuntimeEnvironment.getApplication());
        assertTrue(Globals.newsLargeFont && Globals.scrollingText);

        ((CheckBox) account.findViewById(R.id.scrolling_text_checkbox)).setChecked(false);
        Globals.loadSettings(RuntimeEnvironment.getApplication());
        assertEquals(false, Globals.scrollingText);
    }
}
