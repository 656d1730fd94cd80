/*
 * Splits one news article into screen-sized pages and shows each page as a row of an Android list
 * adapter. SetContent must run first: it feeds a hero image, the title and info lines, the JSON
 * body blocks and three link groups, in that order, to a PageSplitter and keeps the pages it
 * returns. getView then binds one NewsPage into a recycled ViewHolder, showing or hiding each part
 * and setting margins by what else is on the page. GetClickableLinks turns underlined runs in link
 * HTML into tap targets that open a video, web or external screen by group type. The shared
 * context, typeface and size fields are read on construction and then used by both paths.
 */
package com.welverex.imcn.News;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welverex.imcn.Media.ImageActivity;
import com.welverex.imcn.Media.YoutubeVideoActivity;
import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Adapter whose rows are the pages produced by SetContent; before that call, or after a call that
 * fails early, the list is empty and getCount returns 0.
 */
public class NewsPageAdapter extends BaseAdapter implements View.OnClickListener
{
    public interface Callback
    {
        void onPageRequested(int page);
    }

    /**
     * Stored by setCallback.
     */
    private Callback callback;
    
    private LayoutInflater inflater;

    /**
     * Replaced as a whole only at the end of a successful SetContent, so a call that throws keeps
     * the earlier pages.
     */
    private List<NewsPage> pages = new ArrayList<NewsPage>();

    Typeface customFontTypeface;
    /**
     * Body text size in pixels, picked once in the constructor from Globals.newsLargeFont; getView
     * reads the flag again on every bind, so a later flag change affects the views but not the
     * page splitting.
     */
    float textSize;
    float titleTextSize;
    float infoTextSize;
    int textMargin;
    /**
     * Multiplier read from a dimen resource as a raw float through TypedValue, not scaled like a
     * dimension.
     */
    float lineSpacingMult;
    int horizontalMargin;
    Context ctx;
    float linksTitleTextSize;
    /**
     * Height kept free below the text for the pager label, taken off the page height given to the
     * splitter.
     */
    int newsPagePagerHeight;

    /**
     * Copied into every image Intent at tap time, because the listeners read this field when
     * clicked; the value from the latest SetContent wins.
     */
    Boolean mediaShareable = false;

    /**
     * Loads the font asset and all sizes and margins once, so SetContent and getView do no
     * per-call resource lookups for these values.
     */
    public NewsPageAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        
        customFontTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/avenirltstdbook.ttf" );

        TypedValue value = new TypedValue();
        context.getResources().getValue(R.dimen.news_page_line_spacing_mult, value, true);

        if (Globals.newsLargeFont)
            textSize = context.getResources().getDimension(R.dimen.news_page_text_size_large);
        else
            textSize = context.getResources().getDimension(R.dimen.news_page_text_size_small);
        titleTextSize = context.getResources().getDimension(R.dimen.news_page_title_size);
        infoTextSize = context.getResources().getDimension(R.dimen.news_item_title_size);
        textMargin = (int)context.getResources().getDimension(R.dimen.news_page_text_margin);
        lineSpacingMult = value.getFloat();
        horizontalMargin = (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        linksTitleTextSize = context.getResources().getDimension(R.dimen.news_page_text_size_large);
        newsPagePagerHeight = (int)context.getResources().getDimension(R.dimen.news_page_pager_height);

        ctx = context;
    }
    
