/*
 * Drives a news screen from Parse queries in a fixed chain. onCreate loads the category's
 * sub-categories, and choosing one (the first, then any tapped) clears the filter and starts two
 * parallel queries: the first news page and the sub-sub-categories for the filter dialog.
 * Scrolling to the adapter's trailing slot fetches the next page, skipping those already loaded,
 * while the adapter's isLoadingMore flag allows one request at a time. The chosen sub-category,
 * filter string and checked flags are state shared by the queries and the dialog. Tapping an item
 * opens one of two article screens, chosen by Globals.scrollingText.
 */
package com.welverex.imcn.News;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welverex.imcn.R;
import com.welverex.imcn.Utils.AccountModel;
import com.welverex.imcn.Utils.Globals;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * The news of one category: a button per sub-category, the chosen sub-category's items newest
 * first, a page more when the list reaches its end, and a filter by sub-sub-category.
 */
public class NewsListActivity extends AppCompatActivity {

    public static final int FILTER_MENU_ID = 1;

    /**
     * Kept so the anonymous listeners below can pass the activity where a Context is needed.
     */
    private Context mContext = this;
    private View mProgressView;
    private ListView mListView;
    private GridView mSubCatGrid;
    private NewsListAdapter mAdapter;
    private NewsSubCategoryAdapter mSubCatAdapter;
    /**
     * The chosen sub-category; LoadNews and LoadSubSubCategories both query by it, so
     * SelectSubCategory sets it before calling either.
     */
    private ParseObject mSubCategory;
    private List<ParseObject> mSubSubCategories = new ArrayList<ParseObject>();
    /**
     * Parallel to mSubSubCategories, index i marking entry i as checked; both are replaced
     * together when that list loads, and both start empty.
     */
    private boolean[] mChecked = new boolean[0];
    /**
     * Ids of the checked sub-sub-categories joined with ";", or empty for no filter; kept so each
     * appended page can be filtered again.
     */
    private String mFilter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressView = findViewById(R.id.news_list_progress);
        mListView = (ListView) findViewById(R.id.news_listview);
        mSubCatGrid = (GridView) findViewById(R.id.news_subcategory_grid);
        mSubCatAdapter = new NewsSubCategoryAdapter(this);
        mSubCatGrid.setAdapter(mSubCatAdapter);
        mSubCatGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SelectSubCategory(i);
            }
        });
        mAdapter = new NewsListAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // null for the trailing slot
                ParseObject news = mAdapter.getItem(i);
                if (news != null)
                    OpenNews(news, view);
            }
        });

        // When the trailing slot comes into view, the next page is fetched once.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last visible position is firstVisibleItem + visibleItemCount - 1, e.g. 15 +
                // 6 - 1 = 20; the flag check matters because onScroll fires many times during one
                // scroll.
                if (visibleItemCount > 0 && mAdapter.shouldLoadMore(firstVisibleItem + visibleItemCount - 1) && !mAdapter.isLoadingMore) {
                    // The flag is set before the request, and the LoadNews callback clears it, so
                    // scrolling during the fetch starts no second request.
                    mAdapter.isLoadingMore = true;
                    // Skipping the count already loaded starts the next page right after it, e.g.
                    // 20 loaded gives skip 20.
                    LoadNews(mAdapter.getTotalItemCount());
                }
            }
        });

        showProgress(true);
        LoadSubCategories(getIntent().getStringExtra("category"));
    }

    /**
     * The shown (status 1) sub-categories of the named category, one button each; the first is
     * chosen.
     */
    private void LoadSubCategories(String category) {
        ParseQuery<ParseObject> catQuery = ParseQuery.getQuery("Category");
        catQuery.whereEqualTo("categoryName", category);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("SubCategory");
        // Matches sub-categories whose categoryId points at any Category found by the inner query,
        // so the name is resolved on the server in one request.
        query.whereMatchesQuery("categoryId", catQuery);
        query.whereEqualTo("status", 1);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    // one row of buttons
                    mSubCatGrid.setNumColumns(list.size());
                    mSubCatAdapter.setNewsSubCatList(list);
                    mSubCatAdapter.notifyDataSetChanged();
                    // With no sub-categories none is chosen, so no news query is made.
                    if (list.size() > 0)
                        SelectSubCategory(0);
                } else {
                    AccountModel.logout(NewsListActivity.this, e);
                }
            }
        });
    }

    private void SelectSubCategory(int position) {
        // Marks the tapped button as the checked one in the grid.
        mSubCatGrid.setItemChecked(position, true);
        mSubCategory = (ParseObject) mSubCatAdapter.getItem(position);
        // The old filter is dropped because its ids belong to the previous sub-category's
        // sub-sub-categories.
        mFilter = "";
        showProgress(true);
        LoadNews(0);
        LoadSubSubCategories();
    }

    /**
     * One page of the chosen sub-category's news in the current language, starting at skip: the
     * first page replaces the list, a later one is appended.
     */
    private void LoadNews(final int skip) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("News");
        query.whereEqualTo("subCatId", mSubCategory);
        query.whereEqualTo("langId", Globals.getLocaleLangID(mContext));
        // The pointed-to sub-category and sub-sub-category rows come back with each item, so their
        // fields can be read without further fetches.
        query.include("subCatId");
        query.include("subSubCatId");
        query.orderByDescending("postDate");
        // createdAt breaks ties between equal post dates, giving a fixed order so skip-based pages
        // neither repeat nor drop items.
        query.addDescendingOrder("createdAt");
        query.setLimit(Globals.pagingLimit);
        query.setSkip(skip);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // Cleared on success and on error alike, so a later scroll can try again.
                mAdapter.isLoadingMore = false;
                if (e == null) {
                    if (skip == 0)
                        mAdapter.setNewsList(list);
                    else {
                        mAdapter.addNews(list);
                        // the active filter again, so the new page's matches show
                        if (mFilter.length() > 0)
                            mAdapter.getFilter().filter(mFilter);
                    }
                    mAdapter.notifyDataSetChanged();
                    showProgress(false);
                } else {
                    AccountModel.logout(NewsListActivity.this, e);
                }
            }
        });
    }

    /**
     * The sub-sub-categories of the chosen sub-category, offered by the filter dialog.
     */
    private void LoadSubSubCategories() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("SubSubCategory");
        query.whereEqualTo("subCatId", mSubCategory);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    mSubSubCategories = list;
                    mChecked = new boolean[list.size()];
                } else {
                    AccountModel.logout(NewsListActivity.this, e);
                }
            }
        });
    }

    /**
     * Several sub-sub-categories can be picked; their ids go to the adapter's filter joined with
     * ";", and picking none shows the whole list again.
     */
    private void ShowFilterDialog() {
        // Language id 2 picks the Arabic name field, any other the default one.
        final boolean ar = Globals.getLocaleLangID(mContext) == 2;
        String[] names = new String[mSubSubCategories.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = mSubSubCategories.get(i).getString(ar ? "SubSubNameAr" : "SubSubName");

        new AlertDialog.Builder(this)
                .setTitle(R.string.news_filter)
                .setMultiChoiceItems(names, mChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                        mChecked[i] = b;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String filter = "";
                        for (int i = 0; i < mChecked.length; i++) {
                            if (mChecked[i])
                                filter += (filter.length() > 0 ? ";" : "") + mSubSubCategories.get(i).getObjectId();
                        }
                        mFilter = filter;
                        if (filter.length() > 0) {
                            mAdapter.getFilter().filter(filter);
                        } else {
                            // With nothing checked, the adapter's original list is put back in
                            // place of the filtered one.
                            mAdapter.setNewsList(mAdapter.getOriginalNewsList());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Opens the article with the extras both article screens read; the category name and the date
     * are taken as the row shows them.
     */
    private void OpenNews(ParseObject news, View row) {
        Intent intent;
        // The scrolling-text setting picks which article screen opens; both read the same extra
        // keys, all defined on NewsPageScrollActivity.
        if (Globals.scrollingText)
            intent = new Intent(mContext, NewsPageScrollActivity.class);
        else
            intent = new Intent(mContext, NewsPageActivity.class);

        intent.putExtra(NewsPageScrollActivity.NEWS_INFO_SOURCE, 0);
        intent.putExtra(NewsPageScrollActivity.NEWS_LONG_CONTENT, news.getString("longContent"));
        intent.putExtra(NewsPageScrollActivity.NEWS_TITLE, news.getString("newsTitle"));
        intent.putExtra(NewsPageScrollActivity.NEWS_INFO1, news.getString("authorName"));
        // Info 2 and 3 are copied from the tapped row's text, so the article shows them exactly as
        // the list formatted them.
        intent.putExtra(NewsPageScrollActivity.NEWS_INFO2, ((TextView) row.findViewById(R.id.news_info2)).getText().toString());
        intent.putExtra(NewsPageScrollActivity.NEWS_INFO3, ((TextView) row.findViewById(R.id.news_info3)).getText().toString());
        intent.putExtra(NewsPageScrollActivity.NEWS_IMAGE_URL, news.getString("newsImage"));
        intent.putExtra(NewsPageScrollActivity.NEWS_IMAGE_SHAREABLE, news.getBoolean("shareable"));
        intent.putExtra(NewsPageScrollActivity.NEWS_VIDEO_LINKS, news.getString("youtubeLinks"));
        intent.putExtra(NewsPageScrollActivity.NEWS_WEB_LINKS, news.getString("iframeLinks"));
        intent.putExtra(NewsPageScrollActivity.NEWS_OTHER_LINKS, news.getString("relatedLinks"));
        startActivity(intent);
    }

    public void showProgress(boolean show) {
        Globals.showProgress(show, mProgressView, mListView, getResources());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, FILTER_MENU_ID, 0, R.string.news_filter);
        // Shown in the action bar when there is room, otherwise in the overflow menu.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == FILTER_MENU_ID) {
            ShowFilterDialog();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
