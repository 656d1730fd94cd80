/*
 * Drives the media screens under Robolectric against the seeded server rows. openGrid signs in,
 * opens MediaActivity on the Media category and waits for the grid; each test then switches tabs,
 * menu entries or items and checks what the grid shows or which viewer intent was started. thumbs
 * and tap read the grid's ParseObject rows by their thumbnail field, so openGrid must have run
 * first. The viewer test opens ImageActivity, VideoActivity, YoutubeVideoActivity and WebActivity
 * directly with the extras they read.
 */
package com.welverex.imcn.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.parse.ParseObject;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.welverex.imcn.AppTestBase;
import com.welverex.imcn.News.WebActivity;
import com.welverex.imcn.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaTest extends AppTestBase {

    /**
     * Prefix of every seeded media address; thumbs strips it so assertions compare bare file
     * names.
     */
    static final String PUB = "http://127.0.0.1:1337/public/";

    MediaActivity activity;
    GridView grid;

    void openGrid() throws Exception {
        signIn("student1");
        activity = open(MediaActivity.class, intent(MediaActivity.class, "title", "Media").putExtra("category", "Media"));
        grid = activity.findViewById(R.id.gridview);
        waitFor("media", () -> grid.getCount() > 0);
    }

    /**
     * Builds an explicit intent for screen carrying one string extra, and callers chain further
     * putExtra calls onto the result.
     */
    static Intent intent(Class<?> screen, String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
    }

    /** The shown items' thumbnails, sorted. */
    String thumbs() {
        // Sorting makes the result independent of the grid's order: rows PUB+thumb4.png and
        // PUB+thumb1.png give "thumb1.png thumb4.png".
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++)
            names.add(((ParseObject) grid.getItemAtPosition(i)).getString("thumbnail").replace(PUB, ""));
        Collections.sort(names);
        return String.join(" ", names);
    }

    /** Taps the item with this thumbnail and describes the viewer it started. */
    String tap(String thumb) {
        // Every row whose thumbnail ends with thumb is clicked, and only the next started intent
        // is read. It is described by its short class name plus the imageURL extra when present,
        // else videoURL.
        for (int i = 0; i < grid.getCount(); i++)
            if (((ParseObject) grid.getItemAtPosition(i)).getString("thumbnail").endsWith(thumb))
                shadowOf(grid).performItemClick(i);
        Intent i = nextStarted(thumb);
        return i.getComponent().getShortClassName() + " " + i.getStringExtra(i.hasExtra("imageURL") ? "imageURL" : "videoURL");
    }

    @Test
    public void grid_tabsNarrow_tapsOpenTheMatchingViewer() throws Exception {
        openGrid();
        assertEquals("thumb1.png thumb3.png thumb4.png", thumbs());   // the first sub-category, Events
        // Each tab narrows the same sub-category: videos keep thumb1 and thumb3, pictures keep
        // thumb4, and All brings back all three.
        activity.onVideosClick(null);
        waitFor("videos", () -> thumbs().equals("thumb1.png thumb3.png"));
        activity.onPicturesClick(null);
        waitFor("pictures", () -> thumbs().equals("thumb4.png"));
        activity.onAllClick(null);
        waitFor("all", () -> grid.getCount() == 3);
        // A YouTube item passes its bare video id rather than an address, while the plain video
        // and the picture pass full addresses.
        assertEquals(".Media.YoutubeVideoActivity abcdefghijk", tap("thumb1.png"));
        assertEquals(".Media.VideoActivity " + PUB + "clip.mp4", tap("thumb3.png"));
        assertEquals(".Media.ImageActivity " + PUB + "image4.png", tap("thumb4.png"));
    }

    @Test
    public void subCategoryMenuEntry_loadsThatSubCategory() throws Exception {
        openGrid();
        // Menu item id 2 is expected to be the Training sub-category, and clicking it replaces
        // Events' items with thumb2, thumb5 and thumb6.
        assertEquals("Training", optionsMenu(activity).findItem(2).getTitle().toString());
        shadowOf(activity).clickMenuItem(2);
        waitFor("training", () -> thumbs().equals("thumb2.png thumb5.png thumb6.png"));
    }

    @Test
    public void imageViewer_sharesOnlyWhenShareable() {
        ImageActivity shared = open(ImageActivity.class, intent(ImageActivity.class, "imageURL", PUB + "image4.png").putExtra("imageShareable", true));
        ImageView image = shared.findViewById(R.id.image_view);
        // Sharing is tried only once the image has a drawable, and the shared text is the image
        // address, sent as an ACTION_SEND wrapped in a chooser.
        waitFor("image", () -> image.getDrawable() != null);
        shared.onOptionsItemSelected(optionsMenu(shared).findItem(ImageActivity.SHARE_MENU_ID));
        Intent chooser = nextStarted("share");
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " " + PUB + "image4.png",
                chooser.getAction() + " " + send.getAction() + " " + send.getStringExtra(Intent.EXTRA_TEXT));

        // Without the imageShareable extra the menu gets no share item at all, so findItem returns
        // null.
        ImageActivity notShared = open(ImageActivity.class, intent(ImageActivity.class, "imageURL", PUB + "image4.png"));
        assertNull(optionsMenu(notShared).findItem(ImageActivity.SHARE_MENU_ID));
    }

    @Test
    public void videoYoutubeAndWebViewers_loadTheirAddress() {
        VideoActivity video = open(VideoActivity.class, intent(VideoActivity.class, "videoURL", PUB + "clip.mp4"));
        // The shadows report the URI given to the VideoView and the last URL loaded into the
        // WebView, so nothing has to play or load.
        assertEquals(PUB + "clip.mp4", shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());

        YoutubeVideoActivity youtube = open(YoutubeVideoActivity.class, intent(YoutubeVideoActivity.class, "videoURL", "abcdefghijk"));
        YouTubePlayerView player = youtube.findViewById(R.id.youtube_player_view);
        waitFor("video id", () -> "abcdefghijk".equals(player.getVideoId()));

        WebActivity web = open(WebActivity.class, intent(WebActivity.class, "url", PUB + "info.html"));
        assertEquals(PUB + "info.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Fills a fresh RoboMenu through the activity's own onCreateOptionsMenu, so the items reflect
     * the extras that activity was opened with.
     */
    static Menu optionsMenu(Activity a) {
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }
}
