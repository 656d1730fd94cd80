/*
 * Tests of the documents screen against the local server. Each file row gets an icon for its type,
 * a search narrows the list, and tapping a row downloads the file into a folder on external
 * storage and offers it to other apps through a chooser. Further tests cover the search item's
 * visibility whichever of menu or list comes first, a list query refused after the session is
 * revoked, and a download whose name would step out of the folder. openFiles sets the activity and
 * list fields that those tests read.
 */
package com.welverex.imcn.DocsAndFiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.welverex.imcn.AppTestBase;
import com.welverex.imcn.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DocsAndFilesTest extends AppTestBase {

    DocsAndFilesActivity activity;
    ListView list;

    /**
     * Signs in, opens the screen and waits until the asynchronous query has put rows in the list.
     */
    void openFiles() throws Exception {
        signIn("student1");
        activity = open(DocsAndFilesActivity.class, new Intent(RuntimeEnvironment.getApplication(), DocsAndFilesActivity.class));
        list = activity.findViewById(R.id.listview);
        waitFor("files", () -> list.getCount() > 0);
    }

    @Test
    public void listsWithIcons_searchNarrows_tapDownloadsAndOffersFile() throws Exception {
        openFiles();
        Map<String, Integer> icons = new HashMap<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built with no recycled view, so every row is inflated fresh and read on
            // its own.
            View row = list.getAdapter().getView(i, null, list);
            icons.put(((TextView) row.findViewById(R.id.file_name)).getText().toString(),
                    shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(Map.of("Annual report", R.drawable.ic_picture_as_pdf_black_24dp, "Staff handbook", R.drawable.ic_description_black_24dp,
                "Budget sheet", R.drawable.ic_grid_on_black_24dp, "Campus photo", R.drawable.ic_photo_black_24dp), icons);

        // The upper-case query still finds the handbook, so the search ignores case.
        activity.onQueryTextChange("HAND");
        waitFor("search", () -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        File saved = new File(Environment.getExternalStorageDirectory(), "IMCN/Staff handbook.docx");
        // The saved file is compared byte for byte with what the server serves; the length wait
        // covers a download still being written.
        byte[] served = Files.readAllBytes(Paths.get("server/public/handbook.docx"));
        waitFor("download", () -> saved.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        Intent chooser = nextStarted("chooser");
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared as a content URI from the app's FileProvider, with the space
        // percent-encoded, and with the Word document MIME type taken from its extension.
        assertEquals("content://com.welverex.imcn.fileprovider/imcn/Staff%20handbook.docx", view.getDataString());
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", view.getType());
    }

    @Test
    public void searchShowsOnceLoaded_menuBuiltWhileLoadingOrAfter() throws Exception {
        signIn("student1");
        activity = open(DocsAndFilesActivity.class, new Intent(RuntimeEnvironment.getApplication(), DocsAndFilesActivity.class));
        // The menu is built right after opening, so timing decides whether the rows are already
        // there; the search item must end visible either way.
        Menu first = new MenuBuilder(activity);   // built while the list loads, or once it is there
        activity.onCreateOptionsMenu(first);
        list = activity.findViewById(R.id.listview);
        waitFor("files", () -> list.getCount() > 0);
        assertTrue(first.findItem(R.id.search).isVisible());
        Menu after = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(after);
        assertTrue(after.findItem(R.id.search).isVisible());
    }

    @Test
    public void refusedList_endsTheWaitAndSaysWhy() throws Exception {
        // The revoked session makes the list query fail, after which the screen must show a toast,
        // hide the spinner and show the list.
        revokeSession(signIn("student1"));
        activity = open(DocsAndFilesActivity.class, new Intent(RuntimeEnvironment.getApplication(), DocsAndFilesActivity.class));
        waitFor("reason", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.list_progress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void nameLeavingTheFolder_isNotDownloaded() throws Exception {
        openFiles();
        // Runs the download task directly with the name ../x and waits up to 15 s; joined to the
        // folder, that name would land one level up as x.pdf, so no such file and no chooser may
        // appear.
        activity.new DownloadFileFromURL().execute("http://127.0.0.1:1337/public/report.pdf", "../x", "pdf").get(15, TimeUnit.SECONDS);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "x.pdf").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
