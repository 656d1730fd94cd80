package com.welverex.imcn.Utils;

import android.app.Activity;
import android.content.Intent;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.welverex.imcn.Intro.LoginActivity;

/**
 * What the screens do with a failed query.
 */
public class AccountModel {

    /**
     * An invalid session signs the user out and opens the sign-in screen; any other error leaves
     * the user signed in.
     */
    public static void logout(Activity activity, ParseException e) {
        if (e == null || e.getCode() != ParseException.INVALID_SESSION_TOKEN)
            return;
        ParseUser.logOut();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
