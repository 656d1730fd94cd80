/*
 * Shows one article as flippable pages built by NewsPageAdapter inside a FlipView. The "source"
 * extra picks the path. -1 only logs and 0 reads article fields from intent extras. Any other
 * value loads a News record by "newsID" from Parse in the background. Articles go through
 * SetArticleContent. Media records instead open a video or image activity and close this one. Link
 * fields arrive as bracketed, quoted strings split by ParseLinks. The adapter is first filled for
 * a 1000×3000 size, then filled again with the FlipView's real size after layout.
 */
package com.welverex.imcn.News;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welverex.imcn.Media.ImageActivity;
import com.welverex.imcn.Media.VideoActivity;
import com.welverex.imcn.Media.YoutubeVideoActivity;
import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import se.emilsjolander.flipview.FlipView;
import se.emilsjolander.flipview.OverFlipMode;

public class NewsPageActivity extends AppCompatActivity implements NewsPageAdapter.Callback, FlipView.OnFlipListener, FlipView.OnOverFlipListener {


    private LinearLayout mEntireLayout;
    private View mProgressView;
    private FlipView mFlipView;
    private NewsPageAdapter mAdapter;
    /**
     * Set by the first post-layout run so the real-size refill happens only once.
     */
    Boolean contentSet = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_page);

        Globals.fixActivityTitle(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        final Activity a = this;
        // An absent extra yields -1.
        int source = intent.getIntExtra("source", -1); //-1 means no source was given

        if (source == -1) {
            Log.v("notif", "no source!");
        } else if (source == 0) {

            // In this path info1, info2 and info3 carry author, category and date.
            String articleBody = intent.getStringExtra("longContent");
            String title = intent.getStringExtra("title");
            String authorName = intent.getStringExtra("info1");
            String cat = intent.getStringExtra("info2");
            String date = intent.getStringExtra("info3");
            String imageUrl = intent.getStringExtra("featuredImage");
            Boolean shareable = intent.getBooleanExtra("imageShareable", false);
            String yt = intent.getStringExtra("youtubeLinks");
            String ifr = intent.getStringExtra("iframeLinks");
            String other = intent.getStringExtra("relatedLinks");

            String[] youtubeLinks = ParseLinks(yt);
            String[] iframeLinks = ParseLinks(ifr);
            String[] relatedLinks = ParseLinks(other);

            SetArticleContent(articleBody, title, authorName, cat, date, imageUrl, shareable, youtubeLinks, iframeLinks, relatedLinks);


        } else {
            String newsObjectId = intent.getStringExtra("newsID");

            ParseQuery<ParseObject> query = ParseQuery.getQuery("News");
            // include() fetches the linked category records with the News record, so
            // getParseObject returns filled objects without another query.
            query.include("catId");
            query.include("subCatId");
            query.include("subSubCatId");


            query.getInBackground(newsObjectId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {

                        // Only articleType "News" is shown as an article; every other value is
                        // handled as media.
                        if (object.getString("articleType").equals("News")) {

                            String articleBody = object.getString("longContent");
                            String title = object.getString("newsTitle");
                            String imageUrl = object.getString("newsImage");
                            Boolean shareable = object.getBoolean("shareable");

                            // langId 2 selects the Arabic name fields; any other value uses the
                            // default names.
                            int languageId = object.getInt("langId");

                            ParseObject catObject = object.getParseObject("catId");
                            ParseObject subcatObject = object.getParseObject("subCatId");
                            ParseObject subsubcatObject = object.getParseObject("subSubCatId");
                            String catName = "";
                            String subcatName = "";
                            // subsubCatName stays null when no sub-sub-category is linked, while
                            // the other two names default to an empty string.
                            String subsubCatName = null;



                            if (languageId == 2) {
                                catName = catObject.getString("categoryNameAr");
                                if(subcatObject != null)
                                    subcatName = subcatObject.getString("SubCatNameAr");
                                if(subsubcatObject != null)
                                    subsubCatName = subsubcatObject.getString("SubSubNameAr");

                            } else {
                                catName = catObject.getString("categoryName");
                                if(subcatObject != null)
                                    subcatName = subcatObject.getString("SubCatName");
                                if(subsubcatObject != null)
                                    subsubCatName = subsubcatObject.getString("SubSubName");

                            }

                            String yt = object.getString("youtubeLinks");
                            String ifr = object.getString("iframeLinks");
                            String other = object.getString("relatedLinks");

                            String[] youtubeLinks = ParseLinks(yt);
                            String[] iframeLinks = ParseLinks(ifr);
                            String[] relatedLinks = ParseLinks(other);

                            // Here the three info slots carry category, subcategory and
                            // sub-subcategory names instead of author, category and date.
                            SetArticleContent(articleBody, title, catName, subcatName, subsubCatName, imageUrl, shareable, youtubeLinks, iframeLinks, relatedLinks);


                        } else { //media

                            String source = object.getString("mediaUrl");
                            String type = object.getString("mediaType");
                            String sourceType = object.getString("mediaSource");
                            Boolean shareable = object.getBoolean("shareable");

                            // A media type other than video or image starts nothing, but the
                            // activity still finishes below.
                            if (type.equalsIgnoreCase("video")) {
                                Intent i;
                                if (sourceType.equalsIgnoreCase("Youtube")) {
                                    i = new Intent(a, YoutubeVideoActivity.class);

                                    // keep only the video id after '='
                                    int index = source.indexOf('=');

                                    // Keeps everything after the first '='; for example
                                    // "watch?v=abc&t=10" becomes "abc&t=10". A source without '='
                                    // is passed through unchanged.
                                    if (index > -1) {
                                        source = source.substring(index + 1);
                                    }

                                    Log.v("media", source);

                                } else
                                    i = new Intent(a, VideoActivity.class);

                                i.putExtra("videoURL", source);
                                startActivity(i);
                            } else if (type.equalsIgnoreCase("image")) {
                                Intent i = new Intent(a, ImageActivity.class);
                                i.putExtra("imageURL", source);
                                i.putExtra("imageShareable", shareable);
                                startActivity(i);
                            }

                            // Closing here leaves the media screen on top without an empty article
                            // page behind it.
                            a.finish();


                        }
                    } else {
                        Log.v("notif", e.getMessage());
                        // Closes with the reason rather than staying open empty.
                        Toast.makeText(a, e.getMessage(), Toast.LENGTH_LONG).show();
                        a.finish();
                    }
                }
            });
        }

    }

    private void SetArticleContent(final String articleBody, final String title, final String info1, final String info2, final String info3, final String imageUrl, final Boolean shareable, final String[] ytLinks, final String[] ifLinks, final String[] relLinks) {
        // Requires setContentView to have run, since the FlipView is looked up in the inflated
        // layout.
        mFlipView = (FlipView) findViewById(R.id.flip_view);
        final Activity a = this;

        // Queued for after layout, when the real size is known. The lines after this call run
        // first, so mAdapter is set before this runs. contentSet makes the resize happen once.
        mFlipView.post(new Runnable() {

            @Override
            public void run() {
                if (!contentSet) {

                    contentSet = true;

                    // Both the laid-out and the measured sizes are logged; only getWidth and
                    // getHeight reach the adapter.
                    int h = mFlipView.getHeight();
                    int tmpH = mFlipView.getMeasuredHeight();
                    int w = mFlipView.getWidth();
                    int tmpW = mFlipView.getMeasuredWidth();

                    Log.v("screen", "w1: " + w + " h1: " + h + " w2: " + tmpW + " h2: " + tmpH);

                    Rect rectangle= new Rect();
                    Window window= a.getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                    int statusBarHeight= rectangle.top;

                    // The status bar and title bar heights are only logged and don't affect the
                    // page size.
                    int titleBarHeight= window.findViewById(Window.ID_ANDROID_CONTENT).getTop() - statusBarHeight;

                    Log.i("screen", "StatusBar Height= " + statusBarHeight + " , TitleBar Height = " + titleBarHeight);

                    // Refilling with the real size and notifying rebuilds the pages to fit the
                    // screen.
                    mAdapter.SetContent(w, h, articleBody, title, info1, info2, info3, imageUrl, shareable, ytLinks, ifLinks, relLinks);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mAdapter = new NewsPageAdapter(this);
        mAdapter.setCallback(this);
        // Temporary size so the FlipView has pages before layout gives the real dimensions.
        mAdapter.SetContent(1000, 3000, articleBody, title, info1, info2, info3, imageUrl, shareable, ytLinks, ifLinks, relLinks);
        mFlipView.setAdapter(mAdapter);
        mFlipView.setOnFlipListener(this);
        mFlipView.peakNext(false);
        mFlipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
        // The empty view shows whenever the adapter reports no pages.
        mFlipView.setEmptyView(findViewById(R.id.empty_view));
        mFlipView.setOnOverFlipListener(this);

    }

    /**
     * Turns a JSON-style array string into items. Example: ["a","b"] becomes "a" and "b".
     * Empty input or "[]" returns null, and a null input throws.
     */
    private String[] ParseLinks(String links) {
        // Example: ["a\/b","c"] → brackets become spaces, quotes go, "\/" becomes "/", trim gives
        // a/b,c, split gives "a/b" and "c". Items are not trimmed one by one, so a space after a
        // comma stays on the next item.
        links = links.replace("[", " ");
        links = links.replace("]", " ");
        links = links.replace("\"", "");
        links = links.replace("\\/", "/");
        links = links.trim();
        String[] result = links.split(",");

        // An empty trimmed string splits into a single empty item, caught here. Input made only of
        // commas splits into zero items.
        if (result.length == 0 || (result.length == 1 && Globals.IsNullOrEmpty(result[0])))
            return null;
        else
            return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        } else if (id == android.R.id.home) {
            // Up navigation behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPageRequested(int page) {
        // NewsPageAdapter calls this to move to another page with an animated flip.
        mFlipView.smoothFlipTo(page);
    }

    @Override
    public void onFlippedToPage(FlipView v, int position, long id) {
        // this is called when you get flipped to a new page
        Log.i("pageflip", "Page: " + position);
    }

    @Override
    public void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance, float flipDistancePerPage) {
        // Only logged; the rubber-band effect set in SetArticleContent is drawn by the FlipView
        // itself.
        Log.i("overflip", "overFlipDistance = " + overFlipDistance);
    }

}
