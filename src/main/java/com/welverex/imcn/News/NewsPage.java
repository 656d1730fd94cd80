/*
 * Holds one page of an article: title, two text blocks, three info lines, image URLs, and three
 * link groups, each with a Boolean flag. The constructor starts the links as empty strings, the
 * flags as false and the image list as empty, so isPageEmpty can call size() on imageUrls without
 * a null check.
 */
package com.welverex.imcn.News;

import com.welverex.imcn.Utils.Globals;

import java.util.ArrayList;
import java.util.List;

public class NewsPage {

    String title;
    String text1;
    String text2;
    String info1;
    String info2;
    String info3;
    List<String> imageUrls;

    Boolean videoLinksTitle;
    Boolean webLinksTitle;
    Boolean otherLinksTitle;

    String videoLinks;
    String webLinks;
    String otherLinks;


    public NewsPage() {

        imageUrls = new ArrayList<String>();
        videoLinks = "";
        webLinks = "";
        otherLinks = "";
        videoLinksTitle = false;
        webLinksTitle = false;
        otherLinksTitle = false;
    }


    //is page empty?
    public boolean isPageEmpty() {
        // Empty only when every text and link field is null or empty and there are no image URLs;
        // the three Boolean flags aren't checked.
        if (Globals.IsNullOrEmpty(text1) && Globals.IsNullOrEmpty(title) &&
                Globals.IsNullOrEmpty(info1) && Globals.IsNullOrEmpty(info2) &&
                Globals.IsNullOrEmpty(info3) && Globals.IsNullOrEmpty(text2) &&
                Globals.IsNullOrEmpty(videoLinks) && Globals.IsNullOrEmpty(webLinks) && Globals.IsNullOrEmpty(otherLinks) && imageUrls.size() == 0)

            return true;
        else
            return false;
    }
}
