package com.welverex.imcn.News;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts text into pages of as many lines as fit the height, measured with the news text size chosen
 * in Globals.
 */
public class PageSplitter2 {

    static public List<CharSequence> SplitText(String text, Context context, int width, int height) {
        List<CharSequence> pagesLists = new ArrayList<CharSequence>();
        // Each pass removes one page from the front; null or empty text gives an empty list.
        while(text != null && text.length() != 0) {
            TextView currentText = new TextView(context);
            currentText.setWidth(-1);
            currentText.setHeight(-1);
            currentText.setMaxHeight(height);
            currentText.setMaxWidth(width);
            if(Globals.newsLargeFont)
                currentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.news_page_text_size_large));
            else
                currentText.setTextSize(TypedValue.COMPLEX_UNIT_PX ,context.getResources().getDimension(R.dimen.news_page_text_size_small));
            float textSize = currentText.getTextSize();
            Paint text_paint = new Paint();
            text_paint.setTextSize(textSize);
            int lineHeight = currentText.getLineHeight();
            // Whole lines only, e.g. 800 px / 38 px = 21 lines, and at least one, so that each page
            // takes some text.
            int maxNumberOfLines = Math.max(1, height / lineHeight);
            currentText.setLines(maxNumberOfLines);
            int startIndex = 0;
            int numberOfLines = 0;
            while(numberOfLines < maxNumberOfLines && startIndex< text.length()){
                // breakText counts the characters that fit in the width, so lines end where the
                // width runs out, not at spaces, or at a line break, which the line takes with it.
                // A character wider than the page still takes a line.
                int lineEnd = text.indexOf('\n', startIndex);
                if (lineEnd < 0)
                    lineEnd = text.length();
                startIndex += Math.max(1, text_paint.breakText(text.substring(startIndex, lineEnd), true, width, null));
                if (startIndex == lineEnd && lineEnd < text.length())
                    startIndex++;
                numberOfLines++;
            }

            String thisText = text.substring(0, startIndex);
            text = text.substring(startIndex);
            currentText.setText(thisText);
            pagesLists.add(thisText);
        }
        return pagesLists;
    }
}
