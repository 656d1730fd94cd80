/*
 * Shows the media items of the "Media" category in a grid, with one overflow menu entry per
 * sub-category and three tabs (all, videos, pictures) that filter the grid. onCreate builds the
 * views and starts LoadSubCategories. When the sub-categories arrive, it fills mSubCatButtons,
 * rebuilds the menu and loads the first sub-category's media through LoadMedia. Each media load
 * replaces the adapter's list and re-applies the tab stored in mSelectedButton. Tapping a cell
 * opens a YouTube, video or image screen depending on the item's mediaType and mediaSource.
 */
package com.welverex.imcn.Media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welverex.imcn.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class MediaActivity extends AppCompatActivity {

    public static final String MEDIA_ACTIVITY_TITLE_EXTRA = "title";

    /**
     * Used as the context for Intents and resources inside anonymous callbacks, where this would
     * mean the callback.
     */
    private Context mContext = this;
    private GridView mGridView;
    private View mProgressView;
    private MediaAdapter mAdapter;
    private List<ButtonInfo> mSubCatButtons;
    /**
     * Tab number last chosen: 1 all, 2 videos, anything else pictures; LoadMedia re-applies it
     * after each load.
     */
    private int mSelectedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media);
        Log.v("media", "here");

        String title = getIntent().getStringExtra(MEDIA_ACTIVITY_TITLE_EXTRA);
        setTitle(title);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressView =  findViewById(R.id.media_progress);
        mGridView = (GridView) findViewById(R.id.gridview);
        mAdapter = new MediaAdapter(this);
        mGridView.setAdapter(mAdapter);
        // The "all" tab is selected before any data exists, and the progress view stays up until
        // the first LoadMedia succeeds.
        SelectButton(1);
        showProgress(true);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item comes from the filtered list, so position matches what the grid shows
                // under the current tab.
                ParseObject mediaItem = (ParseObject) mAdapter.getItem(position);

                String url = mediaItem.getString("mediaUrl");
                String type = mediaItem.getString("mediaType");
                String source = mediaItem.getString("mediaSource");

                // Types other than video or image do nothing on tap.
                if (type.equalsIgnoreCase("video")) {

                    Intent intent;
                    if (source.equalsIgnoreCase("Youtube")) {
                        // keep only the part after '=' (the video id)
                        int pos = url.indexOf('=');
                        // Takes everything after the first '=', e.g. "watch?v=abc" gives "abc"; a
                        // URL without '=' is passed unchanged.
                        if (pos > -1)
                            url = url.substring(pos + 1);
                        Log.v("media", url);
                        intent = new Intent(mContext, YoutubeVideoActivity.class);
                    }
                    else
                        intent = new Intent(mContext, VideoActivity.class);

                    intent.putExtra("videoURL", url);
                    startActivity(intent);
                }
                else if (type.equalsIgnoreCase("image")) {
                    Intent intent = new Intent(mContext, ImageActivity.class);
                    intent.putExtra("imageURL", url);
                    startActivity(intent);
                }
            }
        });

        LoadSubCategories();
    }
    /**
     * Fetches the active (status 1) SubCategory rows whose categoryId points to a Category named
     * "Media", using a nested query so only one request is made.
     */
    private void LoadSubCategories() {

        ParseQuery catQuery = ParseQuery.getQuery("Category");
        catQuery.whereEqualTo("categoryName", "Media");

        ParseQuery<ParseObject> query = ParseQuery.getQuery("SubCategory");
        query.whereMatchesQuery("categoryId", catQuery);
        query.whereEqualTo("status", 1);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> subCategoryList, ParseException e) {
                if (e == null) {

                    // pick field based on language
                    String language = mContext.getResources().getConfiguration().locale.getLanguage();
                    // 2 selects the Arabic display name when the device language is "ar"; any
                    // other language uses the base name.
                    int langId = 1;
                    if (language.equalsIgnoreCase("ar"))
                        langId = 2;

                    LayoutInflater inflater = (LayoutInflater) mContext.
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    mSubCatButtons = new ArrayList<ButtonInfo>();
                    for (int i = 0; i < subCategoryList.size(); i++) {
                        String subCatName = subCategoryList.get(i).getString("SubCatName");
                        String subCatNameAr = subCategoryList.get(i).getString("SubCatNameAr");

                        Log.d("score", "Retrieved " + subCatName);
                        try {
                            ButtonInfo info = new ButtonInfo();
                            if (langId == 2)
                                info.subcategoryDisp = subCatNameAr;
                            else
                                info.subcategoryDisp = subCatName;
                            // The base name is kept separately because LoadMedia matches
                            // SubCatName, whatever label is displayed.
                            info.subcategory = subCatName;
                            // Menu ids start at 1, so the first sub-category gets id 1, the second
                            // 2, and so on, in result order.
                            info.menuId = i+1;
                            mSubCatButtons.add(info);
                        } catch (Exception exe) {
                            Log.d("score", "ex " + exe.getMessage());
                        }
                    }

                    // Makes the system call onCreateOptionsMenu again so the new entries appear.
                    invalidateOptionsMenu();
                    // With no sub-categories nothing loads and the progress view stays shown.
                    if (subCategoryList.size() > 0) {
                        String firstFeed = subCategoryList.get(0).getString("SubCatName");
                        LoadMedia(firstFeed);
                    }
                } else {
                    Log.d("category", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Loads the sub-category's Media rows with status 1 and hides the progress view on success.
     * On failure it only logs, so the progress view stays up.
     */
    private void LoadMedia(String subCat) {

        // Media rows must be active (status 1) and belong to a SubCategory with this name that
        // itself sits under the "Media" category.
        ParseUser currUser = ParseUser.getCurrentUser();

        ParseQuery categoryQuery = ParseQuery.getQuery("Category");
        categoryQuery.whereEqualTo("categoryName","Media");

        ParseQuery subCatQuery = ParseQuery.getQuery("SubCategory");
        subCatQuery.whereEqualTo("SubCatName", subCat);
        subCatQuery.whereMatchesQuery("categoryId", categoryQuery);

        final ParseQuery<ParseObject> query =  ParseQuery.getQuery("Media");
        query.whereEqualTo("status", 1);
        query.whereMatchesQuery("subCatId", subCatQuery);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> mediaList, ParseException e) {
                if (e == null) {
                    Log.d("media", "Retrieved " + mediaList.size() + " media");
                    // This resets the filtered list to the full list, so the selected tab's filter
                    // is applied again.
                    mAdapter.setMediaList(mediaList);
                    mAdapter.notifyDataSetInvalidated();
                    SelectButton(mSelectedButton);
                    showProgress(false);
                } else {
                    Log.d("media", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Runs once at start, when mSubCatButtons is still null, and again after
     * invalidateOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_media, menu);

        if (mSubCatButtons != null) {
            for (int i = 0; i < mSubCatButtons.size(); i++) {
                ButtonInfo info = mSubCatButtons.get(i);
                // Each entry uses its ButtonInfo menuId as item id and its display name as title;
                // SHOW_AS_ACTION_NEVER keeps them in the overflow menu.
                MenuItem item = menu.add(0, info.menuId, 0, info.subcategoryDisp);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is checked before the sub-category ids and is consumed without any
        // action.
        if (id == R.id.action_settings) {
            return true;
        }

        // A sub-category entry loads that sub-category's media.
        if (mSubCatButtons != null) {
            // Matching uses the menuId assigned in LoadSubCategories; the progress view is shown
            // until the new load finishes.
            for (ButtonInfo info : mSubCatButtons) {
                if (id == info.menuId) {
                    showProgress(true);
                    LoadMedia(info.subcategory);
                    return true;
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Tab handlers: each passes the tab number SelectButton expects.
     */
    public void onAllClick(View v) {
        SelectButton(1);
    }

    public void onVideosClick(View v) {
        SelectButton(2);
    }

    public void onPicturesClick(View v) {
        SelectButton(3);
    }

    /**
     * Highlights one tab, hides the other tabs' underline and hands the matching type string to
     * the adapter filter, which compares it with mediaType ignoring case.
     */
    private void SelectButton(int buttonNbr) {
        mSelectedButton = buttonNbr;

        Button allButton = (Button) findViewById(R.id.media_all_btn);
        Button videosButton = (Button) findViewById(R.id.media_videos_btn);
        Button picturesButton = (Button) findViewById(R.id.media_pictures_btn);

        View allLine = findViewById(R.id.media_all_line);
        View videosLine = findViewById(R.id.media_videos_line);
        View picturesLine = findViewById(R.id.media_pictures_line);

        if (buttonNbr == 1) {
            setSelectedButton(allButton, allLine);
            setUnselectedButton(videosButton, videosLine);
            setUnselectedButton(picturesButton, picturesLine);
            mAdapter.getFilter().filter("all");
        }
        else if (buttonNbr == 2) {
            setUnselectedButton(allButton, allLine);
            setSelectedButton(videosButton, videosLine);
            setUnselectedButton(picturesButton, picturesLine);
            mAdapter.getFilter().filter("video");
        }
        else {
            setUnselectedButton(allButton, allLine);
            setUnselectedButton(videosButton, videosLine);
            setSelectedButton(picturesButton, picturesLine);
            mAdapter.getFilter().filter("image");
        }
    }

    private Button setSelectedButton (Button btn, View line) {
        line.setVisibility(View.VISIBLE);
        // Draws the underline above sibling views that overlap it.
        line.bringToFront();
        btn.setBackgroundColor(getResources().getColor(R.color.red));
        return btn;
    }

    private Button setUnselectedButton (Button btn, View line) {
        line.setVisibility(View.GONE);
        btn.setBackgroundColor(getResources().getColor(R.color.redFaded));
        return btn;
    }

    /**
     * Swaps the grid and the progress view; show true hides the grid and shows the progress view.
     */
    public void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mGridView.setVisibility(show ? View.GONE : View.VISIBLE);
            // Fades alpha to 0 or 1 over the platform's short animation time; the end listener
            // sets the visibility again so each view finishes in the state for show.
            mGridView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mGridView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE: View.GONE);
                }
            });
        } else {
            // Simply show and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mGridView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Holds one sub-category's menu item id, its query name and its display label.
     */
    private static class ButtonInfo {
        public TextView btnText;
        public int menuId;
        public String subcategory;
        public String subcategoryDisp;
    }
}
