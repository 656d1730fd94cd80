/*
 * Checks that both fields are filled, then signs in through Parse in the background while a
 * progress view replaces the form. On success it sets the locale from the user's defaultLang,
 * opens the main menu and finishes itself. On failure it restores the form, shows the Parse error
 * message in a toast and moves focus to the password.
 */
package com.welverex.imcn.Intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.welverex.imcn.MainMenuActivity;
import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;

/**
 * Signs the user in with a username and password. It always shows the form, even for a cached
 * user, so a user turned away by the menu is not sent straight back to it.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mUsernameView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Globals.fixActivityTitle(this);

        mUsernameView = (EditText) findViewById(R.id.username);
        mPasswordView = (EditText) findViewById(R.id.password);
        mProgressView = findViewById(R.id.login_progress);
        mLoginFormView = findViewById(R.id.login_form);
    }

    public void onSignInClick(View view) {
        // The username is trimmed but the password is not, so spaces inside or around a password
        // are kept.
        String username = mUsernameView.getText().toString().trim();
        String password = mPasswordView.getText().toString();

        // Errors from the previous attempt are cleared before checking again.
        mUsernameView.setError(null);
        mPasswordView.setError(null);
        // An empty field is refused on that field and nothing is sent.
        if (Globals.IsNullOrEmpty(username)) {
            mUsernameView.setError(getString(R.string.error_field_required));
            mUsernameView.requestFocus();
            return;
        }
        // The password is checked only once the username passes, so at most one field shows an
        // error.
        if (Globals.IsNullOrEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            mPasswordView.requestFocus();
            return;
        }

        showProgress(true);
        ParseUser.logInInBackground(username, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (user != null) {
                    // defaultLang 2 is Arabic, anything else English.
                    Globals.setLocale(user.getInt("defaultLang") == 2 ? "ar" : "en", LoginActivity.this);
                    startActivity(new Intent(LoginActivity.this, MainMenuActivity.class));
                    // Finishing removes the login screen from the back stack, so Back from the
                    // menu does not return to it.
                    finish();
                } else {
                    showProgress(false);
                    Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    mPasswordView.requestFocus();
                }
            }
        });
    }

    private void showProgress(boolean show) {
        Globals.showProgress(show, mProgressView, mLoginFormView, getResources());
    }
}
