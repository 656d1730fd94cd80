package com.welverex.imcn.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import com.parse.ParseObject;

import java.util.Locale;

/**
 * App-wide state and helpers: the chosen language, the reading settings, the quiz being answered.
 */
public class Globals {

    public static final String PREFERENCE_FILE_KEY = "com.welverex.imcn.PREFERENCE_FILE_KEY";

    /** Items fetched per page of a news list. */
    public static int pagingLimit = 20;

    /** The saved language code, "en" until the user picks one. */
    public static String CurrentLanguage = "en";

    public static boolean newsLargeFont = false;
    public static boolean scrollingText = false;

    public static ParseObject CurrentQuiz;
    public static ParseObject CurrentQuizScores;

    /** Reads the saved language and reading settings. */
    public static void loadSettings(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        CurrentLanguage = pref.getString("language", "en");
        newsLargeFont = pref.getBoolean("newsLargeFont", false);
        scrollingText = pref.getBoolean("scrollingText", false);
    }

    public static void saveSettings(Context context) {
        context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE).edit()
                .putString("language", CurrentLanguage)
                .putBoolean("newsLargeFont", newsLargeFont)
                .putBoolean("scrollingText", scrollingText)
                .apply();
    }

    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static Locale getLocaleObj(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /** 1 for English, 2 for Arabic, as in defaultLang and langId. */
    public static int getLocaleLangID(Context context) {
        return getLocale(context).equalsIgnoreCase("ar") ? 2 : 1;
    }

    /**
     * Shows the context, the application and the screens opened after this call in the given
     * language, and saves it. Returns true only when the language changed.
     */
    public static boolean setLocale(String lang, Context context) {
        boolean changed = !lang.equalsIgnoreCase(getLocale(context));
        CurrentLanguage = lang;
        saveSettings(context);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        applyLocale(context.getResources(), locale);
        applyLocale(context.getApplicationContext().getResources(), locale);
        return changed;
    }

    private static void applyLocale(Resources res, Locale locale) {
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** Sets the activity's own label again, read in the current language. */
    public static void fixActivityTitle(Activity activity) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            if (info.labelRes != 0)
                activity.setTitle(activity.getResources().getString(info.labelRes));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Shows the progress view and hides the content, or the other way round, with a short fade. */
    public static void showProgress(final boolean show, final View progress, final View content, Resources res) {
        int shortAnimTime = res.getInteger(android.R.integer.config_shortAnimTime);
        fade(content, !show, shortAnimTime);
        fade(progress, show, shortAnimTime);
    }

    private static void fade(final View view, final boolean visible, int duration) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.animate().setDuration(duration).alpha(visible ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    public static boolean IsNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static int dp2px(int dp, Resources res) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
    }
}
