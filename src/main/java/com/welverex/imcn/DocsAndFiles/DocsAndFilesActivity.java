/*
 * Lists the files published for the device's language, lets the user filter them by name, and
 * downloads and opens the chosen one. onCreate starts a background query whose callback fills
 * DocsAndFilesAdapter, ends the loading state and, when the launching intent carries FILE_ID,
 * opens that file straight away. A row tap or that match goes through selectFile, which starts a
 * DownloadFileFromURL task. That task shows the managed progress dialog, copies the file into an
 * IMCN folder on external storage, hands it to a viewer chooser and reports failure by toast.
 * mMenu and mProgressView are shared so the search item appears only once loading ends, whichever
 * of the menu and the data arrives first.
 */
package com.welverex.imcn.DocsAndFiles;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;

import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DocsAndFilesActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Progress Dialog type constant
     */
    public static final int progress_bar_type = 0;
    /**
     * Created by onCreateDialog and then updated and dismissed by DownloadFileFromURL, so it stays
     * null until the first download asks for its dialog.
     */
    private ProgressDialog pDialog;

    /**
     * Intent extra holding the objectId of a file to open as soon as the list has loaded.
     */
    public static final String FILE_ID = "fileid";

    private Context mContext = this;

    private View mProgressView;
    private ListView mListView;

    private SearchView mSearchView;
    private Menu mMenu;
    private DocsAndFilesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docs_and_files);

        Globals.fixActivityTitle(this);
        try {
            // A missing title extra or a failing call is ignored, leaving whatever title
            // Globals.fixActivityTitle set.
            this.setTitle(getIntent().getStringExtra("title"));
        }catch (Exception ex){}

        getSupportActionBar().setHomeButtonEnabled(true);
        // Shows the Up arrow, which onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressView = findViewById(R.id.list_progress);
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new DocsAndFilesAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectFile(i);
            }
        });

        // The list stays hidden behind the progress view until the callback in LoadFiles ends the
        // loading state.
        showProgress(true);

        LoadFiles();
    }

    private void selectFile(int i){
        // i is a position in the adapter's current filtered list, so the same row index picks a
        // different file while a search is active.
        ParseObject pObj = mAdapter.getItem(i);
        String fileUrl = pObj.getString("fileUrl");
        String fileName = pObj.getString("fileName");
        String fileExt = pObj.getString("fileExt");
        // The argument order url, name, extension is what doInBackground reads from indices 0, 1
        // and 2.
        new DownloadFileFromURL().execute(fileUrl, fileName, fileExt);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_docs_and_files, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setIconifiedByDefault(false);
        // Search stays hidden while the file list loads (the progress view shows); when the menu
        // is built before the list arrives, showProgress(false) reveals it.
        searchItem.setVisible(mProgressView.getVisibility() != View.VISIBLE);
        // Kept so onQueryTextSubmit and showProgress can reach the search item later.
        mMenu = menu;
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }else if (id == android.R.id.home){
            // Up behaves exactly like Back here.
            this.onBackPressed();
            return true;
        }else if (id == R.id.search){
            // An empty constraint is contained in every name, so this restores the full list.
            mAdapter.getFilter().filter("");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String text) {
        Log.v("search", text);
        // Runs on each keystroke; the adapter filters off the main thread and swaps its list when
        // done.
        mAdapter.getFilter().filter(text);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.v("search", query);
        // Collapses and unfocuses the search view before the final filter is applied, so the query
        // is submitted and the search closes.
        mSearchView.setIconified(true);
        mSearchView.clearFocus();
        if(mMenu != null){
            MenuItem item = mMenu.findItem(R.id.search);
            item.collapseActionView();
        }
        mAdapter.getFilter().filter(query);
        return true;
    }

    private void LoadFiles() {
        // Only rows of class File whose langId matches the device locale and whose status is 1 are
        // fetched.
        int langId = Globals.getLocaleLangID(mContext);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("File");
        query.whereEqualTo("langId", langId);
        query.whereEqualTo("status", 1);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> filesList, ParseException e) {
                // e is null on success; otherwise the error branch ends loading with an empty list
                // and shows the message.
                if (e == null) {
                    Log.d("files", "Retrieved " + filesList.size() + " files");
                    for (int i = 0; i < filesList.size(); i++) {
                        Log.d("score", "Retrieved " + filesList.get(i).getString("fileName"));
                    }
                    // Setting the list also resets the filtered list to it, so the FILE_ID lookup
                    // below scans every loaded row and not the result of an earlier search.
                    mAdapter.setDocsAndFilessList(filesList);
                    mAdapter.notifyDataSetInvalidated();
                    showProgress(false);

                    // Only the first row whose objectId equals the extra is opened; if no row
                    // matches, nothing happens.
                    String fileId = getIntent().getStringExtra(FILE_ID);
                    if(fileId != null && fileId.length() > 0){
                        int count = mAdapter.getCount();
                        for(int i=0; i<count; i++){
                            ParseObject pObj = mAdapter.getItem(i);
                            if(pObj.getObjectId().equals(fileId)){
                                selectFile(i);
                                break;
                            }
                        }
                    }

                } else {
                    Log.d("category", "Error: " + e.getMessage());
                    // The empty list and the search item show, with the reason.
                    showProgress(false);
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shows the progress UI and hides the list view.
     */
    public void showProgress(boolean show) {
        Globals.showProgress(show, mProgressView, mListView, getResources());
        // Once loading ends, the search item of a menu that already exists is shown.
        if(!show && mMenu != null){
            MenuItem item = mMenu.findItem(R.id.search);
            item.setVisible(true);
        }
    }

    /**
     * Showing Dialog
     * */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The activity calls this the first time showDialog asks for an id and reuses the returned
        // dialog afterwards, so pDialog keeps pointing at that one dialog.
        switch (id) {
            case progress_bar_type: // we set this to 0
                    try {
                        pDialog = new ProgressDialog(this);
                        pDialog.setMessage(getString(R.string.downloading_file));
                        pDialog.setIndeterminate(false);
                        // A horizontal bar from 0 to 100, fed percentages by onProgressUpdate.
                        pDialog.setMax(100);
                        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pDialog.setCancelable(true);
                        pDialog.show();
                        return pDialog;
                    }catch (Exception ex){
                    }
            // If building the dialog throws, control falls through to here and null is returned.
            default:
                return null;
        }
    }

    /**
     * Background Async Task to download file
     * */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                showDialog(progress_bar_type);
                // Reset because a reused dialog would still show the previous download's progress.
                pDialog.setProgress(0);
            }catch (Exception ex){}
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            try {
                String fileUrl = f_url[0];
                String fileName = f_url[1];
                String fileExt = f_url[2];

                // Files go into an IMCN folder at the external storage root; the result of mkdir
                // is not checked, so a failure only surfaces when the output file is opened.
                File clicDir = new File(Environment.getExternalStorageDirectory()+ File.separator + "IMCN");
                if(!clicDir.exists()){
                    clicDir.mkdir();
                }

                // The path is built as folder/name.ext from the fields of the selected server row.
                String filePath = clicDir + File.separator + fileName +"."+fileExt;
                String dirPath = clicDir.getCanonicalPath() + File.separator;
                // Canonical paths resolve ".." and links, so a name such as "../x" lands outside
                // the folder and the task ends with null, which shows no toast. The trailing
                // separator keeps a sibling such as "IMCN2" from matching the prefix.
                if (!new File(filePath).getCanonicalPath().startsWith(dirPath)) {
                    return null;
                }
                URL url = new URL(fileUrl);
                URLConnection conection = url.openConnection();
                // The timeout is in milliseconds and covers only connecting, not reading.
                conection.setConnectTimeout(6969);
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file, and output stream to write file; both are closed
                // however the copy ends, and a file left partial is removed
                try (InputStream input = conection.getInputStream();
                     OutputStream output = new FileOutputStream(filePath)) {

                    // Copies in 1 KB chunks; total counts the bytes read so far for the
                    // percentage.
                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;

                    while ((count = input.read(data)) != -1) {
                        // total is a long so that total * 100 cannot overflow an int on large
                        // files; for example 512 of 2048 bytes gives 51200 / 2048 = 25, published
                        // as "25".
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called. Without a known length (-1)
                        // there is no percentage to publish.
                        if (lenghtOfFile > 0)
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                } catch (IOException e) {
                    // Removes the partial file, then rethrows so the outer catch returns the
                    // failure message.
                    new File(filePath).delete();
                    throw e;
                }

                Uri path;
                Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= 24) {
                    path = FileProvider.getUriForFile(mContext, "com.welverex.imcn.fileprovider", new File(filePath));
                    pdfOpenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pdfOpenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pdfOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                } else {
                    path = Uri.fromFile(new File(filePath));
                }
                // GetMime picks the type the chooser uses to find viewers; a null extension throws
                // there and is reported like a download failure.
                pdfOpenIntent.setDataAndType(path, GetMime(fileExt));

                startActivity(Intent.createChooser(pdfOpenIntent, "Open File"));

            } catch (Exception e) {
                e.printStackTrace();
                // Shown by onPostExecute.
                return getString(R.string.download_failed);
            }

            // Success returns null, which onPostExecute treats as nothing to report.
            return null;
        }

        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            try {
                // Values arrive from publishProgress as strings; a parse failure or a missing
                // dialog is ignored.
                pDialog.setProgress(Integer.parseInt(progress[0]));
            }catch (Exception ex){}
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String message) {
            // dismiss the dialog after the file was downloaded
            try {
                // Ignored if the dialog was never created, for example when onCreateDialog
                // returned null.
                dismissDialog(progress_bar_type);
            }catch (Exception ex){}
            // A failed download, write or viewer launch returns its message.
            if (message != null)
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

        }

        /**
         *
         * @param ext String
         * @return String
         */
        private String GetMime(String ext) {
            // Matching is exact and case sensitive, so "PDF" or any unlisted extension falls to
            // the default Word document type. doc and docm share one type, as do xls and xlsm, and
            // ppt and pptm.
            String mime;
            switch (ext) {
                case "jpg":
                case "jpeg":
                    mime = "image/jpeg";
                    break;
                case "pdf":
                    mime = "application/pdf";
                    break;
                case "doc":
                case "docm":
                    mime = "application/msword";
                    break;
                case "docx":
                    mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                    break;
                case "xls":
                case "xlsm":
                    mime ="application/vnd.ms-excel";
                    break;
                case "xlsx":
                    mime ="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                    break;
                case "ppt":
                case "pptm":
                    mime ="application/vnd.ms-powerpoint";
                    break;
                case "pptx":
                    mime ="application/vnd.openxmlformats-officedocument.presentationml.presentation";
                    break;
                case "ppsm":
                    mime ="application/vnd.ms-powerpoint.slideshow.macroenabled.12";
                    break;
                case "pps":
                case "ppsx":
                    mime ="application/vnd.openxmlformats-officedocument.presentationml.slideshow";
                    break;
                default:
                    mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

            }
            return mime;
        }
    }
}
