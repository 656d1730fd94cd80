/*
 * Drives the sign-in screen by typing into its fields and clicking the button, then checks the
 * outcome. The right password opens the main menu and finishes sign-in. A user whose saved
 * language is Arabic reaches the menu in Arabic. An empty password is refused on the form without
 * any request, and a wrong password shows the server's refusal while the form stays up.
 */
package com.welverex.imcn.Intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;
import com.welverex.imcn.AppTestBase;
import com.welverex.imcn.MainMenuActivity;
import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    /**
     * Builds a fresh, resumed sign-in screen on each call and submits the given credentials.
     */
    private LoginActivity signInWith(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    @Test
    public void rightPassword_opensMenu() {
        LoginActivity login = signInWith("student1", PASSWORD);
        // The menu is started from a login callback, so nextStarted waits for it.
        assertEquals(MainMenuActivity.class.getName(), nextStarted("menu").getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("student1", ParseUser.getCurrentUser().getUsername());
        assertEquals("en", Globals.CurrentLanguage);
    }

    @Test
    public void arabicUser_reachesMenuInArabic() {
        signInWith("student2", PASSWORD);
        nextStarted("menu");
        // Robolectric does not launch the started menu, so it is opened by hand; its resources
        // must already be in Arabic.
        MainMenuActivity menu = open(MainMenuActivity.class, null);
        assertEquals("ar", Globals.getLocale(menu));
        assertEquals("وسائط", menu.getString(R.string.media_button));
    }

    @Test
    public void emptyPassword_isRefusedWithoutRequest() {
        LoginActivity login = signInWith("student1", "");
        assertNotNull(((EditText) login.findViewById(R.id.password)).getError());
        // No started activity and no current user show that no sign-in request went through.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void wrongPassword_showsErrorAndStays() {
        LoginActivity login = signInWith("student1", "wrong");
        waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the server's error text, so only the word invalid is checked, ignoring
        // case.
        assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("invalid"));
        assertFalse(login.isFinishing());
        assertNull(ParseUser.getCurrentUser());
        // The form must be shown again after the refusal hid it behind the progress view.
        assertTrue(login.findViewById(R.id.login_form).getVisibility() == android.view.View.VISIBLE);
    }
}
