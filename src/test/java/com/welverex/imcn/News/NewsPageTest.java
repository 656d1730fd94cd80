/*
 * Tests the two article screens, the paged FlipView one and the scrolling one, in both ways they
 * can be fed: every field in extras (source 0) or only the News row's id (source 1). article reads
 * the seeded row and builds either intent, and twoLinksEach swaps in two links per section on the
 * extras path. follow taps every clickable span of a link view and records each started intent
 * through describe. The image tests build a body with a featured image, two adjacent images,
 * twenty lines of text and a lone image, while the PageSplitter2 tests call the splitter directly.
 * FixedWidthPaint gives glyphs a fixed width so page and line breaking can be checked with plain
 * arithmetic.
 */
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

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.flipview.FlipView;

public class NewsPageTest extends AppTestBase {

    static final String PUB = "http://127.0.0.1:1337/public/";
    /**
     * Expected link trail from the seeded row, one entry per section in the order video, web,
     * other: a YouTube id, a WebActivity address, and a related link opened by an implicit
     * ACTION_VIEW.
     */
    static final String LINKS = ".Media.YoutubeVideoActivity abcdefghijk|.News.WebActivity " + PUB + "info.html|"
            + Intent.ACTION_VIEW + " " + PUB + "related.html|";
    /**
     * Expected trail for twoLinksEach, where each section contributes both of its links in array
     * order.
     */
    static final String TWO_LINKS = ".Media.YoutubeVideoActivity abcdefghijk|.Media.YoutubeVideoActivity bcdefghijkl|.News.WebActivity "
            + PUB + "info.html|.News.WebActivity " + PUB + "ad.html|" + Intent.ACTION_VIEW + " " + PUB + "related.html|"
            + Intent.ACTION_VIEW + " " + PUB + "ad.html|";

    /** The extras path with two links in each section, as JSON arrays like the server's. */
    static Intent twoLinksEach(Intent i) {
        // Full watch addresses go in, and the tests expect only the id after v= to reach
        // YoutubeVideoActivity, such as abcdefghijk.
        String yt = "https://www.youtube.com/watch?v=";
        return i.putExtra("youtubeLinks", "[\"" + yt + "abcdefghijk\",\"" + yt + "bcdefghijkl\"]")
                .putExtra("iframeLinks", "[\"" + PUB + "info.html\",\"" + PUB + "ad.html\"]")
                .putExtra("relatedLinks", "[\"" + PUB + "related.html\",\"" + PUB + "ad.html\"]");
    }

    /** The article screen for the News row with this title, from its extras or by its id. */
    static Intent article(Class<?> screen, String title, boolean byId) throws Exception {
        signIn("student1");
        ParseObject n = ParseQuery.getQuery("News").whereEqualTo("newsTitle", title).getFirst();
        // Both intents carry the same extras copied from the row and differ only in source. The
        // byId assertions expect a different info line, which must come from the row the screen
        // loads by newsID.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("source", byId ? 1 : 0)
                .putExtra("newsID", n.getObjectId()).putExtra("title", title).putExtra("info1", n.getString("authorName"))
                .putExtra("featuredImage", n.getString("newsImage"));
        for (String key : new String[]{"longContent", "youtubeLinks", "iframeLinks", "relatedLinks"})
            i.putExtra(key, n.getString(key));
        return i;
    }

    static String describe(Intent i) {
        // Intents without a component are implicit, so they are described by action and data
        // address, for example ACTION_VIEW with the related page.
        if (i.getComponent() == null)
            return i.getAction() + " " + i.getDataString();
        // Explicit intents are named by short class name plus the first present extra of url,
        // videoURL or imageURL.
        return i.getComponent().getShortClassName() + " "
                + i.getStringExtra(i.hasExtra("url") ? "url" : i.hasExtra("videoURL") ? "videoURL" : "imageURL");
    }

