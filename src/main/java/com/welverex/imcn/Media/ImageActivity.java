/*
 * Displays one image loaded by the shared ImageLoader, with an optional share action built as a
 * menu item in code. The URL and the shareable flag are read from the intent in onCreate. The
 * options menu, built after that, adds the share item only when the flag is set, and choosing it
 * sends the URL as plain text through a system chooser.
 */
package com.welverex.imcn.Media;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the image at "imageURL"; a share action is offered only when "imageShareable" is true.
 */
public class ImageActivity extends AppCompatActivity {

    /**
     * Item id of the share action, matched in onOptionsItemSelected; it differs from
     * android.R.id.home, the up arrow.
     */
    public static final int SHARE_MENU_ID = 1;

    private String mImageUrl;
    private boolean mShareable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        Globals.fixActivityTitle(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mImageUrl = getIntent().getStringExtra("imageURL");
        // A missing extra counts as false, so no share action is offered.
        mShareable = getIntent().getBooleanExtra("imageShareable", false);

        ImageView imageView = (ImageView) findViewById(R.id.image_view);
        ImageLoader.getInstance().displayImage(mImageUrl, imageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mShareable) {
            MenuItem item = menu.add(0, SHARE_MENU_ID, 0, R.string.image_share);
            item.setIcon(android.R.drawable.ic_menu_share);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // Returning true shows the menu even when no item was added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == SHARE_MENU_ID) {
            // Shares the image's address as text.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mImageUrl);
            startActivity(Intent.createChooser(intent, getString(R.string.image_share)));
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
