package com.welverex.imcn.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

    static final String PUB = "http://127.0.0.1:1337/public/";

    MediaActivity activity;
    GridView grid;

    void openGrid() throws Exception {
        signIn("student1");
        activity = open(MediaActivity.class, intent(MediaActivity.class).putExtra("title", "Media").putExtra("category", "Media"));
        grid = activity.findViewById(R.id.gridview);
        waitFor("media", () -> grid.getCount() > 0);
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The shown items by their thumbnail's name, sorted. */
    String thumbs() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++)
            names.add(((ParseObject) grid.getItemAtPosition(i)).getString("thumbnail").replace(PUB, ""));
        Collections.sort(names);
        return String.join(" ", names);
    }

    Intent tap(String thumb) {
        for (int i = 0; i < grid.getCount(); i++)
            if (((ParseObject) grid.getItemAtPosition(i)).getString("thumbnail").endsWith(thumb))
                shadowOf(grid).performItemClick(i);
        return nextStarted(thumb);
    }

    @Test
    public void grid_tabsNarrow_tapsOpenTheMatchingViewer() throws Exception {
        openGrid();
        assertEquals("Media", activity.getTitle().toString());
        assertEquals("thumb1.png thumb3.png thumb4.png", thumbs());   // the first sub-category, Events
        activity.onVideosClick(null);
        waitFor("videos", () -> thumbs().equals("thumb1.png thumb3.png"));
        activity.onPicturesClick(null);
        waitFor("pictures", () -> thumbs().equals("thumb4.png"));
        activity.onAllClick(null);
        waitFor("all", () -> grid.getCount() == 3);

        Intent youtube = tap("thumb1.png");
        assertEquals(YoutubeVideoActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("abcdefghijk", youtube.getStringExtra("videoURL"));
        Intent video = tap("thumb3.png");
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(PUB + "clip.mp4", video.getStringExtra("videoURL"));
        Intent image = tap("thumb4.png");
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(PUB + "image4.png", image.getStringExtra("imageURL"));
    }

    @Test
    public void subCategoryMenuEntry_loadsThatSubCategory() throws Exception {
        openGrid();
        assertEquals("Training", optionsMenu(activity).findItem(2).getTitle().toString());
        shadowOf(activity).clickMenuItem(2);
        waitFor("training", () -> thumbs().equals("thumb2.png thumb5.png thumb6.png"));
    }

    @Test
    public void imageViewer_sharesOnlyWhenShareable() {
        ImageActivity shared = open(ImageActivity.class, intent(ImageActivity.class)
                .putExtra("imageURL", PUB + "image4.png").putExtra("imageShareable", true));
        ImageView image = shared.findViewById(R.id.image_view);
        waitFor("image", () -> image.getDrawable() != null);
        shared.onOptionsItemSelected(optionsMenu(shared).findItem(ImageActivity.SHARE_MENU_ID));
        Intent chooser = nextStarted("share");
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(PUB + "image4.png", send.getStringExtra(Intent.EXTRA_TEXT));

        ImageActivity notShared = open(ImageActivity.class, intent(ImageActivity.class).putExtra("imageURL", PUB + "image4.png"));
        assertNull(optionsMenu(notShared).findItem(ImageActivity.SHARE_MENU_ID));
        assertGoesBack(notShared);
    }

    @Test
    public void videoYoutubeAndWebViewers_loadTheirAddress() {
        VideoActivity video = open(VideoActivity.class, intent(VideoActivity.class).putExtra("videoURL", PUB + "clip.mp4"));
        assertEquals(PUB + "clip.mp4", shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());
        assertGoesBack(video);

        YoutubeVideoActivity youtube = open(YoutubeVideoActivity.class, intent(YoutubeVideoActivity.class).putExtra("videoURL", "abcdefghijk"));
        YouTubePlayerView player = youtube.findViewById(R.id.youtube_player_view);
        waitFor("video id", () -> "abcdefghijk".equals(player.getVideoId()));
        assertGoesBack(youtube);

        WebActivity web = open(WebActivity.class, intent(WebActivity.class).putExtra("url", PUB + "info.html"));
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(PUB + "info.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getWebViewClient() != null && view.getSettings().getJavaScriptEnabled());
        assertGoesBack(web);
    }

    static Menu optionsMenu(Activity a) {
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    static void assertGoesBack(Activity a) {
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }
}