    /** Taps each link and describes what it started. */
    static String follow(TextView link) {
        Spanned text = (Spanned) link.getText();
        String started = "";
        // Spans are clicked in text order, and each click is paired with the next started intent
        // before the following span is clicked.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(link);
            started += describe(nextStarted("link target")) + "|";
        }
        return started;
    }

    @Test
    public void flipPages_fromExtrasAndById_showArticleAndFollowEachLink() throws Exception {
        for (boolean byId : new boolean[]{false, true}) {
            Intent intent = article(NewsPageActivity.class, "Sample article", byId);
            // The extras path gets two links per section and so expects TWO_LINKS, while the byId
            // path keeps the row's own links and expects LINKS.
            FlipView flip = open(NewsPageActivity.class, byId ? intent : twoLinksEach(intent)).findViewById(R.id.flip_view);
            waitFor("pages", () -> flip.getPageCount() > 0);
            String all = "", links = "";
            for (int i = 0; i < flip.getPageCount(); i++) {
                // Page text is gathered from the adapter's NewsPage items, but links are followed
                // through views, so each page is flipped to before its link views are searched.
                NewsPage p = (NewsPage) flip.getAdapter().getItem(i);
                all += p.title + p.info1 + p.text1 + p.text2 + p.imageUrls;
                flip.flipTo(i);
                for (int id : new int[]{R.id.VideoLinks, R.id.WebLinks, R.id.OtherLinks})
                    if (flip.findViewById(id).getVisibility() == View.VISIBLE)
                        links += follow(flip.findViewById(id));
            }
            flip.flipTo(0);
            // After flipping back to the first page, the counter reads 1 / total pages.
            assertEquals("1 / " + flip.getPageCount(), ((TextView) flip.findViewById(R.id.pager)).getText().toString());
            // The first flip page is expected to carry the title upper-cased, followed by info1,
            // which differs between the two paths.
            assertTrue(all, all.startsWith("SAMPLE ARTICLE" + (byId ? "General News" : "Sample Author"))
                    && all.contains("Closing paragraph") && all.contains("image2.png"));
            assertEquals(byId ? LINKS : TWO_LINKS, links);
        }
    }

    @Test
    public void scrollPage_fromExtrasAndById_showArticleAndFollowEachLink() throws Exception {
        for (boolean byId : new boolean[]{false, true}) {
            Intent intent = article(NewsPageScrollActivity.class, "Sample article", byId);
            Activity a = open(NewsPageScrollActivity.class, byId ? intent : twoLinksEach(intent));
            ViewGroup body = a.findViewById(R.id.news_page_scroll_layout);
            waitFor("body", () -> body.getChildCount() > 0);
            String all = ((TextView) a.findViewById(R.id.news_title)).getText() + " "
                    + ((TextView) a.findViewById(R.id.news_info1)).getText(), links = "";
            YouTubePlayerView video = null;
            for (int i = 0; i < body.getChildCount(); i++) {
                View v = body.getChildAt(i);
                // Each body child is sorted into one of three kinds: the YouTube player, a text
                // view with clickable spans that gets followed, or plain text appended to the
                // article text.
                CharSequence t = v instanceof TextView ? ((TextView) v).getText() : "";
                if (v instanceof YouTubePlayerView)
                    video = (YouTubePlayerView) v;
                else if (t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), ClickableSpan.class).length > 0)
                    links += follow((TextView) v);
                else
                    all += t;
            }
            assertTrue(all, all.startsWith("Sample article " + (byId ? "General News" : "Sample Author")) && all.contains("Closing paragraph"));
            assertEquals(byId ? LINKS : TWO_LINKS, links);
            // Copied into an effectively final local so the lambda can read it.
            YouTubePlayerView player = video;
            waitFor("video", () -> "abcdefghijk".equals(player.getVideoId()));
            // The featured image view is expected to open the image viewer on image1.
            body.findViewById(R.id.image).performClick();
            assertEquals(".Media.ImageActivity " + PUB + "image1.png", describe(nextStarted("image")));
        }
    }

    @Test
    public void mediaRowById_opensItsViewerInstead() throws Exception {
        // A media row opened by id does not show as an article: the screen starts the matching
        // viewer and finishes itself.
        Activity a = open(NewsPageActivity.class, article(NewsPageActivity.class, "Media video item", true));
        assertEquals(".Media.YoutubeVideoActivity abcdefghijk", describe(nextStarted("video")));
        assertTrue(a.isFinishing());
        open(NewsPageActivity.class, article(NewsPageActivity.class, "Media image item", true));
        assertEquals(".Media.ImageActivity " + PUB + "image5.png", describe(nextStarted("image")));
    }

    /** image2 leads, image3 and image4 follow in a row, and after twenty lines image6 stands alone. */
    static Intent withImages(Class<?> screen) throws Exception {
        // Twenty copies of Line. each followed by a JSON newline escape, so the text block decodes
        // to twenty lines.
        String lines = new String(new char[20]).replace("\0", "Line.\\n");
        // Body order is text, image3 and image4 back to back, the twenty lines, image6, then text.
        // Each image entry ends in a comma so entries can be concatenated.
        String body = "[{\"text\":\"Before\"}," + image(3) + image(4) + "{\"text\":\"" + lines + "\"}," + image(6) + "{\"text\":\"End\"}]";
        return article(screen, "Sample article", false).putExtra("featuredImage", PUB + "image2.png").putExtra("longContent", body);
    }

    static String image(int n) {
        return "{\"image\":\"" + PUB + "image" + n + ".png\"},";
    }

    static String slides(SliderLayout slider) {
        // The slider wraps its pages in an InfinitePagerAdapter, so the real adapter is unwrapped
        // to count actual slides rather than repeated positions.
        ViewPagerEx pager = slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        SliderAdapter adapter = ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
        String urls = "";
        for (int i = 0; i < adapter.getCount(); i++)
            urls += adapter.getSliderView(i).getUrl().replace(PUB, "") + " ";
        return urls;
    }

    @Test
    @Config(shadows = FixedWidthPaint.class)
    public void flipPage_sliderHoldsItsOwnImagesAfterFlippingBack() throws Exception {
        FlipView flip = open(NewsPageActivity.class, withImages(NewsPageActivity.class)).findViewById(R.id.flip_view);
        waitFor("pages", () -> flip.getPageCount() > 1);
        flip.flipTo(1);
        flip.flipTo(0);
        // After flipping to page 1 and back, the first page's slider must still list image2,
        // image3 and image4 in that order, not another page's images.
        assertEquals("image2.png image3.png image4.png ", slides(flip.findViewById(R.id.slider)));
    }

    @Test
    public void scrollPage_imagesInARowShareASlider_oneImageShowsAlone() throws Exception {
        Activity a = open(NewsPageScrollActivity.class, withImages(NewsPageScrollActivity.class));
        ViewGroup body = a.findViewById(R.id.news_page_scroll_layout);
        waitFor("body", () -> body.getChildCount() > 0);
        String shown = "";
        for (int i = 0; i < body.getChildCount(); i++) {
            View v = body.getChildAt(i);
            if (v.findViewById(R.id.slider) != null)
                shown += "slider " + slides(v.findViewById(R.id.slider)) + "|";
            else if (v.findViewById(R.id.image) != null) {
                v.findViewById(R.id.image).performClick();
                shown += describe(nextStarted("image")) + "|";
            }
        }
        // The expected sequence is one slider holding image3 and image4, then image6 on its own,
        // which opens the image viewer; no other body child holds a slider or image view.
        assertEquals("slider image3.png image4.png |.Media.ImageActivity " + PUB + "image6.png|", shown);
    }

    /** Legacy graphics measure no text: here every character is 8 px wide and a line 20 px high. */
    @Implements(Paint.class)
    public static class FixedWidthPaint extends ShadowPaint {
        @Implementation
        protected static int nBreakText(long paint, String text, boolean forwards, float maxWidth, int bidi, float[] measured) {
            // The break is limited by width: a maxWidth of 300 gives 37 characters, and a shorter
            // text is taken whole.
            return Math.min(text.length(), (int) (maxWidth / 8));
        }

        @Implementation
        protected static float nGetFontMetrics(long paint, Paint.FontMetrics metrics, boolean useLocale) {
            return 20;
        }
    }

    /** Whole lines of the small news text that fit the height. */
    static int linesIn(int height, Context ctx) {
        TextView view = new TextView(ctx);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.news_page_text_size_small));
        // Integer division drops a partial last line, so a height of 200 with 20 px lines gives
        // 10.
        return height / view.getLineHeight();
    }

    @Test
    @Config(shadows = FixedWidthPaint.class)
    public void pageSplitter2_splitsIntoPagesThatFit() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Sixty copies of a 28-character sentence make 1680 characters, far more than one 300 by
        // 200 page holds.
        String text = new String(new char[60]).replace("\0", "Lorem ipsum dolor sit amet. ");
        List<CharSequence> pages = PageSplitter2.SplitText(text, ctx, 300, 200);
        int fits = linesIn(200, ctx) * (300 / 8);   // whole lines of 37 characters
        assertTrue(pages.size() > 1);
        // Joining the pages must give back the text exactly, so nothing is dropped or repeated at
        // page boundaries.
        assertEquals(text, String.join("", pages));
        for (CharSequence page : pages)
            assertTrue(page.length() <= fits);
    }

    @Test
    @Config(shadows = FixedWidthPaint.class)
    public void pageSplitter2_linesEndAtBreaks_andEachPageTakesText() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Each line is far narrower than 300 px, so pages are limited by line count, which the
        // loop below counts per page.
        String text = new String(new char[60]).replace("\0", "Short line.\n");
        List<CharSequence> pages = PageSplitter2.SplitText(text, ctx, 300, 200);
        int lines = linesIn(200, ctx);
        assertEquals(text, String.join("", pages));
        for (CharSequence page : pages)
            assertTrue(page.toString().split("\n").length <= lines);
        // lower than a line, or narrower than a character (a worker, so that a split that never
        // ends fails the test)
        for (int[] size : new int[][]{{300, 0}, {4, 200}})
            assertEquals("Short", CompletableFuture.supplyAsync(() -> String.join("|",
                    PageSplitter2.SplitText("Short", ctx, size[0], size[1]))).get(15, TimeUnit.SECONDS));
    }
}
