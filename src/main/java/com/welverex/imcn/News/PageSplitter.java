/*
 * Splits an article into NewsPage objects by estimating pixel heights. Words are measured and
 * gathered into a line, finished lines go into a text block, and pageContentHeight tracks how much
 * of pageHeight is used. When the next line would run past the bottom margin, checkForPageEnd
 * stores the block on the current page and starts a new one. Images, the title and info rows, and
 * link lists add their own estimated heights to the same counter, so the order of calls is the
 * order of content. getPages returns the finished pages plus the page still being filled, if it
 * holds anything.
 */
package com.welverex.imcn.News;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.util.Log;

import com.welverex.imcn.Utils.Globals;

import java.util.ArrayList;
import java.util.List;

public class PageSplitter {
    private final List<NewsPage> pages = new ArrayList<NewsPage>();
    private NewsPage currentPage = new NewsPage();
    /**
     * Words of the line being built; appendLineToPage moves them into currentTextBlock with a
     * trailing newline.
     */
    private SpannableStringBuilder currentLine = new SpannableStringBuilder();
    /**
     * Finished lines not yet stored on the page; every line ends with a newline, which is why one
     * character is cut off when the block is saved.
     */
    private SpannableStringBuilder currentTextBlock = new SpannableStringBuilder();
    private final int pageWidth;
    private final int pageHeight;

    /**
     * Height of the line being built; it is only added to pageContentHeight when the line is
     * closed, and checkForPageEnd adds it ahead of time to test whether the line still fits.
     */
    private int currentLineHeight;
    private int currentLineWidth;
    /**
     * Pixels used on the current page so far; checkForPageEnd sets it to 0 when a page starts, and
     * appendImage sets it to the image height when a page opens with an image.
     */
    private int pageContentHeight;
    private int textLineHeight;
    private final float lineSpacingMultiplier;
    private final int lineSpacingExtra;
    private int imageHeight;
    private int textMargin;

    public PageSplitter(int width, int height, float lineSpacingMultiplier, int lineSpacingExtra,
                        int imageHeight, int textMargin) {
        this.pageWidth = width;
        this.pageHeight = height;
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        this.lineSpacingExtra = lineSpacingExtra;
        this.imageHeight = imageHeight;
        this.textMargin = textMargin;
        Log.v("splitter", "width: " + width + " height: " + height);
    }

    /**
     * Extends the text on the pages
     */
    public void append(String text, TextPaint textPaint) {
        // getFontMetrics(null) returns the font's recommended line spacing, e.g. 20.5 * 1.2 + 4 =
        // 28.6, rounded up to 29 px.
        textLineHeight = (int) Math.ceil(textPaint.getFontMetrics(null) * lineSpacingMultiplier + lineSpacingExtra);
        // The -1 limit keeps trailing empty pieces, so "a\nb\n" gives "a", "b" and "", and each
        // newline in the input closes exactly one line.
        String[] textByLines = text.split("\n", -1);
        int trailingNewlineCount = textByLines.length - 1;

        int i = 0;
        for (i = 0; i < trailingNewlineCount; i++) {
            String textLine = textByLines[i];
            appendText(textLine, textPaint);

            appendNewLine();

        }

        // The last piece has no newline after it, but its line is still closed, so each append
        // call ends on a fresh line.
        String lastLine = textByLines[i];
        appendText(lastLine, textPaint);
        checkForPageEnd();
        appendLineToPage(textLineHeight);

    }

    public void appendImage(String imageUrl, TextPaint textPaint) {
        // Only the first image of a page reserves height; later images on the same page are just
        // added to the list.
        if(currentPage.imageUrls.size() > 0) {
            currentPage.imageUrls.add(imageUrl);
            return;
        }
        // With imageHeight 300 and textMargin 16, h1 = 316 and h2 = 332; h2 adds a second margin
        // to separate the image from text above it.
        int h1 = imageHeight + textMargin;
        int h2 = h1 + textMargin;
        // With pageHeight 800 the limit is 784, so an image needing 316 px on a page already
        // holding 500 px fails this test.
        if(pageContentHeight + h1 > pageHeight - textMargin) {
            // the image is the first thing in the page
            currentPage.imageUrls.add(imageUrl);
            pageContentHeight = h1;
            Log.v("margin", "h1: " + h1);
            // The pending text is laid out again after the image height, because pageContentHeight
            // was just replaced by h1.
            String thisPartOfText = currentTextBlock.toString();
            currentTextBlock = new SpannableStringBuilder();
            append(thisPartOfText, textPaint);
            // If laying out that text filled and pushed the page holding this image, its text was
            // saved as text2, because the page has an image, and is moved to text1.
            if(pages.size() > 0 && pages.get(pages.size()-1).imageUrls.contains(imageUrl)) {
                NewsPage page = pages.get(pages.size()-1);
                page.text1 = page.text2;
                page.text2 = null;
            }
        }
        else {
            // Text gathered before the image becomes text1, with its trailing newline cut, and
            // later text goes to text2.
            String thisPartOfText = currentTextBlock.toString();
            if(thisPartOfText.length() > 0) {
                // remove the last new line character
                currentPage.text1 = thisPartOfText.substring(0, thisPartOfText.length() - 1);
            }
            currentTextBlock = new SpannableStringBuilder();

            currentPage.imageUrls.add(imageUrl);
            if(currentPage.text1 != null && !currentPage.text1.trim().isEmpty()) {
                pageContentHeight += h2;
                Log.v("margin", "h2: " + h2);
            }
            else {
                pageContentHeight += h1;
                Log.v("margin", "h3: " + h1);
            }
        }
    }

