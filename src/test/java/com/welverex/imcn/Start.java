/*
 * Drives the app in one Robolectric test: it opens the main menu, takes the activity that the menu
 * starts, builds LoginActivity from that intent and prints its visible text. With a user name
 * given, it fills both fields and clicks sign in. It then hands waitFor a condition that holds
 * once an activity has been started, a toast has appeared or either field shows an error. A
 * started intent is opened as the menu and printed once its slider is gone and its label text has
 * changed; the three helpers open, nextStarted and waitFor come from AppTestBase.
 */
package com.welverex.imcn;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welverex.imcn.Intro.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host (run by ./start): opens the launcher activity and
 * prints what the screen shows; given -Dimcn.user and -Dimcn.password it signs in through the
 * sign-in screen and prints the menu it reaches, or the refusal that the screen shows.
 */
public class Start extends AppTestBase {

    @Test
    public void start() {
        open(MainMenuActivity.class, null);
        // Building LoginActivity from the very intent the menu started keeps whatever extras the
        // menu put in it.
        Intent next = nextStarted("the sign-in screen");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        print(login);
        String user = System.getProperty("imcn.user", "");
        // An empty value counts as absent, because the property defaults to "", so the run stops
        // after printing the sign-in screen.
        if (user.isEmpty())
            return;
        EditText username = login.findViewById(R.id.username), password = login.findViewById(R.id.password);
        username.setText(user);
        password.setText(System.getProperty("imcn.password", ""));
        login.findViewById(R.id.sign_in_button).performClick();
        // A one-slot array, because the lambda may only capture effectively final locals. It keeps
        // the intent that the condition fetched, since Robolectric's getNextStartedActivity
        // removes the intent it returns and a second call would not return it.
        Intent[] started = new Intent[1];
        waitFor("the menu or a refusal", () -> (started[0] = shadowOf(login.getApplication()).getNextStartedActivity()) != null
                || ShadowToast.getLatestToast() != null || username.getError() != null || password.getError() != null);
        // No started activity means an error or a toast ended the wait; a username error is
        // preferred over a password error, and either is preferred over the toast.
        if (started[0] == null) {
            CharSequence error = username.getError() != null ? username.getError() : password.getError();
            System.out.println("sign-in refused: " + (error != null ? error : ShadowToast.getTextOfLatestToast()));
            return;
        }
        MainMenuActivity menu = open(MainMenuActivity.class, started[0]);
        // The menu is printed only after the slider is hidden and the medical label shows
        // something other than its default button string.
        waitFor("the menu's labels", () -> menu.findViewById(R.id.slider_progress).getVisibility() == View.GONE
                && !((TextView) menu.findViewById(R.id.medicalLabelTextView)).getText().toString()
                .equals(menu.getString(R.string.medical_news_button)));
        print(menu);
    }

    private static void print(AppCompatActivity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        // The custom action bar view lies outside android.R.id.content, so it is printed on its
        // own, ahead of the content.
        if (activity.getSupportActionBar() != null && activity.getSupportActionBar().getCustomView() != null)
            print(activity.getSupportActionBar().getCustomView());
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // EditText is tested before TextView because it is a subclass; a field prints its hint in
        // brackets rather than its text, and a TextView with empty text prints nothing.
        if (view instanceof EditText)
            System.out.println("[" + ((EditText) view).getHint() + "]");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        // Children are visited depth-first in index order, so the printed lines follow the view
        // tree's order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
