/*
 * Shows the current Parse user's profile and score, binds two checkboxes to the reading flags kept
 * in Globals, and offers sign-out. onCreate fills the profile from the locally cached user first,
 * then refetches that user's row in the background. On success it redraws the fields; on error it
 * passes the exception to AccountModel.logout. Each checkbox toggle writes its Globals field and
 * saves the settings straight away. Signing out ends the Parse session and restarts at the login
 * screen in a new task.
 */
package com.welverex.imcn.Account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.welverex.imcn.Intro.LoginActivity;
import com.welverex.imcn.R;
import com.welverex.imcn.Utils.AccountModel;
import com.welverex.imcn.Utils.Globals;

/**
 * The signed-in user's details, the reading settings and signing out.
 */
public class AccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        Globals.fixActivityTitle(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CheckBox largeFont = (CheckBox) findViewById(R.id.large_font_checkbox);
        // The box gets its saved state before the listener is attached, so this initial setChecked
        // does not trigger a save.
        largeFont.setChecked(Globals.newsLargeFont);
        largeFont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                Globals.newsLargeFont = checked;
                Globals.saveSettings(AccountActivity.this);
            }
        });
        CheckBox scrolling = (CheckBox) findViewById(R.id.scrolling_text_checkbox);
        scrolling.setChecked(Globals.scrollingText);
        scrolling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                Globals.scrollingText = checked;
                Globals.saveSettings(AccountActivity.this);
            }
        });

        ParseUser user = ParseUser.getCurrentUser();
        // The cached copy is shown at once so the fields are not blank while the fetch below runs.
        ShowUser(user);
        // The score changes with each submitted quiz, so the user's row is read again.
        user.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null)
                    ShowUser((ParseUser) object);
                else
                    AccountModel.logout(AccountActivity.this, e);
            }
        });
    }

    /**
     * Fills the four text fields from the given user; the score is formatted with %d using the
     * app's locale object, so its digits follow that locale.
     */
    private void ShowUser(ParseUser user) {
        ((TextView) findViewById(R.id.account_name)).setText(user.getString("first_name") + " " + user.getString("last_name"));
        ((TextView) findViewById(R.id.account_username)).setText(user.getUsername());
        ((TextView) findViewById(R.id.account_school)).setText(user.getString("userSchool"));
        ((TextView) findViewById(R.id.account_score)).setText(String.format(Globals.getLocaleObj(this), "%d", user.getInt("score")));
    }

    public void onSignOutClick(View view) {
        ParseUser.logOut();
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task drops this screen and everything under it, so Back from the login
        // screen cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