    public void appendTitleAndInfo(String title, String info1, String info2, String info3,
        TextPaint titleTextPaint, TextPaint infoTextPaint) {
        this.currentPage.title = title;
        this.currentPage.info1 = info1;
        this.currentPage.info2 = info2;
        this.currentPage.info3 = info3;

        // textLineHeight is set to the title's spacing so the title's words and line use it; the
        // next append call recomputes it.
        int titleHeight = (int) Math.ceil(titleTextPaint.getFontMetrics(null));
        int infoHeight = (int) Math.ceil(infoTextPaint.getFontMetrics(null));

        // this will be the line height for the title
        textLineHeight = titleHeight;
        appendText(title, titleTextPaint);
        appendNewLine();

        // The title line's height stays counted, but its text is dropped from the block because
        // the page keeps it in the title field.
        currentTextBlock.clear();
        // Only one info line height is reserved for info1 to info3.
        pageContentHeight += infoHeight;
        Log.v("margin", "h4: " + textMargin);
    }

    public void appendLinks(String title1, String[] links1, String title2, String[] links2,
                            String title3, String[] links3, TextPaint titleTextPaint, TextPaint linkTextPaint) {
        int titleHeight = (int) Math.ceil(titleTextPaint.getFontMetrics(null) * lineSpacingMultiplier);
        int linkHeight = (int) Math.ceil(linkTextPaint.getFontMetrics(null) * lineSpacingMultiplier);
        Boolean doHaveTitle = true;
        if(links1 !=null ) {
            // The heading, the first link and both margins are tested together so a heading is
            // never left at a page bottom without its first link; a non-null array must therefore
            // have at least one element.
            currentLineHeight = titleHeight +
                    GetNumberOfLines(links1[0], linkTextPaint, pageWidth) * linkHeight + 2 * textMargin;
            checkForPageEnd();
            // leave the title height and its margins
            pageContentHeight += titleHeight + 2 * textMargin;
            currentPage.videoLinksTitle = doHaveTitle;
            for (int i = 0; i < links1.length; i++) {
                // Each link's height is its estimated line count times linkHeight, tested on its
                // own so a long list can spill onto following pages.
                currentLineHeight = GetNumberOfLines(links1[i], linkTextPaint, pageWidth) * linkHeight;
                checkForPageEnd();
                pageContentHeight += currentLineHeight;
                // Links are stored as HTML, each underlined and followed by a line break.
                currentPage.videoLinks += "<u>" + links1[i] + "</u><br />";
            }
        }
        if(links2 != null) {
            currentLineHeight = titleHeight +
                    GetNumberOfLines(links2[0], linkTextPaint, pageWidth) * linkHeight + 2 * textMargin;
            checkForPageEnd();
            // leave the title height and its margins
            pageContentHeight += titleHeight + 2 * textMargin;
            currentPage.webLinksTitle = doHaveTitle;
            for (int i = 0; i < links2.length; i++) {
                currentLineHeight = GetNumberOfLines(links2[i], linkTextPaint, pageWidth) * linkHeight;
                checkForPageEnd();
                pageContentHeight += currentLineHeight;
                currentPage.webLinks += "<u>" + links2[i] + "</u><br />";
            }
        }
        if(links3 != null) {
            currentLineHeight = titleHeight +
                    GetNumberOfLines(links3[0], linkTextPaint, pageWidth) * linkHeight + 2 * textMargin;
            checkForPageEnd();
            // leave the title height and its margins
            pageContentHeight += titleHeight + 2 * textMargin;
            currentPage.otherLinksTitle = doHaveTitle;
            for (int i = 0; i < links3.length; i++) {
                currentLineHeight = GetNumberOfLines(links3[i], linkTextPaint, pageWidth) * linkHeight;
                checkForPageEnd();
                pageContentHeight += currentLineHeight;
                currentPage.otherLinks += "<u>" + links3[i] + "</u><br />";
            }
        }
    }
    /**
     * Extends the text to the line in the current page
     */
    private void appendText(String text, TextPaint textPaint) {
        String wordSeparator = " ";
        // The -1 limit keeps empty words, so two spaces in a row each add a lone " " to the line.
        String[] words = text.split(wordSeparator, -1);

        int trimmedWordCount = words.length - 1;

        int i = 0;
        for (i = 0; i < trimmedWordCount; i++) {
            String word = words[i];

            // Every word but the last gets its separator back, so widths are measured with the
            // space included.
            appendWord(word + wordSeparator, textPaint);
        }

        String lastWord = words[i];
        appendWord(lastWord, textPaint);
    }

