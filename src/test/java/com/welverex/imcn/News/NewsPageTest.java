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
import com.welverex.imcn.Media.ImageActivity;
import com.welverex.imcn.Media.YoutubeVideoActivity;
import com.welverex.imcn.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.flipview.FlipView;

public class NewsPageTest extends AppTestBase {

    static final String[] CONTENT = {"First paragraph", "Closing paragraph", "image1.png", "image2.png",
            "watch?v=abcdefghijk", "info.html", "related.html"};

    static ParseObject news(String title) throws Exception {
        signIn("student1");
        return ParseQuery.getQuery("News").whereEqualTo("newsTitle", title).getFirst();
    }

    static Intent intent(Class<?> screen, ParseObject n, boolean byId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("source", byId ? 1 : 0);
        if (byId)
            return i.putExtra("newsID", n.getObjectId());
        return i.putExtra("longContent", n.getString("longContent")).putExtra("title", n.getString("newsTitle"))
                .putExtra("info1", n.getString("authorName")).putExtra("info2", "Announcements").putExtra("info3", "01/05/2026")
                .putExtra("featuredImage", n.getString("newsImage")).putExtra("imageShareable", true)
                .putExtra("youtubeLinks", n.getString("youtubeLinks")).putExtra("iframeLinks", n.getString("iframeLinks"))
                .putExtra("relatedLinks", n.getString("relatedLinks"));
    }

    /** Clicks the link and returns the started intent. */
    static Intent click(TextView link) {
        Spanned text = (Spanned) link.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        return nextStarted("link target");
    }

    static void assertLinkTargets(List<Intent> started) {
        assertEquals(3, started.size());
        assertEquals(YoutubeVideoActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("abcdefghijk", started.get(0).getStringExtra("videoURL"));
        assertEquals(WebActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertTrue(started.get(1).getStringExtra("url").endsWith("/public/info.html"));
        assertEquals(Intent.ACTION_VIEW, started.get(2).getAction());
        assertTrue(started.get(2).getDataString().endsWith("/public/related.html"));
    }

    @Test
    public void flipPages_fromExtrasAndById_showArticleAndFollowLinks() throws Exception {
        ParseObject n = news("Sample article");
        for (boolean byId : new boolean[]{false, true}) {
            Activity a = Robolectric.buildActivity(NewsPageActivity.class, intent(NewsPageActivity.class, n, byId)).setup().get();
            FlipView flip = a.findViewById(R.id.flip_view);
            waitFor("pages", () -> flip.getPageCount() > 0);
            StringBuilder all = new StringBuilder();
            List<Intent> started = new ArrayList<>();
            for (int i = 0; i < flip.getPageCount(); i++) {
                NewsPage p = (NewsPage) flip.getAdapter().getItem(i);
                all.append(p.title).append(p.info1).append(p.text1).append(p.text2).append(p.imageUrls)
                        .append(p.videoLinks).append(p.webLinks).append(p.otherLinks);
                flip.flipTo(i);
                for (int id : new int[]{R.id.VideoLinks, R.id.WebLinks, R.id.OtherLinks}) {
                    TextView links = flip.findViewById(id);
                    if (links.getVisibility() == View.VISIBLE)
                        started.add(click(links));
                }
            }
            flip.flipTo(0);
            assertEquals("1 / " + flip.getPageCount(), ((TextView) flip.findViewById(R.id.pager)).getText().toString());
            assertTrue(all.toString(), all.toString().startsWith("SAMPLE ARTICLE" + (byId ? "General News" : "Sample Author")));
            for (String s : CONTENT)
                assertTrue(s, all.toString().contains(s));
            assertLinkTargets(started);
        }
    }

    @Test
    public void scrollPage_fromExtrasAndById_showArticleAndFollowLinks() throws Exception {
        ParseObject n = news("Sample article");
        for (boolean byId : new boolean[]{false, true}) {
            Activity a = Robolectric.buildActivity(NewsPageScrollActivity.class, intent(NewsPageScrollActivity.class, n, byId)).setup().get();
            ViewGroup body = a.findViewById(R.id.news_page_scroll_layout);
            waitFor("body", () -> body.getChildCount() > 0);
            assertEquals("Sample article", ((TextView) a.findViewById(R.id.news_title)).getText().toString());
            assertEquals(byId ? "General News" : "Sample Author", ((TextView) a.findViewById(R.id.news_info1)).getText().toString());
            StringBuilder all = new StringBuilder();
            List<Intent> started = new ArrayList<>();
            YouTubePlayerView video = null;
            for (int i = 0; i < body.getChildCount(); i++) {
                View v = body.getChildAt(i);
                CharSequence t = v instanceof TextView ? ((TextView) v).getText() : "";
                if (v instanceof YouTubePlayerView)
                    video = (YouTubePlayerView) v;
                else if (t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), ClickableSpan.class).length > 0)
                    started.add(click((TextView) v));
                else
                    all.append(t);
            }
            assertTrue(all.toString().contains("First paragraph") && all.toString().contains("Closing paragraph"));
            YouTubePlayerView player = video;
            waitFor("video", () -> "abcdefghijk".equals(player.getVideoId()));
            body.findViewById(R.id.image).performClick();
            Intent image = nextStarted("image");
            assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
            assertTrue(image.getStringExtra("imageURL").endsWith("/public/image1.png"));
            assertLinkTargets(started);
        }
    }

    @Test
    public void mediaRowById_opensViewerInstead() throws Exception {
        Activity a = Robolectric.buildActivity(NewsPageActivity.class, intent(NewsPageActivity.class, news("Media video item"), true)).setup().get();
        Intent video = nextStarted("video viewer");
        assertEquals(YoutubeVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("abcdefghijk", video.getStringExtra("videoURL"));
        assertTrue(a.isFinishing());

        Robolectric.buildActivity(NewsPageActivity.class, intent(NewsPageActivity.class, news("Media image item"), true)).setup();
        Intent image = nextStarted("image viewer");
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("imageURL").endsWith("/public/image5.png"));
        assertTrue(image.getBooleanExtra("imageShareable", false));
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