    /**
     * Builds the page list for one article from the raw JSON body text and its metadata; w and h
     * are the pixel size of the area a page must fill.
     */
    public void SetContent(int w, int h, String text, String title, String info1, String info2, String info3, String image,  Boolean mediaShareable,
                           String[] videoLinks, String[] webLinks, String[] otherLinks)
    {
        // Any exception, such as a null text or title or malformed JSON, is only logged and leaves
        // the pages unchanged.
        try
        {
            this.mediaShareable = mediaShareable;

            DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();

            // The usable width takes off both horizontal margins and 4 more pixels, e.g. w=1080
            // with a 32 px margin gives 1080-4-64=1012; the image height passed is 60% of the
            // screen width, the same ratio getView uses for the image and slider.
            PageSplitter pageSplitter = new PageSplitter(
                    w-4 - horizontalMargin*2,
                    h - newsPagePagerHeight,
                    lineSpacingMult,
                    0,
                    Math.round(displayMetrics.widthPixels*0.6f),
                    textMargin
            );


            TextPaint textPaint = new TextPaint();
            TextPaint titleTextPaint = new TextPaint();
            TextPaint infoTextPaint = new TextPaint();

            textPaint.setTextSize(textSize);
            titleTextPaint.setTextSize(titleTextSize);
            infoTextPaint.setTextSize(infoTextSize);

            // Body text is measured in SERIF while titles and info use the custom font, so
            // measuring with the same typeface that draws each part keeps line breaks in step.
            textPaint.setTypeface(Typeface.SERIF);
            titleTextPaint.setTypeface(customFontTypeface);
            infoTextPaint.setTypeface(customFontTypeface);

            // Fake bold widens glyphs, so it must be set before the title is measured.
            titleTextPaint.setFakeBoldText(true);

                // read json
                final ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes("UTF-8"));
                // The body is parsed from an in-memory UTF-8 copy of the string; the text is
                // encoded and decoded as UTF-8 on both sides so non-ASCII text is kept.
                final JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

                // The article image and then the title block are appended before any body block,
                // so they always land at the top of the first page.
                pageSplitter.appendImage(image, textPaint);
                pageSplitter.appendTitleAndInfo( title.toUpperCase(), info1, info2, info3, titleTextPaint, infoTextPaint);

                // The body is a JSON array of objects, each expected to hold a single key: "text"
                // with HTML or "image" with a URL.
                reader.beginArray();

                while (reader.hasNext())
                {

                    reader.beginObject();

                    String name = reader.nextName();


                    switch (name)
                    {
                        case "text":
                            String jsonString = reader.nextString();
                            // Windows line breaks become HTML breaks, since the text is later
                            // rendered as HTML where raw newlines are collapsed.
                            jsonString = jsonString.replace("\r\n", "<br />");

                            Log.d("fulltext", jsonString);

                            pageSplitter.append(jsonString, textPaint);
                            break;
                        case "image":
                            String imageUrl = reader.nextString();
                            pageSplitter.appendImage(imageUrl, textPaint);
                            break;
                        default:
                            // Unknown keys have their value skipped so the reader stays positioned
                            // for endObject.
                            reader.skipValue();
                            break;
                    }

                    reader.endObject();
                }

                reader.endArray();

            // Link group titles come from string resources so they follow the app language.
            String linksVideo = ctx.getResources().getString(R.string.news_video_links);
            String linksWeb = ctx.getResources().getString(R.string.news_web_links);
            String linksOther = ctx.getResources().getString(R.string.news_other_links);

            TextPaint titlePaint = new TextPaint();
            titlePaint.setTypeface(customFontTypeface);

            TextPaint webTextPaint = new TextPaint();
            webTextPaint.setTypeface(customFontTypeface);

            // Link titles use the large text size whatever the font setting, while link text
            // follows the chosen body size and is drawn underlined to match how it is shown.
            titlePaint.setTextSize(linksTitleTextSize);
            webTextPaint.setTextSize(textSize);
            webTextPaint.setUnderlineText(true);

            // Links go last, after all body blocks, so they fill the end of the final pages.
            pageSplitter.appendLinks(linksVideo, videoLinks, linksWeb, webLinks, linksOther, otherLinks, titlePaint, webTextPaint);

            pages = pageSplitter.getPages();
        }
        catch (Exception e)
        {
            // getMessage can be null, and Log.v does not accept a null message string, hence the
            // check.
            if (e.getMessage() != null)
                Log.v("json", e.getMessage());
        }
    }

    public void setCallback(Callback cb)
    {
        callback = cb;
    }

    /**
     * One row per page.
     */
    @Override public int getCount()
    {
        return pages.size();
    }

    @Override public boolean hasStableIds()
    {
        return false;
    }

    @Override public Object getItem(int i)
    {
        return pages.get(i);
    }

    /**
     * The position serves as the id; since hasStableIds is false the list does not rely on ids
     * across data changes.
     */
    @Override public long getItemId(int i)
    {
        return i;
    }

    /**
     * Binds a page into a row, reusing the ViewHolder stored in the view tag when the list
     * recycles a view.
     */
    @Override public View getView(int position, View view, ViewGroup parent)
    {
        // check if the view already exists
        // if so, no need to inflate and findViewById again!
            DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();

            // The holder caches every child lookup so a recycled view skips findViewById.
            ViewHolder holder;

        if (view == null)
        {
            // store the holder with the view.

            holder = new ViewHolder();
            
            view = inflater.inflate(R.layout.news_page_frame, parent, false);

            holder.text1 = (HtmlTextView) view.findViewById(R.id.text1);

            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.slider = (SliderLayout) view.findViewById(R.id.slider);

            holder.title = (TextView) view.findViewById(R.id.news_title);
            holder.news_info = (FlowLayout)view.findViewById(R.id.news_info);
            holder.news_info1 = (TextView)view.findViewById(R.id.news_info1);
            holder.news_info2 = (TextView)view.findViewById(R.id.news_info2);
            holder.news_info3 = (TextView)view.findViewById(R.id.news_info3);
            holder.news_info3div = (TextView)view.findViewById(R.id.news_info3div);


            holder.text2 = (HtmlTextView) view.findViewById(R.id.text2);

            holder.videoLinksTitle = (TextView)view.findViewById(R.id.VideoLinksTitle);
            holder.videoLinks = (TextView)view.findViewById(R.id.VideoLinks);

            holder.webLinksTitle = (TextView)view.findViewById(R.id.WebLinksTitle);
            holder.webLinks = (TextView)view.findViewById(R.id.WebLinks);

            holder.otherLinksTitle = (TextView)view.findViewById(R.id.OtherLinksTitle);
            holder.otherLinks = (TextView)view.findViewById(R.id.OtherLinks);

            holder.pager = (TextView) view.findViewById(R.id.pager);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Image and slider are sized to full screen width and 60% of it in height, e.g. 1080 px
        // wide gives 648 px high, matching the image height the splitter reserved.
        holder.slider.getLayoutParams().width = Math.round(displayMetrics.widthPixels);
        holder.slider.getLayoutParams().height = Math.round(displayMetrics.widthPixels*0.6f);

        holder.image.getLayoutParams().width = Math.round(displayMetrics.widthPixels);
        holder.image.getLayoutParams().height = Math.round(displayMetrics.widthPixels*0.6f);

        // Typefaces are set on each bind, covering both new and recycled views.
        holder.title.setTypeface(customFontTypeface);
        holder.news_info1.setTypeface(customFontTypeface);
        holder.news_info2.setTypeface(customFontTypeface);
        holder.news_info3.setTypeface(customFontTypeface);

        // Out-of-range positions leave the row as inflated or as last bound.
        if (position >= 0 && position < pages.size())
        {
            NewsPage newsPage = pages.get(position);

            // Every part below sets both visible and hidden states, because a recycled view may
            // still show the previous page's content.
            if(!Globals.IsNullOrEmpty(newsPage.text1))
            {
                holder.text1.setVisibility(View.VISIBLE);
                // page text split inside an anchor tag: restore the tag opening
                if (newsPage.text1.startsWith("href") ||
                        newsPage.text1.startsWith("style") ||
                        newsPage.text1.startsWith("#") ||
                        newsPage.text1.startsWith("color") ||
                        newsPage.text1.startsWith("target") ||
                        newsPage.text1.startsWith("id") ||
                        newsPage.text1.startsWith("/>"))
                {
                    // E.g. a page starting with `href="x">more</a>` becomes `<a href="x">more</a>`
                    // so the link parses.
                    newsPage.text1="<a "+newsPage.text1;
                }

                // The image getter lets inline images in the HTML load from app resources.
                holder.text1.setHtml(newsPage.text1, new HtmlResImageGetter(holder.text1));

                Log.d("aaaaaaaaaaaa", "text1"+newsPage.text1);
            }
            else
            {
                holder.text1.setVisibility(View.GONE);
                // Text is cleared as well as hidden so stale spans from a reused view do not
                // linger.
                holder.text1.setText("");
            }

            if (Globals.newsLargeFont)
            {
                holder.text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.news_page_text_size_large));
                holder.text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.news_page_text_size_large));
            }
            else
            {
                holder.text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.news_page_text_size_small));
                holder.text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.news_page_text_size_small));
            }

            // The title block shows only on the page that holds the title; the info row is tied to
            // the title, not to its own values.
            if(!Globals.IsNullOrEmpty(newsPage.title))
            {
                holder.title.setVisibility(View.VISIBLE);
                holder.news_info.setVisibility(View.VISIBLE);

                holder.title.setText(newsPage.title);
                holder.news_info1.setText(newsPage.info1);
                holder.news_info2.setText(newsPage.info2);

                // A null info3 hides both the third info line and its divider, so no dangling
                // separator shows.
                if (newsPage.info3 != null)
                {
                    holder.news_info3.setText(newsPage.info3);
                    holder.news_info3.setVisibility(View.VISIBLE);
                    holder.news_info3div.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.news_info3.setVisibility(View.GONE);
                    holder.news_info3div.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.title.setVisibility(View.GONE);
                holder.news_info.setVisibility(View.GONE);
            }

            if(!Globals.IsNullOrEmpty(newsPage.text2))
            {
                holder.text2.setVisibility(View.VISIBLE);
                Log.d("aaaaaaaaaaaa", "text2"+newsPage.text2);
                holder.text2.setHtml(newsPage.text2, new HtmlResImageGetter(holder.text2));
            }
            else
            {
                holder.text2.setVisibility(View.GONE);
                holder.text2.setText("");
            }

            // More than one image uses the slider; exactly one uses the plain image view; none
            // hides both.
            if (newsPage.imageUrls.size() > 1)
            {
                holder.image.setVisibility(View.GONE);
                holder.slider.setVisibility(View.VISIBLE);
                // The slider height is set again here with the same 60% value.
                holder.slider.getLayoutParams().height = Math.round(displayMetrics.widthPixels*0.6f);
                // Old slides are cleared first, since a recycled view may still hold the slides of
                // another page.
                holder.slider.removeAllSliders();

                for(int i=0; i<newsPage.imageUrls.size();i++)
                {
                    final String imageUrl = newsPage.imageUrls.get(i);

                    // Null or empty URLs are skipped, so the slider can end up with fewer slides
                    // than list entries.
                    if(imageUrl != null && imageUrl.length() > 0)
                    {
                        TextSliderView textSliderView = new TextSliderView(ctx);
                        textSliderView
                                .description("")
                                .image(imageUrl)
                                .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(BaseSliderView slider) {
                                        Intent intent = new Intent(ctx, ImageActivity.class);
                                        intent.putExtra("imageURL", imageUrl);
                                        intent.putExtra("imageShareable", mediaShareable);
                                        ctx.startActivity(intent);
                                    }
                                });

                        holder.slider.addSlider(textSliderView);
                    }
                }
            }
            else if (newsPage.imageUrls.size() == 1)
            {
                holder.image.setVisibility(View.VISIBLE);
                holder.slider.setVisibility(View.GONE);
                // Loading is handed to the shared ImageLoader instance, which must have been set
                // up elsewhere before this call.
                ImageLoader.getInstance().displayImage(newsPage.imageUrls.get(0), holder.image);

                // Captured in a final local so the click listener opens the URL of this bind, not
                // a later one.
                final String imageUrl = newsPage.imageUrls.get(0);

                holder.image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(ctx, ImageActivity.class);
                        intent.putExtra("imageURL", imageUrl);
                        intent.putExtra("imageShareable", mediaShareable);
                        ctx.startActivity(intent);
                    }
                });
            }
            else
            {
                holder.image.setVisibility(View.GONE);
                holder.slider.setVisibility(View.GONE);
            }

            // A page with only text1, e.g. a continuation page, gets no bottom margin; any other
            // mix adds textMargin below it.
            if (!Globals.IsNullOrEmpty(newsPage.text1) &&
                    Globals.IsNullOrEmpty(newsPage.title) &&
                    Globals.IsNullOrEmpty(newsPage.text2) &&
                    newsPage.imageUrls.size() == 0)
            {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // For an Arabic locale the side margin moves to the right so text keeps its gap on
                // the reading side.
                if (Globals.getLocale(ctx).equalsIgnoreCase("ar"))
                    params.setMargins(0, textMargin, horizontalMargin, 0);
                else
                    params.setMargins(horizontalMargin, textMargin, 0, 0);
                holder.text1.setLayoutParams(params);
            }
            else
            {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (Globals.getLocale(ctx).equalsIgnoreCase("ar"))
                    params.setMargins(0, textMargin, horizontalMargin, textMargin);
                else
                    params.setMargins(horizontalMargin, textMargin, 0, textMargin);
                holder.text1.setLayoutParams(params);
            }

            // text2 always gets top and bottom margins, mirrored the same way for Arabic.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (Globals.getLocale(ctx).equalsIgnoreCase("ar"))
                params.setMargins(0, textMargin, horizontalMargin, textMargin);
            else
                params.setMargins(horizontalMargin, textMargin, 0, textMargin);
            holder.text2.setLayoutParams(params);

            // The spacing multiplier is read again here; it is the same resource the constructor
            // stored in the field.
            TypedValue value = new TypedValue();
            ctx.getResources().getValue(R.dimen.news_page_line_spacing_mult, value, true);
            float lineSpacingMult = value.getFloat();


            // A title flag on the page decides each link header, apart from whether links of that
            // group landed on this page.
            if (newsPage.videoLinksTitle == true)
            {
                holder.videoLinksTitle.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams paramstv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // With no body text on the page the video header gets a top margin; after body
                // text the text's own bottom margin gives the gap, so its top is 0.
                if (Globals.IsNullOrEmpty(newsPage.text1) && Globals.IsNullOrEmpty(newsPage.text2))
                    paramstv.setMargins((int)ctx.getResources().getDimension(R.dimen.activity_horizontal_margin), (int)ctx.getResources().getDimension(R.dimen.news_page_text_margin), (int)ctx.getResources().getDimension(R.dimen.activity_horizontal_margin), (int)ctx.getResources().getDimension(R.dimen.news_page_text_margin));
                else
                    paramstv.setMargins((int)ctx.getResources().getDimension(R.dimen.activity_horizontal_margin), 0 , (int)ctx.getResources().getDimension(R.dimen.activity_horizontal_margin), (int)ctx.getResources().getDimension(R.dimen.news_page_text_margin));
                holder.videoLinksTitle.setLayoutParams(paramstv);

                holder.videoLinksTitle.setLineSpacing(0f, lineSpacingMult);
            }
            else
            {
                holder.videoLinksTitle.setVisibility(View.GONE);
            }

            // The link text gets a LinkMovementMethod, without which the ClickableSpans would not
            // get taps.
            if(!Globals.IsNullOrEmpty(newsPage.videoLinks))
            {
                // Type 1 marks video links for GetClickableLinks.
                holder.videoLinks.setText(GetClickableLinks(newsPage.videoLinks, 1));
                holder.videoLinks.setVisibility(View.VISIBLE);
                holder.videoLinks.setMovementMethod(LinkMovementMethod.getInstance());

                if (Globals.newsLargeFont)
                    holder.videoLinks.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.news_page_text_size_large));
                else
                    holder.videoLinks.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.news_page_text_size_small));

            }
            else
            {
                holder.videoLinks.setVisibility(View.GONE);
            }



            if (newsPage.webLinksTitle == true)
            {
                holder.webLinksTitle.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams paramstv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The web header drops its top margin only when it follows body text directly,
                // i.e. no video header sits above it on the page.
                if (newsPage.videoLinksTitle == false && (!Globals.IsNullOrEmpty(newsPage.text1) || !Globals.IsNullOrEmpty(newsPage.text2)))
                    paramstv.setMargins((int)ctx.getResources().getDimension(R.dimen.activity_horizontal_margin), 0 , (int)ctx.getResources().getDimension(R.dimen.activity_horizontal_margin), (int)ctx.getResources().getDimension(R.dimen.news_page_text_margin));
                else
                    paramstv.setMargins((int)ctx.getResources().getDimension(R.dimen.activity_horizontal_margin), (int)ctx.getResources().getDimension(R.dimen.news_page_text_margin), (int)ctx.getResources().getDimension(R.dimen.activity_horizontal_margin), (int)ctx.getResources().getDimension(R.dimen.news_page_text_margin));

                holder.webLinksTitle.setLayoutParams(paramstv);

                holder.webLinksTitle.setLineSpacing(0f, lineSpacingMult);
            }
            else
            {
                holder.webLinksTitle.setVisibility(View.GONE);
            }

            if(!Globals.IsNullOrEmpty(newsPage.webLinks))
            {
                // Type 2 marks web links, opened in the in-app web screen.
                holder.webLinks.setText(GetClickableLinks(newsPage.webLinks, 2));
                holder.webLinks.setVisibility(View.VISIBLE);
                holder.webLinks.setMovementMethod(LinkMovementMethod.getInstance());

                if (Globals.newsLargeFont)
                    holder.webLinks.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.news_page_text_size_large));
                else
                    holder.webLinks.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.news_page_text_size_small));

            }
            else
            {
                holder.webLinks.setVisibility(View.GONE);
            }




            if (newsPage.otherLinksTitle == true)
            {
                holder.otherLinksTitle.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams paramstv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // The other-links header loses its top margin only when neither the video nor the
                // web header is on the page and body text is.
                if (newsPage.videoLinksTitle == false &&  newsPage.webLinksTitle == false && (!Globals.IsNullOrEmpty(newsPage.text1) || !Globals.IsNullOrEmpty(newsPage.text2)))
                    paramstv.setMargins((int)ctx.getResources().getDimension(R.dimen.activity_horizontal_margin), 0 , (int)ctx.getResources().getDimension(R.dimen.activity_horizontal_margin), (int)ctx.getResources().getDimension(R.dimen.news_page_text_margin));
                else
                    paramstv.setMargins((int)ctx.getResources().getDimension(R.dimen.activity_horizontal_margin), (int)ctx.getResources().getDimension(R.dimen.news_page_text_margin), (int)ctx.getResources().getDimension(R.dimen.activity_horizontal_margin), (int)ctx.getResources().getDimension(R.dimen.news_page_text_margin));


                holder.otherLinksTitle.setLayoutParams(paramstv);


                holder.otherLinksTitle.setLineSpacing(0f, lineSpacingMult);
            }
            else
            {
                holder.otherLinksTitle.setVisibility(View.GONE);
            }

            if(!Globals.IsNullOrEmpty(newsPage.otherLinks))
            {
                // Type 3 marks other links, handed to the system to open.
                holder.otherLinks.setText(GetClickableLinks(newsPage.otherLinks, 3));
                holder.otherLinks.setVisibility(View.VISIBLE);
                holder.otherLinks.setMovementMethod(LinkMovementMethod.getInstance());

                if (Globals.newsLargeFont)
                    holder.otherLinks.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.news_page_text_size_large));
                else
                    holder.otherLinks.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.news_page_text_size_small));

            }
            else
            {
                holder.otherLinks.setVisibility(View.GONE);
            }

            // The label is 1-based, e.g. position 0 of 5 pages passes 1 and 5 to the format, using
            // the app locale for digits.
            holder.pager.setText(String.format(Globals.getLocaleObj(ctx), ctx.getString(R.string.news_pager_format), (position+1), pages.size()));

        }

        return view;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds the child views of one inflated row; stored as the view tag and reused whenever the
     * list recycles that row.
     */
    static class ViewHolder
    {
        HtmlTextView text1;
        ImageView image;
        TextView title;
        FlowLayout news_info;
        TextView news_info1;
        TextView news_info2;
        TextView news_info3;
        TextView news_info3div;
        HtmlTextView text2;

        TextView videoLinksTitle;
        TextView videoLinks;

        TextView webLinksTitle;
        TextView webLinks;

        TextView otherLinksTitle;
        TextView otherLinks;

        TextView pager;

        SliderLayout slider;

    }

    /**
     * Parses the HTML, then puts a ClickableSpan over each underlined run, so underlined text is
     * the URL itself; runs without underline stay plain, and a type other than 1, 2 or 3 gives
     * spans that do nothing on tap.
     */
    SpannableStringBuilder GetClickableLinks(String linkString, final int type)
    {
        Spanned spanned = Html.fromHtml(linkString);

        SpannableStringBuilder editable = new SpannableStringBuilder(spanned);
        UnderlineSpan[] urlsUl = editable.getSpans(0, editable.length(), UnderlineSpan.class);

        // Loop thru and set custom spans
        for(UnderlineSpan span: urlsUl)
        {
            // The new span reuses the old span's start, end and flags so it covers exactly the
            // same text.
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            int flags = editable.getSpanFlags(span);

            // Create custom span to use onClick()
            char[] link = new char[end - start];
            editable.getChars(start, end, link, 0);
            // The visible characters of the run become the URL the click acts on.
            final String urlSpan = String.valueOf(link);

            ClickableSpan clickable = new ClickableSpan()
            {
                @Override
                public void onClick(View view)
                {

                    if (type == 1)
                    {
                        String url = urlSpan;

                        int indexOfParamsStart = url.indexOf('=');

                        if (indexOfParamsStart > -1)
                            url = url.substring(indexOfParamsStart + 1);


                        Intent intent = new Intent(ctx, YoutubeVideoActivity.class);
                        intent.putExtra("videoURL", url);
                        ctx.startActivity(intent);
                    }
                    else if(type == 2)
                    {
                        Intent intent = new Intent(ctx, WebActivity.class);
                        intent.putExtra("url", urlSpan);
                        ctx.startActivity(intent);
                    }
                    else if(type == 3)
                    {
                        // Other links go to ACTION_VIEW, so the system picks the app that opens
                        // the URI.
                        Uri webpage = Uri.parse(urlSpan);
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        ctx.startActivity(intent);
                    }
                }
            };

            // The UnderlineSpan is kept, so the link still shows underlined under the clickable
            // span.
            editable.setSpan(clickable, start, end, flags);
        }

        return editable;
    }
}
