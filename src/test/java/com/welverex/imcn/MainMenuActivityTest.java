/*
 * Tests of the main menu against the local server. Without a user it sends the app to sign-in.
 * With one, it shows the school and user in a custom action bar, loads the tile labels, opens the
 * news and media screens from the tiles, and fills a slider whose slides open either a web address
 * or a news page. The language buttons save the choice to the user's defaultLang and restart the
 * menu in that language. An expired school account is turned away with a message, and a revoked
 * session ends at sign-in with no current user.
 */
package com.welverex.imcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.welverex.imcn.Intro.LoginActivity;
import com.welverex.imcn.Media.MediaActivity;
import com.welverex.imcn.News.NewsListActivity;
import com.welverex.imcn.News.NewsPageActivity;
import com.welverex.imcn.News.NewsPageScrollActivity;
import com.welverex.imcn.Utils.Globals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class MainMenuActivityTest extends AppTestBase {

    private MainMenuActivity openMenu() {
        return open(MainMenuActivity.class, null);
    }

    private static String text(MainMenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /** The slides by description, read by moving through the slider once. */
    private static Map<String, BaseSliderView> slides(SliderLayout slider) {
        // Ten moves wrap round the three expected slides more than once, and a slide seen again
        // overwrites its own key, so each slide is kept once.
        Map<String, BaseSliderView> slides = new HashMap<>();
        for (int i = 0; i < 10; i++) {
            slides.put(slider.getCurrentSlider().getDescription(), slider.getCurrentSlider());
            slider.moveNextPosition(false);
        }
        return slides;
    }

    @Test
    public void signedOut_sendsToSignIn() {
        MainMenuActivity menu = openMenu();
        // With no signed-in user the menu finishes during its first start.
        assertTrue(menu.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted("sign-in").getComponent().getClassName());
    }

    @Test
    public void signedIn_showsSchoolUserLabelsAndTiles() throws Exception {
        signIn("student1");
        MainMenuActivity menu = openMenu();
        View bar = menu.getSupportActionBar().getCustomView();
        assertEquals("Welverex Academy", ((TextView) bar.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Sara Haddad", ((TextView) bar.findViewById(R.id.name_text)).getText().toString());

        // Labels come from the server after the screen opens, so the first one is awaited and the
        // others are then read without waiting.
        waitFor("labels", () -> text(menu, R.id.medicalLabelTextView).equals("Medical"));
        assertEquals("Polls", text(menu, R.id.pollsLabelTextView));
        assertEquals("Documents", text(menu, R.id.docLabelTextView));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.pollsView).getVisibility());
        assertEquals(0, menu.findViewById(R.id.medicalIcon).getPaddingLeft());

        // The tile handlers are called with a null view, so they must not read their view
        // argument.
        menu.onScientistsClick(null);
        Intent news = nextStarted("news list");
        assertEquals(NewsListActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("Medical", news.getStringExtra("title"));
        assertEquals("Medical News", news.getStringExtra("category"));
        // title1 is the app's own resource string, while title matches the label loaded above.
        assertEquals(menu.getString(R.string.medical_news_button), news.getStringExtra("title1"));

        menu.onMediaClick(null);
        Intent media = nextStarted("media");
        assertEquals(MediaActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("Media", media.getStringExtra("title"));
    }

    @Test
    public void slider_opensAdAddressOrNewsPage() throws Exception {
        signIn("student1");
        MainMenuActivity menu = openMenu();
        SliderLayout slider = menu.findViewById(R.id.slider);
        // The slider's spinner going away marks the slides as loaded.
        waitFor("slides", () -> menu.findViewById(R.id.slider_progress).getVisibility() == View.GONE);
        Map<String, BaseSliderView> slides = slides(slider);
        assertEquals(3, slides.size());

        // The article's id is looked up by its title, so the test does not depend on the seeded
        // object ids.
        String sampleId = ParseQuery.getQuery("News").whereEqualTo("newsTitle", "Sample article").getFirst().getObjectId();
        BaseSliderView newsSlide = null;
        for (BaseSliderView s : slides.values()) {
            // Clicks every slide in turn: a VIEW intent belongs to the advertisement slide, and an
            // intent carrying the sample article's id belongs to the news slide.
            s.getView().performClick();
            Intent started = nextStarted("slide");
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                assertEquals(Uri.parse("http://127.0.0.1:1337/public/ad.html"), started.getData());
            } else if (sampleId.equals(started.getStringExtra("newsID"))) {
                newsSlide = s;
                assertEquals(NewsPageActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(1, started.getIntExtra("source", -1));
            }
        }
        // With scrollingText on, the same news slide must open the scrolling page instead, so the
        // setting is read at click time.
        Globals.scrollingText = true;
        newsSlide.getView().performClick();
        assertEquals(NewsPageScrollActivity.class.getName(), nextStarted("scroll page").getComponent().getClassName());
    }

    @Test
    public void languageButtons_saveDefaultLangAndRestartInThatLanguage() throws Exception {
        ParseUser user = signIn("student1");
        MainMenuActivity menu = openMenu();
        // Choosing Arabic finishes the menu and starts it again. The save to the server is
        // asynchronous, so defaultLang is polled until it reads 2, the Arabic id.
        menu.selectAR(menu.findViewById(R.id.arabic_btn));
        assertTrue(menu.isFinishing());
        assertEquals(MainMenuActivity.class.getName(), nextStarted("restart").getComponent().getClassName());
        waitFor("saved language", () -> fetchDefaultLang(user) == 2);

        MainMenuActivity arabic = openMenu();
        assertEquals("ar", Globals.getLocale(arabic));
        assertEquals("العربية", text(arabic, R.id.arabic_btn));
        // The application context must carry the new locale as well as the activity.
        assertEquals("ar", Globals.getLocale(arabic.getApplicationContext()));

        arabic.selectEN(arabic.findViewById(R.id.english_btn));
        waitFor("saved language", () -> fetchDefaultLang(user) == 1);
        assertEquals("English", text(openMenu(), R.id.english_btn));
    }

    /**
     * Any failure reads as -1, which matches no language id, so a poll keeps waiting instead of
     * failing.
     */
    private static int fetchDefaultLang(ParseUser user) {
        try {
            return ParseQuery.getQuery(ParseUser.class).get(user.getObjectId()).getInt("defaultLang");
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void expiredSchool_isTurnedAwayAndTypeOneHidesPolls() throws Exception {
        // The sign-in screen is expected first, yet the polls tile must still end hidden, so the
        // school check does not stop the type check.
        signIn("expired1");
        MainMenuActivity menu = openMenu();
        Intent login = nextStarted("sign-in");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(menu.isFinishing());
        assertEquals(menu.getString(R.string.school_account_expired), ShadowToast.getTextOfLatestToast());
        waitFor("polls hidden", () -> menu.findViewById(R.id.pollsView).getVisibility() == View.GONE);
    }

    @Test
    public void revokedSession_signsOutAndOpensSignIn() throws Exception {
        // Revoking the session on the server leaves a local user whose next query is refused as an
        // invalid session, which must sign the user out.
        revokeSession(signIn("student1"));

        MainMenuActivity menu = openMenu();
        Intent login = nextStarted("sign-in");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
        assertTrue(menu.isFinishing());
    }
}
