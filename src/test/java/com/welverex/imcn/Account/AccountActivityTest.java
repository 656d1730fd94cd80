/*
 * Robolectric tests of the account screen against the local Parse server. The first signs in a
 * seeded user and checks the profile fields and that the shown score matches the user's server
 * row. It then signs out and expects the sign-in screen in a cleared task. The second ticks the
 * reading-setting boxes and checks that they reach the saved preferences and the text size of an
 * article page opened afterwards.
 */
package com.welverex.imcn.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseUser;
import com.welverex.imcn.AppTestBase;
import com.welverex.imcn.Intro.LoginActivity;
import com.welverex.imcn.News.NewsPageScrollActivity;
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
        // Reads the expected score from the server rather than fixing it in the test, so the check
        // follows whatever the seed data holds.
        int score = ParseUser.getQuery().get(user.getObjectId()).getInt("score");
        // The score arrives asynchronously, so the main looper is pumped until the view matches.
        waitFor("score", () -> text(account, R.id.account_score).equals(String.valueOf(score)));

        account.findViewById(R.id.sign_out_button).performClick();
        assertNull(ParseUser.getCurrentUser());
        Intent login = nextStarted("sign-in");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK means the account screen is gone from the back stack once sign-in opens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void readingSettings_areKeptAcrossStartsAndSizeTheArticleText() throws Exception {
        signIn("student1");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((CheckBox) account.findViewById(R.id.large_font_checkbox)).setChecked(true);
        ((CheckBox) account.findViewById(R.id.scrolling_text_checkbox)).setChecked(true);
        // Clearing the statics first makes the next assertion prove the values came back from the
        // preferences, not from memory the checkboxes had set.
        Globals.newsLargeFont = false;
        Globals.scrollingText = false;
        Globals.loadSettings(RuntimeEnvironment.getApplication());
        assertTrue(Globals.newsLargeFont && Globals.scrollingText);
        // With newsLargeFont set, an article page opened now uses the large text size.
        assertEquals(account.getResources().getDimension(R.dimen.news_page_text_size_large), articleTextSize(), 0.01);

        ((CheckBox) account.findViewById(R.id.large_font_checkbox)).setChecked(false);
        Globals.loadSettings(RuntimeEnvironment.getApplication());
        assertFalse(Globals.newsLargeFont);
        assertEquals(account.getResources().getDimension(R.dimen.news_page_text_size_small), articleTextSize(), 0.01);
    }

    /**
     * Opens an article page whose content is one text block with no video, frame or related links,
     * and returns the size of the layout's last child, which holds that block.
     */
    private static float articleTextSize() {
        Intent intent = new Intent().putExtra("source", 0).putExtra("title", "Title")
                .putExtra("longContent", "[{\"text\": \"Body\"}]").putExtra("youtubeLinks", "[]")
                .putExtra("iframeLinks", "[]").putExtra("relatedLinks", "[]");
        NewsPageScrollActivity page = open(NewsPageScrollActivity.class, intent);
        LinearLayout body = page.findViewById(R.id.news_page_scroll_layout);
        TextView text = (TextView) body.getChildAt(body.getChildCount() - 1);
        assertEquals("Body", text.getText().toString());
        return text.getTextSize();
    }
}
