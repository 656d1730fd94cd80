/*
 * Checks the paged news list for the Medical News category against seeded rows named by
 * sub-category and number. The list opens on Cardiology with its newest twenty articles, and
 * tapping a row starts an article screen. Bringing the trailing slot into view loads the next
 * page, another sub-category button reloads the list, and the filter dialog narrows it by
 * sub-sub-category. openMedicalNews must run first, since title and filterDialog use the list,
 * adapter and activity it sets.
 */
package com.welverex.imcn.News;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseObject;
import com.welverex.imcn.AppTestBase;
import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NewsListActivityTest extends AppTestBase {

    NewsListActivity activity;
    ListView list;
    NewsListAdapter adapter;

    void openMedicalNews() throws Exception {
        signIn("student1");
        activity = open(NewsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class)
                .putExtra("title", "Medical").putExtra("category", "Medical News").putExtra("title1", "Medical News"));
        list = activity.findViewById(R.id.news_listview);
        adapter = (NewsListAdapter) list.getAdapter();
        // Items load asynchronously, so the test waits for the first page before reading the
        // adapter.
        waitFor("first page", () -> adapter.getCount() > 0);
    }

    String title(int i) {
        return adapter.getItem(i).getString("newsTitle");
    }

    @Test
    public void medicalNews_newestFirst_tapOpensArticle_nextPageAtEnd_otherSubCategory() throws Exception {
        openMedicalNews();
        assertEquals("Medical", activity.getTitle().toString());
        GridView buttons = activity.findViewById(R.id.news_subcategory_grid);
        assertEquals(2, buttons.getCount());
        assertEquals("Cardiology", ((ParseObject) buttons.getItemAtPosition(buttons.getCheckedItemPosition())).getString("SubCatName"));
        // Twenty articles, news 25 down to news 6, are followed by one slot at the end that asks
        // for more.
        assertEquals(21, adapter.getCount());   // a page and the trailing slot
        assertEquals("Cardiology news 25", title(0));
        assertEquals("Cardiology news 6", title(19));

        shadowOf(list).performItemClick(0);
        Intent page = nextStarted("article");
        assertEquals(NewsPageActivity.class.getName(), page.getComponent().getClassName());
        // Source 0 marks an article passed entirely in extras, and the author and sub-category go
        // in info1 and info2.
        assertEquals(0, page.getIntExtra("source", -1));
        assertEquals("Cardiology news 25|Lina Farah|Cardiology|" + adapter.getItem(0).getString("longContent"),
                page.getStringExtra("title") + "|" + page.getStringExtra("info1") + "|" + page.getStringExtra("info2") + "|"
                        + page.getStringExtra("longContent"));
        // With scrollingText set, the same kind of tap starts the scrolling article screen instead
        // of the flip one.
        Globals.scrollingText = true;
        shadowOf(list).performItemClick(1);
        assertEquals(NewsPageScrollActivity.class.getName(), nextStarted("scroll article").getComponent().getClassName());

        list.setSelection(20);   // the trailing slot comes into view
        // The second page adds the remaining articles, and index 24, the last of 25 rows, holds
        // news 1.
        waitFor("second page", () -> adapter.getCount() == 25);
        assertEquals("Cardiology news 1", title(24));

        shadowOf(buttons).performItemClick(1);
        // The second button is Neurology, whose three articles replace the list, newest first.
        waitFor("another sub-category", () -> title(0).equals("Neurology news 3"));
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void subSubCategoryFilter_narrowsAppliesToTheNextPageAndNoneShowsAll() throws Exception {
        openMedicalNews();
        AlertDialog dialog = filterDialog();
        // The order of the two choices is not assumed, so the test looks up the row holding
        // Research.
        int research = dialog.getListView().getAdapter().getItem(0).equals("Research") ? 0 : 1;
        shadowOf(dialog.getListView()).performItemClick(research);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("filtered", () -> adapter.getCount() == 5);   // 21, 16, 11, 6 and the slot
        assertEquals("Cardiology news 6", title(3));
        list.setSelection(4);   // the trailing slot: the next page's match shows too
        waitFor("next page filtered", () -> adapter.getItem(4) != null);
        assertEquals("Cardiology news 1", title(4));

        // Reopening the dialog and tapping the same choice again is expected to leave none chosen,
        // so the unfiltered list returns with 26 rows.
        dialog = filterDialog();
        shadowOf(dialog.getListView()).performItemClick(research);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("all again", () -> adapter.getCount() == 26);
    }

    /** Opens the filter dialog once the sub-sub-categories are there. */
    AlertDialog filterDialog() {
        // A one-element array lets the polling lambda replace the dialog, since captured locals
        // must be effectively final.
        AlertDialog[] dialog = new AlertDialog[1];
        waitFor("choices", () -> {
            // Each poll closes the dialog from the previous try and reopens the menu entry, so a
            // dialog built before the choices arrived is replaced by a newer one.
            if (dialog[0] != null)
                dialog[0].dismiss();
            shadowOf(activity).clickMenuItem(NewsListActivity.FILTER_MENU_ID);
            dialog[0] = (AlertDialog) ShadowDialog.getLatestDialog();
            return dialog[0].getListView().getAdapter().getCount() == 2;
        });
        // Clicking a list row needs its child views laid out, so the test also waits until both
        // rows are there.
        waitFor("choices shown", () -> dialog[0].getListView().getChildCount() == 2);
        return dialog[0];
    }
}
