/*
 * Runs the home menu for a signed-in Parse user and sends the app to the login screen when there
 * is no current user. onCreate builds a custom action bar from user fields and starts two School
 * lookups: one checks the account expiry, and the other picks a label type that LoadLabels uses to
 * rename category tiles and swap their icons. onResume rebuilds the image slider from Slider
 * objects and restarts auto-cycling, and onStop pauses it. Tile handlers log a Firebase screen
 * name and open the matching screen with title extras. The language buttons switch locale, store
 * defaultLang on the user and restart the activity. Failed School, Labels and Slider queries go to
 * AccountModel.logout.
 */
package com.welverex.imcn;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welverex.imcn.Account.AccountActivity;
import com.welverex.imcn.DocsAndFiles.DocsAndFilesActivity;
import com.welverex.imcn.Intro.LoginActivity;
import com.welverex.imcn.Media.MediaActivity;
import com.welverex.imcn.News.NewsListActivity;
import com.welverex.imcn.News.NewsPageActivity;
import com.welverex.imcn.News.NewsPageScrollActivity;
import com.welverex.imcn.Quizzes.QuizzesActivity;
import com.welverex.imcn.Utils.AccountModel;
import com.welverex.imcn.Utils.Globals;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

/**
 * The view references are looked up once in onCreate and then reused by the Parse callbacks, which
 * run after onCreate has returned and write label text and icons into them.
 */
