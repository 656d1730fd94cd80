package com.welverex.imcn.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.welverex.imcn.AppTestBase;
import com.welverex.imcn.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

import java.util.List;

import se.emilsjolander.flipview.FlipView;

public class NewsPageTest extends AppTestBase {

    static final String PUB = "http://127.0.0.1:1337/public/";
    static final String LINKS = ".Media.YoutubeVideoActivity abcdefghijk|.News.WebActivity " + PUB + "info.html|"
            + Intent.ACTION_VIEW + " " + PUB + "related.html|";

    /** The article screen for the News row with this title, from its extras or by its id. */
    static Intent article(Class<?> screen, String title, boolean byId) throws Exception {
        signIn("student1");
        ParseObject n = ParseQuery.getQuery("News").whereEqualTo("newsTitle", title).getFirst();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("source", byId ? 1 : 0)
                .putExtra("newsID", n.getObjectId()).putExtra("title", title).putExtra("info1", n.getString("authorName"))
                .putExtra("featuredImage", n.getString("newsImage"));
        for (String key : new String[]{"longContent", "youtubeLinks", "iframeLinks", "relatedLinks"})
            i.putExtra(key, n.getString(key));
        return i;
    }

    static String describe(Intent i) {
        if (i.getComponent() == null)
            return i.getAction() + " " + i.getDataString();
        return i.getComponent().getShortClassName() + " "
                + i.getStringExtra(i.hasExtra("url") ? "url" : i.hasExtra("videoURL") ? "videoURL" : "imageURL");
    }

    /** Taps the link and describes what it started. */
    static String follow(TextView link) {
        Spanned text = (Spanned) link.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        return describe(nextStarted("link target")) + "|";
    }

    @Test
    public void flipPages_fromExtrasAndById_showArticleAndFollowLinks() throws Exception {
        for (boolean byId : new boolean[]{false, true}) {
            FlipView flip = open(NewsPageActivity.class, article(NewsPageActivity.class, "Sample article", byId)).findViewById(R.id.flip_view);
            waitFor("pages", () -> flip.getPageCount() > 0);
            String all = "", links = "";
            for (int i = 0; i < flip.getPageCount(); i++) {
                NewsPage p = (NewsPage) flip.getAdapter().getItem(i);
                all += p.title + p.info1 + p.text1 + p.text2 + p.imageUrls;
                flip.flipTo(i);
                for (int id : new int[]{R.id.VideoLinks, R.id.WebLinks, R.id.OtherLinks})
                    if (flip.findViewById(id).getVisibility() == View.VISIBLE)
                        links += follow(flip.findViewById(id));
            }
            flip.flipTo(0);
            assertEquals("1 / " + flip.getPageCount(), ((TextView) flip.findViewById(R.id.pager)).getText().toString());
            assertTrue(all, all.startsWith("SAMPLE ARTICLE" + (byId ? "General News" : "Sample Author"))
                    && all.contains("Closing paragraph") && all.contains("image2.png"));
            assertEquals(LINKS, links);
        }
    }

    @Test
    public void scrollPage_fromExtrasAndById_showArticleAndFollowLinks() throws Exception {
        for (boolean byId : new boolean[]{false, true}) {
            Activity a = open(NewsPageScrollActivity.class, article(NewsPageScrollActivity.class, "Sample article", byId));
            ViewGroup body = a.findViewById(R.id.news_page_scroll_layout);
            waitFor("body", () -> body.getChildCount() > 0);
            String all = ((TextView) a.findViewById(R.id.news_title)).getText() + " "
                    + ((TextView) a.findViewById(R.id.news_info1)).getText(), links = "";
            YouTubePlayerView video = null;
            for (int i = 0; i < body.getChildCount(); i++) {
                View v = body.getChildAt(i);
                CharSequence t = v instanceof TextView ? ((TextView) v).getText() : "";
                if (v instanceof YouTubePlayerView)
                    video = (YouTubePlayerView) v;
                else if (t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), ClickableSpan.class).length > 0)
                    links += follow((TextView) v);
                else
                    all += t;
            }
            assertTrue(all, all.startsWith("Sample article " + (byId ? "General News" : "Sample Author")) && all.contains("Closing paragraph"));
            assertEquals(LINKS, links);
            YouTubePlayerView player = video;
            waitFor("video", () -> "abcdefghijk".equals(player.getVideoId()));
            body.findViewById(R.id.image).performClick();
            assertEquals(".Media.ImageActivity " + PUB + "image1.png", describe(nextStarted("image")));
        }
    }

    @Test
    public void mediaRowById_opensItsViewerInstead() throws Exception {
        Activity a = open(NewsPageActivity.class, article(NewsPageActivity.class, "Media video item", true));
        assertEquals(".Media.YoutubeVideoActivity abcdefghijk", describe(nextStarted("video")));
        assertTrue(a.isFinishing());
        open(NewsPageActivity.class, article(NewsPageActivity.class, "Media image item", true));
        assertEquals(".Media.ImageActivity " + PUB + "image5.png", describe(nextStarted("image")));
    }

    /** Legacy graphics measure no text: here every character is 8 px wide. */
    @Implements(Paint.class)
    public static class FixedWidthPaint extends ShadowPaint {
        @Implementation
        protected static int nBreakText(long paint, String text, boolean forwards, float maxWidth, int bidi, float[] measured) {
            return Math.min(text.length(), (int) (maxWidth / 8));
        }
    }

    @Test
    @Config(shadows = FixedWidthPaint.class)
    public void pageSplitter2_splitsIntoPagesThatFit() {
        Context ctx = RuntimeEnvironment.getApplication();
        String text = new String(new char[60]).replace("\0", "Lorem ipsum dolor sit amet. ");
        List<CharSequence> pages = PageSplitter2.SplitText(text, ctx, 300, 200);
        TextView view = new TextView(ctx);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.news_page_text_size_small));
        int fits = 200 / view.getLineHeight() * (300 / 8);   // whole lines of 37 characters
        assertTrue(pages.size() > 1);
        assertEquals(text, String.join("", pages));
        for (CharSequence page : pages)
            assertTrue(page.length() <= fits);
    }
}