    private void appendNewLine() {
        checkForPageEnd();
        appendLineToPage(textLineHeight);
    }

    private void checkForPageEnd() {
        // With pageHeight 800 and textMargin 16 a page holds up to 768 px; a 29 px line at 750 px
        // opens a new page.
        if (pageContentHeight + currentLineHeight > pageHeight - 2 * textMargin) {
            String thisPartOfText = currentTextBlock.toString();
            // Text goes to text1 on pages without an image and to text2, the part after the image,
            // on pages with one.
            if(currentPage.imageUrls.size() == 0) {
                if(thisPartOfText.length() > 0) {
                    // remove the last new line character
                    currentPage.text1 = thisPartOfText.substring(0, thisPartOfText.length() - 1);
                }
            }
            else {
                if (thisPartOfText.length() > 0) {
                    // remove the last new line character
                    currentPage.text2 = thisPartOfText.substring(0, thisPartOfText.length() - 1);
                }
            }
            pages.add(currentPage);
            currentPage = new NewsPage();
            currentTextBlock = new SpannableStringBuilder();
            // currentLineHeight is not reset, so the pending line is counted on the new page when
            // it is closed.
            pageContentHeight = 0;
        }
    }

    private void appendWord(String word, TextPaint textPaint) {
        int wordWidth = (int) Math.ceil(textPaint.measureText(word));
        // The test uses >=, so a word that exactly reaches the width also wraps; a word wider than
        // the page still gets a line to itself.
        if (currentLineWidth + wordWidth >= pageWidth) {
            checkForPageEnd();
            appendLineToPage(textLineHeight);
        }

        appendTextToLine(word, textPaint, wordWidth);
    }

    private void appendLineToPage(int lineHeight) {
        // A blank line (as judged by Globals.IsNullOrEmpty) is not added at the top of an empty
        // page, so pages never start with an empty line.
        if (pageContentHeight > 0 || !Globals.IsNullOrEmpty(currentLine.toString())) {
            currentLine.append("\n");

            currentTextBlock.append(currentLine);
            // The closed line adds its own height, and lineHeight becomes the starting height of
            // the next line.
            pageContentHeight += currentLineHeight;

            currentLine = new SpannableStringBuilder();
            currentLineHeight = lineHeight;
            currentLineWidth = 0;
        }
    }

    private void appendTextToLine(String text, TextPaint textPaint, int textWidth) {
        // A line is as tall as the tallest text placed on it, so title text keeps the line at the
        // title's height.
        currentLineHeight = Math.max(currentLineHeight, textLineHeight);
        currentLine.append(renderToSpannable(text, textPaint));
        currentLineWidth += textWidth;
    }

    /**
     * Gets the splitted pages
     */
    public List<NewsPage> getPages() {
        // Returns a copy, so the caller's list does not change when more content is appended
        // later.
        List<NewsPage> totalPages = new ArrayList<NewsPage>(this.pages);
        // Same text1 or text2 rule as checkForPageEnd, but the whole block is kept, including its
        // trailing newline.
        if(currentPage.imageUrls.size() == 0) {
            currentPage.text1 = currentTextBlock.toString();
        }
        else {
            currentPage.text2 = currentTextBlock.toString();
        }
        // skip the current page if it is empty
        if(!currentPage.isPageEmpty()) {
            totalPages.add(currentPage);
        }

        return totalPages;
    }

    private SpannableString renderToSpannable(String text, TextPaint textPaint) {
        SpannableString spannableString = new SpannableString(text);
        // Bold paints are kept as a StyleSpan so the text shows bold without the paint.
        if (textPaint.isFakeBoldText()) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
        }
        return spannableString;
    }

    private int GetNumberOfLines(String originalString, TextPaint textPaint, int screenWidth) {
        // Estimates, not measures: a "w" 20 px wide on a 720 px screen gives floor(32.4) = 32
        // characters per line, so a 70-character link takes ceil(70 / 32) = 3 lines and an empty
        // string takes 0.
        int textSize = (int) Math.ceil(textPaint.measureText("w"));
        double numChars  = Math.floor(0.9 * screenWidth/ textSize);
        return  (int) Math.ceil(originalString.length()/ numChars);
    }
}