public class MainMenuActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate. OpenNewsPage builds intents from it, and LoadSliderNews reads the
     * current locale through it.
     */
    Context ctx;
    /**
     * Hidden by findSchool when company_label_type is missing or "1", and by LoadLabels when the
     * polls label is empty. Nothing in this class makes it visible again.
     */
    RelativeLayout pollsView;
    TextView productsLabelTextView, mediaLabelTextView, generalNewsTextView, activitiesLabelTextView,
            healthcareLabelTextView, medicalLabelTextView, docLabelTextView, pollsLabelTextView;

    ImageButton medicalIcon, healthcareIcon, productsIcon, pollsIcon, docIcon, mediaIcon, activitiesIcon, generalNewsIcon;

    /**
     * Assigned only in the signed-in branch of onCreate. onResume and onStop use it without a null
     * check.
     */
    private SliderLayout sliderShow;
    /**
     * Passed to Globals.showProgress together with the slider. It shows from onCreate until
     * LoadSlider's callback succeeds.
     */
    private View mProgressView;
    /**
     * Created in onCreate and recreated in onResume if null. logFirebaseCategoryClick uses it
     * directly, so every tile handler depends on it being set.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Locale captured at creation. onResume compares it with the current locale to detect a
     * language change made while this screen was away.
     */
    String currentLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // These empty defaults survive only if reading the user fields throws before they are
        // assigned.
        String firstName = "";
        String lastName = "";
        String schoolName = "";


        ctx = this;

        productsLabelTextView = (TextView) findViewById(R.id.productsLabelTextView);
        mediaLabelTextView = (TextView) findViewById(R.id.mediaLabelTextView);
        generalNewsTextView = (TextView) findViewById(R.id.generalNewsTextView);
        healthcareLabelTextView = (TextView) findViewById(R.id.healthcareLabelTextView);
        activitiesLabelTextView = (TextView) findViewById(R.id.activitiesLabelTextView);
        medicalLabelTextView = (TextView) findViewById(R.id.medicalLabelTextView);
        pollsLabelTextView = (TextView) findViewById(R.id.pollsLabelTextView);
        docLabelTextView = (TextView) findViewById(R.id.docLabelTextView);

        medicalIcon = (ImageButton) findViewById(R.id.medicalIcon);
        healthcareIcon = (ImageButton) findViewById(R.id.healthcareIcon);
        productsIcon = (ImageButton) findViewById(R.id.productsIcon);
        pollsIcon = (ImageButton) findViewById(R.id.pollsIcon);
        docIcon = (ImageButton) findViewById(R.id.docIcon);
        generalNewsIcon = (ImageButton) findViewById(R.id.generalNewsIcon);
        mediaIcon = (ImageButton) findViewById(R.id.mediaIcon);
        activitiesIcon = (ImageButton) findViewById(R.id.activitiesIcon);

        pollsView = (RelativeLayout) findViewById(R.id.pollsView);


        // Asks for storage write access on each creation while it is not granted, using request
        // code 1.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }

        // Clears the firstLogin flag in the app's private preference file every time the menu is
        // created. apply() writes it asynchronously.
        SharedPreferences  sharedPref = getApplicationContext().getSharedPreferences(
                Globals.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("firstLogin",false);
        editor.apply();


        mProgressView = findViewById(R.id.slider_progress);
        currentLocale = Globals.getLocale(this);

        // With no signed-in user, this screen finishes before starting login, so it is not left
        // behind in the back stack.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser == null) {
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);

        } else {


            // set actionbar text values
            try {
                // Any exception here leaves the remaining fields at their earlier values. The
                // action bar is still built with whatever was read.
                firstName = currentUser.getString("first_name");
                lastName = currentUser.getString("last_name");
                schoolName = currentUser.getString("userSchool");

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The default icon and title are hidden so that only the inflated custom view shows,
            // with the school name on top and the user's name below it.
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater mInflater = LayoutInflater.from(this);
            View view = mInflater.inflate(R.layout.custom_actionbar, null);
            TextView title = (TextView) view.findViewById(R.id.title_text);
            title.setText(schoolName);
            TextView username = (TextView) view.findViewById(R.id.name_text);
            // For example, a first_name of X and a last_name of Y are shown as "X Y".
            username.setText(firstName + " " + lastName);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);

            sliderShow = (SliderLayout) findViewById(R.id.slider);

            // The progress view stays up until LoadSlider's callback calls showProgress(false)
            // after a successful query.
            showProgress(true);
            Globals.setLocale(Globals.CurrentLanguage, this);

            Button btnEnglish = (Button) findViewById(R.id.english_btn);
            Button btnArabic = (Button) findViewById(R.id.arabic_btn);
            // Language id 1 highlights English and any other value highlights Arabic. This matches
            // selectEN storing 1 and selectAR storing 2.
            if (Globals.getLocaleLangID(this) == 1) {
                SetLanguageButtonState(btnEnglish, 1);
                SetLanguageButtonState(btnArabic, 0);
            } else {
                SetLanguageButtonState(btnEnglish, 0);
                SetLanguageButtonState(btnArabic, 1);
            }


            // CheckSchoolExpiry and findSchool each run their own School query for the same
            // school_id. The two callbacks are independent, and either may finish first.
            CheckSchoolExpiry();

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // The UserName property joins the names with no space, so X and Y become "XY", unlike
            // the action bar text.
            mFirebaseAnalytics.setUserProperty("Company", schoolName);
            try {
                mFirebaseAnalytics.setUserId(ParseUser.getCurrentUser().getUsername());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mFirebaseAnalytics.setUserProperty("UserName", firstName + lastName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            findSchool();
        }
    }

    /**
     * Returning true makes the inflated menu appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_main_menu, menu);
        return true;
    }

    /**
     * The settings item is consumed without doing anything. Every other item goes to the
     * superclass handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Stops the slide timer while the screen is not visible. onResume reloads the slides and
        // starts it again.
        sliderShow.stopAutoCycle();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The slider is requeried on every resume, and its callback clears the old slides first.
        // startAutoCycle uses no initial delay, a 4000 ms interval, and resumes cycling after the
        // user touches it.
        LoadSlider();
        sliderShow.startAutoCycle(0, 4000, true);
        // If the locale changed while this screen was in the background, the activity restarts so
        // every string is reloaded in the new language. The rest of onResume still runs on this
        // finishing instance.
        if(!Globals.getLocale(this).equals(currentLocale)){
            this.finish();
            startActivity(new Intent(this, MainMenuActivity.class));
        }

        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
    }


    /**
     * Each news tile sends three extras. "title" is the label currently displayed, which
     * LoadLabels may have replaced with server text. "category" is a fixed English key. "title1"
     * is the localized resource string, which is also the Firebase screen name.
     */
    public void onScientistsClick(View view) {
        String str = getResources().getString(R.string.medical_news_button);

        logFirebaseCategoryClick(str);

        Intent intent = new Intent(this, NewsListActivity.class);
        intent.putExtra("title", medicalLabelTextView.getText().toString());
        intent.putExtra("category", "Medical News");
        intent.putExtra("title1", str);
        startActivity(intent);
    }

    /**
     * Opens the news list with the "Products" category key and the products label as title.
     */
    public void onScienceClick(View view) {
        String str = getResources().getString(R.string.products_button);

        logFirebaseCategoryClick(str);

        Intent intent = new Intent(this, NewsListActivity.class);
        intent.putExtra("title", productsLabelTextView.getText().toString());
        intent.putExtra("category", "Products");
        intent.putExtra("title1", str);
        startActivity(intent);
    }

    /**
     * Opens the news list with the "General News" category key.
     */
    public void onScienceForKidsClick(View view) {
        String str = getResources().getString(R.string.general_news_button);

        logFirebaseCategoryClick(str);

        Intent intent = new Intent(this, NewsListActivity.class);
        intent.putExtra("title", generalNewsTextView.getText().toString());
        intent.putExtra("category", "General News");
        intent.putExtra("title1", str);
        startActivity(intent);
    }

    /**
     * Opens the news list with the "Healthcare" category key.
     */
    public void onEducationClick(View view) {
        String str = getResources().getString(R.string.healthcare_button);

        logFirebaseCategoryClick(str);

        Intent intent = new Intent(this, NewsListActivity.class);
        intent.putExtra("title", healthcareLabelTextView.getText().toString());
        intent.putExtra("category", "Healthcare");
        intent.putExtra("title1", str);
        startActivity(intent);
    }

    /**
     * Uses the same three extras as the news tiles, but the target is the media screen with the
     * "Media" category.
     */
    public void onMediaClick(View view) {
        String str = getResources().getString(R.string.media_button);

        logFirebaseCategoryClick(str);

        Intent intent = new Intent(this, MediaActivity.class);
        intent.putExtra("title", mediaLabelTextView.getText().toString());
        intent.putExtra("category", "Media");
        intent.putExtra("title1", str);
        startActivity(intent);
    }

    /**
     * Opens the account screen with no extras and no Firebase screen logging.
     */
    public void onAccountClick(View view) {
        Intent intent = new Intent(this, AccountActivity.class);
        startActivity(intent);
    }

    /**
     * Unlike the news tiles, the calendar gets only the displayed label as "title", with no
     * category or title1.
     */
    public void onCalendarClick(View view) {

        String str = getResources().getString(R.string.activities_button);

        logFirebaseCategoryClick(str);

        Intent intent = new Intent(this, CalendarActivity.class);
        intent.putExtra("title", activitiesLabelTextView.getText().toString());
        startActivity(intent);
    }

    /**
     * Sends only the displayed polls label as "title".
     */
    public void onQuizzesClick(View view) {

        String str = getResources().getString(R.string.polls_button);

        logFirebaseCategoryClick(str);

        Intent intent = new Intent(this, QuizzesActivity.class);
        intent.putExtra("title", pollsLabelTextView.getText().toString());
        startActivity(intent);
    }

    /**
     * Sends only the displayed docs label as "title".
     */
    public void onDocsAndFilesClick(View view) {

        String str = getResources().getString(R.string.docs_and_files_button);

        logFirebaseCategoryClick(str);

        Intent intent = new Intent(this, DocsAndFilesActivity.class);
        intent.putExtra("title", docLabelTextView.getText().toString());
        startActivity(intent);
    }

    /**
     * Runs only when Globals.setLocale reports true. It stores 1 as the user's defaultLang, saves
     * it in the background, and replaces this activity with a fresh one. The button colors that
     * follow apply to the finishing instance, and the new instance sets its own in onCreate.
     */
    public void selectEN(View v) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (Globals.setLocale("en", this)) {
            currentUser.put("defaultLang", 1);
            currentUser.saveInBackground();
            this.finish();
            startActivity(new Intent(this, MainMenuActivity.class));

            Button btnArabic = (Button) findViewById(R.id.arabic_btn);
            SetLanguageButtonState((Button) v, 1);
            SetLanguageButtonState(btnArabic, 0);
        }
    }

    /**
     * Mirror of selectEN for Arabic, which stores defaultLang 2 before restarting.
     */
    public void selectAR(View v) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (Globals.setLocale("ar", this)) {
            currentUser.put("defaultLang", 2);
            currentUser.saveInBackground();
            this.finish();
            startActivity(new Intent(this, MainMenuActivity.class));

            Button btnEnglish = (Button) findViewById(R.id.english_btn);
            SetLanguageButtonState((Button) v, 1);
            SetLanguageButtonState(btnEnglish, 0);
        }

    }

    // state 1 marks the selected language button, anything else an unselected one
    private void SetLanguageButtonState(Button b, int langValue) {
        // Both states keep white text and only the background changes, indigo when selected and
        // grey otherwise.
        if (langValue == 1) {
            b.setBackgroundColor(getResources().getColor(R.color.indigo));
            b.setTextColor(getResources().getColor(R.color.white));
        } else {
            b.setBackgroundColor(getResources().getColor(R.color.grey));
            b.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Records the tile's localized name as the current Firebase screen, with no screen class
     * override.
     */
    private void logFirebaseCategoryClick(String category) {
        mFirebaseAnalytics.setCurrentScreen(this, category, null);
    }

    /**
     * Globals.showProgress switches between the progress view and the slider.
     */
    public void showProgress(boolean value) {
        Globals.showProgress(value, mProgressView, sliderShow, getResources());
    }

    /**
     * Loads the Labels rows whose company_type matches and writes their text and icon URLs into
     * the tiles. Every row overwrites the same views, so with several matches the last row wins.
     * If nothing matches, the layout's own labels and icons stay. A query error logs the user out.
     */
    private void LoadLabels(Number type) {

        ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Labels");
        // A school with no label type is treated as type 1.
        if (type == null)
            type = 1;
        query.whereEqualTo("company_type", type);
        Log.d("Labels", "company_label_type: " + type);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> labelsList, ParseException e) {
                Gson gson = new Gson();
                if (e == null) {
                    Log.d("Labels", "Retrieved " + labelsList.size() + " Labels");
                    try {
                        for (int i = 0; i < labelsList.size(); i++) {
                            System.out.println(gson.toJson(labelsList.get(i)).toString());

                                 /*============   Labels   ======================*/
                            /*medical*/

                            try {
                                // An icon is replaced only when its URL is non-empty, and
                                // otherwise the layout's default image stays. The image loads
                                // asynchronously. CENTER_CROP and zero padding make the remote
                                // image fill the button. Each icon has its own empty catch, so one
                                // bad icon does not stop the others.
                                if (labelsList.get(i).getString("medical_icon") != null && labelsList.get(i).getString("medical_icon").length() > 0) {
                                    ImageLoader imageLoader = ImageLoader.getInstance();
                                    imageLoader.displayImage(labelsList.get(i).getString("medical_icon"), medicalIcon);
                                    medicalIcon.setScaleType(ImageButton.ScaleType.CENTER_CROP);
                                    medicalIcon.setPadding(0, 0, 0, 0);
                                }
                            } catch (Exception e1) {

                            }

                            // Label text is set outside the per-icon try. A missing field can
                            // blank the label, and an exception here reaches the outer catch and
                            // skips the rest of the row and any later rows.
                            medicalLabelTextView.setText(labelsList.get(i).getString("medical"));

                            /*product*/

                            try {
                                if (labelsList.get(i).getString("products_icon") != null && labelsList.get(i).getString("products_icon").length() > 0) {
                                    ImageLoader imageLoader = ImageLoader.getInstance();
                                    imageLoader.displayImage(labelsList.get(i).getString("products_icon"), productsIcon);
                                    productsIcon.setScaleType(ImageButton.ScaleType.CENTER_CROP);
                                    productsIcon.setPadding(0, 0, 0, 0);
                                }
                            } catch (Exception e1) {

                            }

                            productsLabelTextView.setText(labelsList.get(i).getString("products"));


                            /*media*/

                            try {
                                if (labelsList.get(i).getString("media_icon") != null && labelsList.get(i).getString("media_icon").length() > 0) {
                                    ImageLoader imageLoader = ImageLoader.getInstance();
                                    imageLoader.displayImage(labelsList.get(i).getString("media_icon"), mediaIcon);
                                    mediaIcon.setScaleType(ImageButton.ScaleType.CENTER_CROP);
                                    mediaIcon.setPadding(0, 0, 0, 0);
                                }
                            } catch (Exception e1) {

                            }
                            mediaLabelTextView.setText(labelsList.get(i).getString("media"));

                            /*general*/

                            try {
                                if (labelsList.get(i).getString("general_icon") != null && labelsList.get(i).getString("general_icon").length() > 0) {
                                    ImageLoader imageLoader = ImageLoader.getInstance();
                                    imageLoader.displayImage(labelsList.get(i).getString("general_icon"), generalNewsIcon);
                                    generalNewsIcon.setScaleType(ImageButton.ScaleType.CENTER_CROP);
                                    generalNewsIcon.setPadding(0, 0, 0, 0);
                                }
                            } catch (Exception e1) {

                            }
                            generalNewsTextView.setText(labelsList.get(i).getString("general"));

                            /*healthcare*/

                            try {
                                if (labelsList.get(i).getString("healthcare_icon") != null && labelsList.get(i).getString("healthcare_icon").length() > 0) {
                                    ImageLoader imageLoader = ImageLoader.getInstance();
                                    imageLoader.displayImage(labelsList.get(i).getString("healthcare_icon"), healthcareIcon);
                                    healthcareIcon.setScaleType(ImageButton.ScaleType.CENTER_CROP);
                                    healthcareIcon.setPadding(0, 0, 0, 0);
                                }
                            } catch (Exception e1) {

                            }

                            healthcareLabelTextView.setText(labelsList.get(i).getString("healthcare"));

                            /*activities*/

                            try {
                                if (labelsList.get(i).getString("activities_icon") != null && labelsList.get(i).getString("activities_icon").length() > 0) {
                                    ImageLoader imageLoader = ImageLoader.getInstance();
                                    imageLoader.displayImage(labelsList.get(i).getString("activities_icon"), activitiesIcon);
                                    activitiesIcon.setScaleType(ImageButton.ScaleType.CENTER_CROP);
                                    activitiesIcon.setPadding(0, 0, 0, 0);
                                }
                            } catch (Exception e1) {

                            }

                            activitiesLabelTextView.setText(labelsList.get(i).getString("activities"));

                            /*polls*/

                            try {
                                // An empty or missing polls label removes the whole polls tile,
                                // even when findSchool left it visible.
                                if (labelsList.get(i).getString("polls") == null || labelsList.get(i).getString("polls").length() <= 0) {
                                    pollsView.setVisibility(View.GONE);
                                }
                            } catch (Exception e1) {

                            }

                            /*docs*/

                            try {
                                if (labelsList.get(i).getString("docs_icon") != null && labelsList.get(i).getString("docs_icon").length() > 0) {
                                    ImageLoader imageLoader = ImageLoader.getInstance();
                                    imageLoader.displayImage(labelsList.get(i).getString("docs_icon"), docIcon);
                                    docIcon.setScaleType(ImageButton.ScaleType.CENTER_CROP);
                                    docIcon.setPadding(0, 0, 0, 0);
                                }
                            } catch (Exception e1) {

                            }

                            // Each label's text comes from its own key. Its position among the
                            // icon blocks does not affect the result.
                            pollsLabelTextView.setText(labelsList.get(i).getString("polls"));


                                /*polls*/

                            try {
                                if (labelsList.get(i).getString("polls_icon") != null && labelsList.get(i).getString("polls_icon").length() > 0) {
                                    ImageLoader imageLoader = ImageLoader.getInstance();
                                    imageLoader.displayImage(labelsList.get(i).getString("polls_icon"), pollsIcon);
                                    pollsIcon.setScaleType(ImageButton.ScaleType.CENTER_CROP);
                                    pollsIcon.setPadding(0, 0, 0, 0);
                                }
                            } catch (Exception e1) {

                            }

                            docLabelTextView.setText(labelsList.get(i).getString("docs"));

                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    // A failed Labels query logs the user out through AccountModel with the
                    // exception, then logs the error.
                    AccountModel.logout(MainMenuActivity.this, e);
                    Log.d("Labels", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Finds the School whose schoolId equals the user's school_id. Only the first result is used:
     * its company_label_type chooses which Labels set LoadLabels applies and whether the polls
     * tile stays. With zero results nothing is loaded.
     */
    private void findSchool() {

        ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("School");
        query.whereEqualTo("schoolId", currentUser.getNumber("school_id"));
        Log.d("School", "school_id: " + currentUser.getNumber("school_id"));
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> sdList, ParseException e) {
                if (e == null) {
                    Log.d("School", "Retrieved " + sdList.size() + " School");
                    try {
                        if (sdList.size() > 0) {
                            LoadLabels(sdList.get(0).getNumber("company_label_type"));


                            // The type is compared as a string. A missing type or one whose text
                            // is exactly "1" hides polls. Any other value, such as 2, leaves the
                            // tile to LoadLabels' own polls-label check.
                            if (sdList.get(0).getNumber("company_label_type") == null)
                                pollsView.setVisibility(View.GONE);
                            else if (sdList.get(0).getNumber("company_label_type").toString().equals("1"))
                                pollsView.setVisibility(View.GONE);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    AccountModel.logout(MainMenuActivity.this, e);
                    Log.d("School", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches every Slider object, newest first and with no limit. The slider is rebuilt from them
     * on each resume.
     */
    private void LoadSlider() {
        ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Slider");
        query.addDescendingOrder("createdAt");
        final Context ctx = this;
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> sliderList, ParseException e) {
                if (e == null) {
                    Log.d("slider", "Retrieved " + sliderList.size() + " slider");
                    // Existing slides are cleared before the new ones are added, so repeated
                    // resumes do not duplicate slides.
                    sliderShow.removeAllSliders();
                    for (int i = 0; i < sliderList.size(); i++) {
                        String title = sliderList.get(i).getString("sliderTitle");
                        final String url = sliderList.get(i).getString("sliderImage");
                        System.out.println(url);
                        String newsID = sliderList.get(i).getString("sliderUrl");
                        final String sliderType = sliderList.get(i).getString("sliderType");
                        //lets load image from https scheme
                        String newURL = url;
                        if (url != null && !url.startsWith("https"))
                            newURL = url.replaceFirst("^http", "https");
                        Log.d("slider", "Retrieved " + newURL);

                        // Slides with no image URL are left out, so the slide count can be smaller
                        // than the number of objects returned.
                        if (!Globals.IsNullOrEmpty(newURL)) {
                            // Final copy that the click listener below captures.
                            final String newsID2 = newsID;
                            TextSliderView textSliderView = new TextSliderView(ctx);
                            textSliderView
                                    .description(title)
                                    .image(newURL)
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView slider) {
                                            // "ad" slides open sliderUrl as a web address; any
                                            // other type, or none, treats sliderUrl as a News object id.
                                            if ("ad".equals(sliderType))
                                                OpenAdPage(newsID2);
                                            else
                                                OpenNewsPage(newsID2);
                                        }
                                    });

                            sliderShow.addSlider(textSliderView);
                        }


                    }
                    // The progress view is hidden only on success. On error it stays up while the
                    // logout path runs.
                    showProgress(false);
                } else {
                    AccountModel.logout(MainMenuActivity.this, e);
                    Log.d("media", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Appends up to five of the newest News items in the current language to the slider, without
     * clearing it first. Tapping one opens that article by objectId. The ctx used for the locale
     * is the field, because the local ctx is declared further down.
     */
    private void LoadSliderNews() {

        // Language "ar" maps to langId 2 and anything else to 1, the same mapping stored as
        // defaultLang.
        int selectedLangId = 1;
        String lang = ctx.getResources().getConfiguration().locale.getLanguage();
        if (lang.equalsIgnoreCase("ar"))
            selectedLangId = 2;

        ParseQuery<ParseObject> query = ParseQuery.getQuery("News");
        query.whereEqualTo("langId", selectedLangId);
        query.orderByDescending("createdAt");
        query.setLimit(5);
        final Context ctx = this;
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> newsList, ParseException e) {
                if (e == null) {
                    Log.d("slider", "Retrieved " + newsList.size() + " slider");

                    for (int i = 0; i < newsList.size(); i++) {
                        final String newsID = newsList.get(i).getObjectId();
                        String title = newsList.get(i).getString("newsTitle");
                        final String url = newsList.get(i).getString("newsImage");
                        String sliderUrl = newsList.get(i).getString("sliderUrl");

                        // Only articles that have an image become slides.
                        if (!Globals.IsNullOrEmpty(url)) {
                            TextSliderView textSliderView = new TextSliderView(ctx);
                            textSliderView
                                    .description(title)
                                    .image(url)
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView slider) {
                                            OpenNewsPage(newsID);
                                        }
                                    });

                            sliderShow.addSlider(textSliderView);
                        }
                    }
                    showProgress(false);

                } else {
                    // Unlike the other queries, this failure only logs and does not log the user
                    // out.
                    Log.d("media", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Globals.scrollingText chooses between the scrolling and static article screens. Both get the
     * article id and a source value of 1.
     */
    private void OpenNewsPage(String newsID) {
        Intent intent;
        if (Globals.scrollingText)
            intent = new Intent(ctx, NewsPageScrollActivity.class);
        else
            intent = new Intent(ctx, NewsPageActivity.class);
        intent.putExtra("source", 1);
        intent.putExtra("newsID", newsID);
        startActivity(intent);
    }

    private void OpenAdPage(String url) {
        try {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Log.v("error", e.getMessage());
        }
    }


    //check expiry if not expired
    private void CheckSchoolExpiry() {
        // Reads expiryDate from the first School match and compares it with the current time. Only
        // a date strictly in the past triggers the toast and logout. An empty result or a missing
        // date throws, the exception is printed, and the user stays on the menu.
        ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("School");
        query.whereEqualTo("schoolId", currentUser.getNumber("school_id"));
        final Context ctx = this;
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> sdList, ParseException e) {
                if (e == null) {
                    try {
                        Date expiryDate = sdList.get(0).getDate("expiryDate");
                        Date today = new Date();
                        if (today.after(expiryDate)) {
                            Toast.makeText(getApplication(), R.string.school_account_expired, Toast.LENGTH_LONG).show();
                            finish();
                            Intent intent = new Intent(ctx, LoginActivity.class);
                            // Clears the whole task so that Back from login cannot return to any
                            // earlier screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    AccountModel.logout(MainMenuActivity.this, e);
                    Log.d("expiry", "Error: " + e.getMessage());
                }
            }
        });
    }


}
