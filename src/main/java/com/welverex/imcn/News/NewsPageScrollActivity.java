/*
 * Shows one news article in a scrolling layout, taking its content either from intent extras or
 * from a "News" record fetched from Parse by id. Both paths turn the three link strings into
 * arrays with ParseLinks and hand everything to SetArticleContent. SetArticleContent fills the
 * fixed header views: title, three category labels and the featured image. It then walks a JSON
 * array of content entries, appending text blocks, image groups and YouTube players to the scroll
 * layout in order, followed by link sections. Tapping an image opens ImageActivity, and link rows
 * open a video screen, an in-app web screen or an external viewer. showProgress swaps a progress
 * view with the main layout while the fetch runs.
 */
package com.welverex.imcn.News;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welverex.imcn.Media.ImageActivity;
import com.welverex.imcn.Media.YoutubeVideoActivity;
import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class NewsPageScrollActivity extends AppCompatActivity{
    /**
     * Kept as a field so the listeners inside anonymous classes below can pass this activity as
     * the Intent context.
     */
    private Context mContext = this;
    /**
     * Keys for the intent extras read in onCreate. NEWS_INFO_SOURCE selects the path: 0 reads the
     * other keys here directly, any other value except -1 fetches the article by NEWS_ID, and -1
     * only logs.
     */
    public static final String NEWS_ID = "newsID";
    public static final String NEWS_LONG_CONTENT = "longContent";
    public static final String NEWS_TITLE = "title";
    public static final String NEWS_INFO1 = "info1";
    public static final String NEWS_INFO2 = "info2";
    public static final String NEWS_INFO3 = "info3";
    public static final String NEWS_IMAGE_URL = "featuredImage";
    public static final String NEWS_IMAGE_SHAREABLE = "imageShareable";
    public static final String NEWS_VIDEO_LINKS = "youtubeLinks";
    public static final String NEWS_OTHER_LINKS = "relatedLinks";
    public static final String NEWS_WEB_LINKS = "iframeLinks";
    public static final String NEWS_INFO_SOURCE = "source";

    /**
     * Shared by every instance and configured once when the class loads; its policy keeps only
     * cookies set by the server the request was sent to.
     */
    public static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    /**
     * The whole article layout and the progress indicator; showProgress always shows one of these
     * two and hides the other.
     */
    private LinearLayout mEntireLayout;
    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_page_scroll);
        Globals.fixActivityTitle(this);

        mEntireLayout = (LinearLayout) findViewById(R.id.news_page_entire_layout);
        mProgressView = findViewById(R.id.news_progress);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // -1 is the default returned when the extra is absent, so no content is built and the
        // layout keeps its initial state.
        int source = intent.getIntExtra(NEWS_INFO_SOURCE, -1);
        if(source == -1){
            Log.v("notif", "no source!");
        }else if(source != 0) {
            //the article is loaded from the server by its id
            showProgress(true);
            String newsID = intent.getStringExtra(NewsPageScrollActivity.NEWS_ID);

            // The include calls make the three category pointers come back filled in, so the
            // callback can read their name fields without further queries.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("News");
            query.include("catId");
            query.include("subCatId");
            query.include("subSubCatId");
            // The query runs in the background; the progress view stays up until done either
            // builds the article or closes the screen.
            query.getInBackground(newsID, new GetCallback<ParseObject>() {
                public void done(ParseObject news, ParseException e) {
                    if (e == null) {
                        String longContent = news.getString("longContent");
                        String title = news.getString("newsTitle");
                        String imageURL = news.getString("newsImage");
                        Boolean imageShareable =  news.getBoolean("shareable");
                        Bundle params = new Bundle();
                        params.putString("item_name", title);
                        int langId = news.getInt("langId");
                        // info2 starts as "" so a record without a subcategory shows an empty
                        // second label, while info3 stays null, which SetArticleContent takes as
                        // the signal to hide the third label and its divider.
                        String info1 = null;
                        String info2 = "";
                        String info3 = null;
                        ParseObject category = news.getParseObject("catId");
                        ParseObject subCategory = news.getParseObject("subCatId");
                        ParseObject subSubCategory = news.getParseObject("subSubCatId");
                        // langId 2 selects the field names ending in "Ar"; any other value,
                        // including a missing one read as 0, uses the plain field names.
                        if(langId == 2){
                            info1 = category.getString("categoryNameAr");
                            if(subCategory != null) {
                                info2 = subCategory.getString("SubCatNameAr");
                            }
                            if(subSubCategory != null) {
                                info3 = subSubCategory.getString("SubSubNameAr");
                            }
                        }else{
                            info1 = category.getString("categoryName");
                            if(subCategory != null) {
                                info2 = subCategory.getString("SubCatName");
                            }
                            if(subSubCategory != null) {
                                info3 = subSubCategory.getString("SubSubName");
                            }
                        }
                        String videoLinks = news.getString("youtubeLinks");
                        String webLinks = news.getString("iframeLinks");
                        String otherLinks = news.getString("relatedLinks");

                        // Each link field is a JSON-style array string; ParseLinks returns null
                        // for an empty one, and a null array drops that whole link section.
                        String[] videoLinksArray = ParseLinks(videoLinks);
                        String[] webLinksArray = ParseLinks(webLinks);
                        String[] otherLinksArray = ParseLinks(otherLinks);

                        SetArticleContent(longContent, title, info1, info2, info3, imageURL, imageShareable, videoLinksArray, webLinksArray, otherLinksArray);
                        showProgress(false);
                    } else {
                        // On error no content is built; the screen closes with the reason.
                        Log.v("notif", e.getMessage());
                        Toast.makeText(NewsPageScrollActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });
        }else {
            // On this path the caller supplies the already extracted fields; a missing info3 extra
            // comes back null and hides the third label.
            String longContent = intent.getStringExtra(NewsPageScrollActivity.NEWS_LONG_CONTENT);
            String title = intent.getStringExtra(NewsPageScrollActivity.NEWS_TITLE);
            String info1 = intent.getStringExtra(NewsPageScrollActivity.NEWS_INFO1);
            String info2 = intent.getStringExtra(NewsPageScrollActivity.NEWS_INFO2);
            String info3 = intent.getStringExtra(NewsPageScrollActivity.NEWS_INFO3);
            String imageURL = intent.getStringExtra(NewsPageScrollActivity.NEWS_IMAGE_URL);
            // A missing flag defaults to false, which is passed on to ImageActivity.
            Boolean imageShareable = intent.getBooleanExtra(NewsPageScrollActivity.NEWS_IMAGE_SHAREABLE, false);
            String videoLinks = intent.getStringExtra(NewsPageScrollActivity.NEWS_VIDEO_LINKS);
            String webLinks = intent.getStringExtra(NewsPageScrollActivity.NEWS_WEB_LINKS);
            String otherLinks = intent.getStringExtra(NewsPageScrollActivity.NEWS_OTHER_LINKS);

            String[] videoLinksArray = ParseLinks(videoLinks);
            String[] webLinksArray = ParseLinks(webLinks);
            String[] otherLinksArray = ParseLinks(otherLinks);

            SetArticleContent(longContent, title, info1, info2, info3, imageURL, imageShareable, videoLinksArray, webLinksArray, otherLinksArray);
            // Progress was never shown on this path; calling with false still makes the layout
            // visible at full alpha.
            showProgress(false);
        }

    }

    /**
     * The header views come from the layout, and everything else is appended to the scroll layout
     * in the order of the json array. Each element must be an object whose name is "text" (an HTML
     * string), "image" (an image URL) or "video" (an embed URL); other names are skipped. Any
     * exception ends the build and is only logged, so views added before it stay and later ones,
     * including the link sections, never appear.
     */
    private void SetArticleContent(String json, String title, String info1, String info2, String info3, String imageURL,
                                   Boolean imageShareable, String[] videoLinksArray, String[] webLinksArray, String[] otherLinksArray){
        //used so we don't get an error because it's a final variable
        final String finalImageURL = imageURL;
        final Boolean finalImageShareable = imageShareable;
        // The screen width in pixels drives both image heights below.
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        //these are always created
        LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.news_page_scroll_layout);

        TextView titleTextView = (TextView) findViewById(R.id.news_title);
        TextView info1TextView = (TextView) findViewById(R.id.news_info1);
        TextView info2TextView = (TextView) findViewById(R.id.news_info2);
        TextView info3TextView = (TextView) findViewById(R.id.news_info3);
        TextView info3DivTextView = (TextView) findViewById(R.id.news_info3div);
        ImageView imageView = (ImageView) findViewById(R.id.featured_image);


        //image height is set to 60% of width
        imageView.getLayoutParams().height = Math.round(metrics.widthPixels * 0.6f);

        titleTextView.setText(title);
        info1TextView.setText(info1);
        info2TextView.setText(info2);

        // Only null hides the label and its divider; an empty string still shows them.
        if(info3 != null) {
            info3TextView.setText(info3);
            info3TextView.setVisibility(View.VISIBLE);
            info3DivTextView.setVisibility(View.VISIBLE);
        }else{
            info3TextView.setVisibility(View.GONE);
            info3DivTextView.setVisibility(View.GONE);
        }

        // The featured image loads asynchronously through the shared ImageLoader, and a tap sends
        // its URL and share flag to ImageActivity.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(imageURL, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageActivity.class);
                intent.putExtra("imageURL", finalImageURL);
                intent.putExtra("imageShareable", finalImageShareable);
                startActivity(intent);
            }
        });

        // Consecutive "image" entries are collected into one group. imageSliderSet is true while a
        // group is open, groupImageCount counts its images, mSliderContainer holds a slider with
        // all of them and mEmptyContainer a single ImageView with the first. The group is added at
        // the next "text" entry or after the array ends. Example: image A, image B, text gives a
        // slider with A and B, then the text; image A, text gives A as one still image, then the
        // text.
        Boolean imageSliderSet = false;
        LinearLayout mSliderContainer = null;
        SliderLayout mSlider = null;
        LinearLayout mEmptyContainer = null;
        int groupImageCount = 0;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The line-spacing multiplier is stored as a float dimen resource, so it is read through
        // TypedValue rather than getDimension.
        TypedValue tv = new TypedValue();
        getResources().getValue(R.dimen.news_page_line_spacing_mult, tv, true);
        float linespacing_multiplier = tv.getFloat();
        try {
            // The content string is encoded as UTF-8 and wrapped in a reader so JsonReader can
            // walk it token by token.
            InputStream inputStream = new ByteArrayInputStream(json.getBytes("UTF-8"));
            JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                jsonReader.beginObject();
                // Only the first name is read; an object with a second name makes endObject throw,
                // which ends the build through the outer catch.
                String contentType = jsonReader.nextName();

                switch (contentType) {
                    case "text":
                        // A text entry first closes any open image group, so the group lands above
                        // this text.
                        if (imageSliderSet) {
                            if(groupImageCount ==1){
                                //if one image show the empty container
                                scrollLayout.addView(mEmptyContainer);
                            }else {
                                //if more than one image, show the image slider
                                scrollLayout.addView(mSliderContainer);
                            }
                        }
                        String text = jsonReader.nextString();
                        // Html.fromHtml collapses raw line breaks into spaces, so each "\r\n"
                        // becomes an explicit break; a lone "\n" is left as is.
                        text = text.replace("\r\n", "<br />");

                        TextView textView = new TextView(this);
                        textView.setText(Html.fromHtml(text));
                        // getDimension already returns pixels, so the size is set in
                        // COMPLEX_UNIT_PX to avoid scaling it twice; Globals.newsLargeFont picks
                        // the large or the small size.
                        if(Globals.newsLargeFont){
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.news_page_text_size_large));
                            Log.v("font", getResources().getDimension(R.dimen.news_page_text_size_large) + "");
                        }else{
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimension(R.dimen.news_page_text_size_small));
                            Log.v("font", getResources().getDimension(R.dimen.news_page_text_size_small) + "");
                        }

                        LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        paramText.setMargins((int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                                (int) getResources().getDimension(R.dimen.news_page_text_margin),
                                (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                                (int) getResources().getDimension(R.dimen.news_page_text_margin));
                        textView.setLayoutParams(paramText);

                        textView.setLineSpacing(0, linespacing_multiplier);
                        scrollLayout.addView(textView);
                        // Clears the group flag so the next image starts a new group.
                        imageSliderSet = false;
                        break;
                    case "image":
                        String imageURLJson = jsonReader.nextString();

                        System.out.println(imageURLJson);
                        try {
                            byte[] r = Base64.decode(imageURLJson, 0);
                            BitmapFactory.decodeByteArray(r, 0, r.length);
                        }catch (Exception e){}
                        // Only the first image of a group inflates the containers; later images
                        // reuse mSlider. The count restarts at 0 here and is incremented below, so
                        // it is 1 after the first image.
                        if (!imageSliderSet) {
                            groupImageCount = 0;
                            try {
                                // Inflate the slider container
                                mSliderContainer = (LinearLayout) inflater.inflate(R.layout.news_page_image_slider, null);
                                // Get the slider inside it
                                mSlider = mSliderContainer.findViewById(R.id.slider);
                                // Cycling starts without delay and moves to the next slide every
                                // 5000 ms.
                                mSlider.startAutoCycle(0, 5000, true);
                                // Same 60% ratio as the featured image: a 1080 px wide screen
                                // gives a 648 px tall slider.
                                mSlider.getLayoutParams().height = Math.round(metrics.widthPixels * 0.6f);

                                mEmptyContainer = (LinearLayout) inflater.inflate(R.layout.news_page_image_template, null);
                                ImageView imageView1 = (ImageView) mEmptyContainer.findViewById(R.id.image);
                                // The single-image container shows only the group's first image,
                                // which is what appears when the group closes with exactly one
                                // image.
                                imageLoader.displayImage(imageURLJson, imageView1);
                                imageView1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mContext, ImageActivity.class);
                                        intent.putExtra("imageURL", imageURLJson);
                                        intent.putExtra("imageShareable", finalImageShareable);
                                        startActivity(intent);
                                    }
                                });
                            }catch (Exception e){
                            }
                        }
                        imageSliderSet = true;
                        groupImageCount++;

                        // initialize a TextSliderView
                        TextSliderView textSliderView = new TextSliderView(this);
                        textSliderView
                                .description("")
                                .image(imageURLJson)
                                .setScaleType(BaseSliderView.ScaleType.CenterCrop);
                        textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                Intent intent = new Intent(mContext, ImageActivity.class);
                                intent.putExtra("imageURL", imageURLJson);
                                intent.putExtra("imageShareable", finalImageShareable);
                                startActivity(intent);
                            }
                        });

                        // Each image, including the first, goes into the slider, so a group of two
                        // or more shows all of them.
                        mSlider.addSlider(textSliderView);

                        break;
                    // Each video gets its own player appended at once. It does not close an open
                    // image group, so images before and after a video join one group that is
                    // placed after the video.
                    case "video":
                        String videoURL = jsonReader.nextString();
                        System.out.println("videoUrl " + videoURL);

                        final YouTubePlayerView youTubePlayerView = new YouTubePlayerView(this);
                        youTubePlayerView.getPlayerUiController().showFullscreenButton(true);
                        youTubePlayerView.getPlayerUiController().showYouTubeButton(false);
                        youTubePlayerView.getPlayerUiController().showMenuButton(false);
                        youTubePlayerView.getPlayerUiController().setFullScreenButtonClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        });

                        // Registering the view as an observer lets it receive the activity's
                        // lifecycle events.
                        getLifecycle().addObserver(youTubePlayerView);



                        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                            @Override
                            public void onReady(YouTubePlayer youTubePlayer) {
                                // The id is the 11 characters right after the last "embed/": for
                                // "x/embed/ABCDEFGHIJK?rel=0", if "embed/" starts at p,
                                // substring(p + 6, p + 17) yields "ABCDEFGHIJK". Fewer than 11
                                // characters after it make substring throw.
                                String videoId = videoURL.substring(videoURL.lastIndexOf("embed/") + 6, videoURL.lastIndexOf("embed/")  + 17);
                                System.out.println(videoId);
                                youTubePlayer.loadVideo(videoId, 0);
                            }
                        });

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // These margins are raw pixels and are not scaled by screen density.
                        lp.setMargins(40, 0, 40, 0);
                        youTubePlayerView.setLayoutParams(lp);
                        scrollLayout.addView(youTubePlayerView);
                        break;
                    default:
                        // An unknown name still consumes its value, which keeps the reader
                        // positioned for endObject.
                        jsonReader.skipValue();
                        break;
                }
                jsonReader.endObject();
            }
            // Closes a group that is still open when the array ends.
            if (imageSliderSet) {
                if(groupImageCount ==1){
                    //if one image show the empty container
                    scrollLayout.addView(mEmptyContainer);
                }else {
                    //if more than one image, show the image slider
                    scrollLayout.addView(mSliderContainer);
                }
            }
            jsonReader.endArray();
            // Link sections follow all content. Each non-null array adds a bold title and one
            // clickable row per entry, and type 1, 2 or 3 chooses what a tap opens.
            if(videoLinksArray != null){
                scrollLayout.addView(createLinkTextViewTitle(getResources().getString(R.string.news_video_links)));
                for(int i = 0; i < videoLinksArray.length; i++){
                    scrollLayout.addView(createLinkTextView(videoLinksArray[i], 1));
                }
            }
            if(webLinksArray != null){
                scrollLayout.addView(createLinkTextViewTitle(getResources().getString(R.string.news_web_links)));
                for(int i = 0; i < webLinksArray.length; i++){
                    scrollLayout.addView(createLinkTextView(webLinksArray[i], 2));
                }
            }
            if(otherLinksArray != null){
                scrollLayout.addView(createLinkTextViewTitle(getResources().getString(R.string.news_other_links)));
                for(int i = 0; i < otherLinksArray.length; i++){
                    scrollLayout.addView(createLinkTextView(otherLinksArray[i], 3));
                }
            }
        } catch (Exception e) {
            // Log.v does not accept a null message, and some exceptions carry none.
            if(e.getMessage() != null) {
                Log.v("json", e.getMessage());
            }
        }
    }

    /**
     * Builds a bold section heading that always uses the large text size, whatever the font
     * setting, with the same margins and line spacing as article text.
     */
    public TextView createLinkTextViewTitle(String title){
        TextView textView = new TextView(this);
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.news_page_text_size_large));
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

        TypedValue tv = new TypedValue();
        getResources().getValue(R.dimen.news_page_line_spacing_mult, tv, true);
        float linespacing_multiplier = tv.getFloat();

        LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramText.setMargins((int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) getResources().getDimension(R.dimen.news_page_text_margin),
                (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) getResources().getDimension(R.dimen.news_page_text_margin));
        textView.setLayoutParams(paramText);

        textView.setLineSpacing(0, linespacing_multiplier);
        return textView;
    }

    /**
     * The link is wrapped in <u> and parsed as HTML so it carries an UnderlineSpan. Each such span
     * gets a ClickableSpan over the same range, and LinkMovementMethod makes those spans respond
     * to taps. type 1 opens YoutubeVideoActivity, 2 opens WebActivity, and 3 opens any app that
     * can view the URI.
     */
    public TextView createLinkTextView(String link, int type){
        Spanned underlinedLink = Html.fromHtml("<u>" + link + "</u>");
        SpannableStringBuilder builder = new SpannableStringBuilder(underlinedLink);
        UnderlineSpan[] underlineSpans = builder.getSpans(0, builder.length(), UnderlineSpan.class);
        for(final UnderlineSpan span : underlineSpans) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            builder.setSpan(new ClickableSpan() {
                public void onClick(View view) {
                    //1: video link, 2: web link, 3: other link
                    if(type == 1){
                        String videoURL = link;
                        // Only the text after the first '=' is passed on: "watch?v=ABC" gives
                        // "ABC", and a link without '=' is passed whole.
                        int urlLength = videoURL.indexOf('=');
                        if(urlLength >-1){
                            videoURL = videoURL.substring(urlLength + 1);
                        }
                        Intent intent = new Intent(mContext, YoutubeVideoActivity.class);
                        intent.putExtra("videoURL", videoURL);
                        startActivity(intent);
                    }else if(type == 2){
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("url", link);
                        startActivity(intent);
                    }else if(type == 3){
                        // ACTION_VIEW lets the system choose the app that handles the parsed URI.
                        Uri webpage = Uri.parse(link);
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    }
                }
            }, start, end, flags);
        }

        TextView textView = new TextView(this);
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        if(Globals.newsLargeFont){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.news_page_text_size_large));
            Log.v("font", getResources().getDimension(R.dimen.news_page_text_size_large) + "");
        }else{
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.news_page_text_size_small));
            Log.v("font", getResources().getDimension(R.dimen.news_page_text_size_small) + "");
        }
        TypedValue tv = new TypedValue();
        getResources().getValue(R.dimen.news_page_line_spacing_mult, tv, true);
        float linespacing_multiplier = tv.getFloat();

        LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows get no vertical margin, so consecutive links sit close together under their title.
        paramText.setMargins((int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0,
                (int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0);
        textView.setLayoutParams(paramText);

        textView.setLineSpacing(0, linespacing_multiplier);
        return textView;
    }

    /**
     * Turns a JSON-style string array into plain strings by blanking brackets, removing quotes,
     * unescaping "\/", then splitting on commas. ["a","b"] gives "a" and "b"; a comma inside a
     * URL splits it. Returns null when nothing remains,
     * as for "[]" or "".
     */
    private String[] ParseLinks(String links){
        String[] linksArray = null;
        //erase all brackets and quotations
        links = links.replace("[", " ");
        links = links.replace("]", " ");
        links = links.replace("\"", "");
        // JSON may escape slashes as "\/", so they are restored before splitting.
        links = links.replace("\\/", "/");
        links = links.trim();


        // Parts keep any space that followed a comma: '["a", "b"]' gives "a" and " b".
        linksArray = links.split(",");
        //checks if empty
        if((linksArray.length == 0) || (linksArray.length == 1 && Globals.IsNullOrEmpty(linksArray[0]))){
            linksArray = null;
        }
        return linksArray;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news_page_scroll, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action, and the toolbar's home arrow acts as Back.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }else if(id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On API level 13 and later the two views fade over the platform's short animation time, with
     * visibility set before the fade and again when it ends. Older versions only switch
     * visibility.
     */
    public void showProgress (final boolean show){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mEntireLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            mEntireLayout.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mEntireLayout.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }else{
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mEntireLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
