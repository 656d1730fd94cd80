// Stand-in for the HtmlTextView library (org.sufficientlysecure.htmltextview), because no registry serves it.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/**
 * Resolves &lt;img src="name"&gt; to the app drawable of that name ("name", "name.png" and
 * "path/name.png" all look up "name"). Unknown names give an empty 0x0 transparent drawable.
 */
public class HtmlResImageGetter implements Html.ImageGetter {

    private final TextView textView;

    public HtmlResImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        Context context = textView.getContext();
        String name = source == null ? "" : source.trim();
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        Drawable drawable = null;
        if (!name.isEmpty()) {
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id != 0) {
                try {
                    drawable = context.getDrawable(id);
                } catch (RuntimeException notFound) {
                    drawable = null;
                }
            }
        }
        if (drawable == null) {
            drawable = new ColorDrawable(Color.TRANSPARENT);
            drawable.setBounds(0, 0, 0, 0);
            return drawable;
        }
        drawable.setBounds(0, 0, Math.max(0, drawable.getIntrinsicWidth()),
                Math.max(0, drawable.getIntrinsicHeight()));
        return drawable;
    }
}
