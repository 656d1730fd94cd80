/*
 * Backs a news list with Parse records, plus an optional empty trailing row that marks where more
 * items can be loaded. setNewsList stores one list as both the original and the filtered list and
 * sorts it newest first. addNews appends to the original list, skipping object IDs already
 * present. The filter builds a new filtered list from the original by sub-sub-category ID.
 * canLoadMore, derived from page size against Globals.pagingLimit, decides whether getCount adds
 * the row at index filteredNewsList.size(), which getView, getItem, getItemViewType and
 * shouldLoadMore treat specially. getView makes each thumbnail square, then fits the summary's
 * line count into the height left over.
 */
package com.welverex.imcn.News;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NewsListAdapter extends BaseAdapter implements Filterable {

    LayoutInflater mInflater;
    private Context mContext;
    /**
     * View type reported for every news row; the trailing row always reports 2, so this should
     * stay 0 or 1 to keep recycling pools apart.
     */
    private int mType = 0;
    /**
     * Read by getCount: while true, one extra row follows the news items.
     */
    public boolean canLoadMore = true;
    public boolean isLoadingMore = false;
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Rows are drawn from filteredNewsList. After setNewsList both fields refer to the same list
     * object, until a filter result replaces filteredNewsList with a new list.
     */
    private List<ParseObject> originalNewsList, filteredNewsList;


    public NewsListAdapter(Context context) {
        mContext = context;
        // This inflater creates the row layouts in getView.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setNewsList(List<ParseObject> news) {
        setNewsList(news, 0);
    }

    /**
     * The caller's list is kept, not copied, and sorted in place, so the caller sees the new
     * order. With pagingLimit 20, a first page of 15 items turns loading off and a page of 20
     * keeps it on. A null list throws.
     */
    public void setNewsList(List<ParseObject> news, int type) {

        originalNewsList = news;
        filteredNewsList = news;
        Collections.sort(filteredNewsList, new NewsComparator());
        mType = type;

        //check if more items can be loaded
        if (news.size() < Globals.pagingLimit)
            canLoadMore = false;
        else
            canLoadMore = true;
    }

    /**
     * Removing from both lists makes the item disappear whether or not a filter result is active.
     * The row count doesn't change on screen until notifyDataSetChanged is called.
     */
    public void removeItem(ParseObject item) {
        getOriginalNewsList().remove(item);
        filteredNewsList.remove(item);
    }


    /**
     * New items are appended unsorted and matched by object ID, one full scan per item. While no
     * filter result exists, the filtered list is the same object, so they show at once; after
     * filtering they appear only once the filter runs again. This method can only switch
     * canLoadMore off, for example with a short page of 7 when the limit is 20.
     */
    public void addNews(List<ParseObject> list) {

        for (ParseObject item : list) {
            if (!ListContains(getOriginalNewsList(), item))
                getOriginalNewsList().add(item);
        }
        //check if more items can be loaded
        if (list.size() < Globals.pagingLimit)
            canLoadMore = false;
    }


    /**
     * Compares object IDs rather than instances, so a re-fetched copy of a record counts as
     * already present.
     */
    public boolean ListContains(List<ParseObject> list, ParseObject object) {

        for (ParseObject o : list) {
            if (o.getObjectId().equals(object.getObjectId())) {
                return true;
            }
        }

        return false;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        //loadMore button is added to the end of list
        if (position == filteredNewsList.size()) {
            return new View(mContext);

        } else { //it's a news item
            // Child lookups are cached in a ViewHolder stored as the view's tag, so recycled rows
            // skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.news_item, parent, false);
                holder = new ViewHolder();
                holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
                holder.newsImage = (ImageView) convertView.findViewById(R.id.news_image);
                holder.shortContent = (TextView) convertView.findViewById(R.id.news_text);
                holder.newsInfo1 = (TextView) convertView.findViewById(R.id.news_info1);
                holder.newsInfo2 = (TextView) convertView.findViewById(R.id.news_info2);
                holder.newsInfo3 = (TextView) convertView.findViewById(R.id.news_info3);
                holder.newsInfoLayout = (LinearLayout) convertView.findViewById(R.id.news_info);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ParseObject news = filteredNewsList.get(position);

            //cat info = subCatId | subSubCatId
            String catInfo = null;
            ParseObject subCategory = news.getParseObject("subCatId");
            ParseObject subSubCategory = news.getParseObject("subSubCatId");

            Configuration config = mContext.getResources().getConfiguration();
            // Uses the sub-sub-category name when one is linked, otherwise the sub-category name.
            // The Arabic field is used when the device locale language is "ar".
            if (subSubCategory == null)
                catInfo = config.locale.getLanguage().equalsIgnoreCase("ar") ? subCategory.getString("SubCatNameAr") : subCategory.getString("SubCatName");
            else
                catInfo = config.locale.getLanguage().equalsIgnoreCase("ar") ? subSubCategory.getString("SubSubNameAr") : subSubCategory.getString("SubSubName");

            String date = "";
            Date newsDate = news.getCreatedAt();
            // The date comes from createdAt as day/month/year with two-digit day and month. A
            // record never saved has no createdAt and shows an empty date.
            if (newsDate != null) {
                date = new SimpleDateFormat("dd/MM/yyyy").format(newsDate);
            }

            holder.newsTitle.setText(news.getString("newsTitle"));
            holder.shortContent.setText(news.getString("shortContent"));
            holder.newsInfo1.setText(news.getString("authorName"));
            holder.newsInfo2.setText(catInfo);
            holder.newsInfo3.setText(date);
            // Resetting to the loading drawable first stops a recycled row from showing the
            // previous item's thumbnail while the new one downloads.
            holder.newsImage.setImageResource(R.drawable.loading);


            ImageLoader.getInstance().displayImage(filteredNewsList.get(position).getString("newsThumb"), holder.newsImage);

            // These are final copies so the posted Runnables can capture them.
            final View mImage = holder.newsImage;
            final TextView mTitle = holder.newsTitle;
            final LinearLayout mInfo = holder.newsInfoLayout;
            final TextView mContent = holder.shortContent;

            // 6 dp in pixels, set aside from the image height together with the title and info
            // heights.
            final int total = Globals.dp2px(6, mContext.getResources());

            //set the height of the image to be the same as its width, then after all the other items are loaded, change the shortContent lines accordingly
            mImage.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after layout, when the image width is known; setting height to width
                    // makes the image square.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImage.getLayoutParams();
                    params.height = mImage.getWidth();
                    mImage.setLayoutParams(params);
                    mImage.postInvalidate();


                    // Each nested post queues the measurement further behind on the main thread.
                    // This gives the layout started by setLayoutParams a chance to finish before
                    // heights are read.
                    mContent.post(new Runnable() {
                        @Override
                        public void run() {
                            mTitle.post(new Runnable() {
                                @Override
                                public void run() {
                                    mInfo.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            int imageHeight = mImage.getHeight();
                                            int titleHeight = mTitle.getHeight();
                                            int infoHeight = mInfo.getHeight();


                                            // Example: image 300 px, title 60, info 40, total 12
                                            // gives ht 188. With a line height of 24, integer
                                            // division gives num 7, so the summary stops at 7
                                            // lines.
                                            int ht = imageHeight - (titleHeight+infoHeight+total);
                                            int lh = mContent.getLineHeight();
                                            int num = ht/lh;

                                            Log.v("lines", "image: " + imageHeight + " title: " + titleHeight + " info: " + infoHeight);

                                            Log.v("lines", "ht: " + ht + " lh: " + lh + " num: " + num);

                                            mContent.setMaxLines(num);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });

        }

        return convertView;
    }

    @Override
    public int getCount() {
        // No list yet means no rows; otherwise the trailing load-more row is counted only while
        // canLoadMore.
        if (filteredNewsList != null) {
            if (canLoadMore)
                return filteredNewsList.size() + 1;
            else
                return filteredNewsList.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ParseObject getItem(int position) {

        // Returns null for the trailing row, so callers must handle null.
        if (filteredNewsList != null && position != filteredNewsList.size())
            return filteredNewsList.get(position);
        else
            return null;
    }

    @Override
    public int getViewTypeCount() {
        // Three types cover mType values 0 and 1 plus type 2 for the trailing row.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == filteredNewsList.size())
            return 2;
        else
            return mType;
    }

    public boolean shouldLoadMore(int position) {
        // True only for the trailing row while more pages can be loaded.
        return (position == filteredNewsList.size() && canLoadMore);
    }

    public int getTotalItemCount() {
        // Counts all loaded items, ignoring any active filter.
        return getOriginalNewsList().size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private static class ViewHolder {
        public TextView newsTitle;
        public TextView shortContent;
        public ImageView newsImage;
        public TextView newsInfo1;
        public TextView newsInfo2;
        public TextView newsInfo3;
        public LinearLayout newsInfoLayout;
    }

    private static class ViewHolder2 {
        public View progress;
        public TextView text;

    }

    public List<ParseObject> getOriginalNewsList() {
        return originalNewsList;
    }

    /**
     * Android runs performFiltering off the main thread and publishResults on it. The constraint
     * holds IDs separated by ';'; for example "id1;id2" gives two keywords.
     */
    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString();
            String[] keywords = filterString.split(";");

            FilterResults results = new FilterResults();

            final List<ParseObject> list = getOriginalNewsList();

            int count = list.size();
            final ArrayList<ParseObject> nlist = new ArrayList<ParseObject>(count);

            Log.v("filters", filterString);

            for (int i = 0; i < count; i++) {
                ParseObject news;

                try {
                    news = list.get(i);
                    // A record without subSubCatId throws here; the catch skips it, so it is left
                    // out of the result.
                    String id = ((ParseObject) news.get("subSubCatId")).getObjectId();
                    Log.v("filters", id);

                    for (int j = 0; j < keywords.length; j++) {
                        // Substring match: a keyword that merely contains the ID also matches.
                        if (keywords[j].contains(id)) {
                            nlist.add(news);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result is a new list, so the filtered list no longer shares the original list's
            // object. Sorting is needed because filtering keeps the original order.
            filteredNewsList = (ArrayList<ParseObject>) results.values;
            Collections.sort(filteredNewsList, new NewsComparator());
            notifyDataSetChanged();
        }

    }

    /**
     * Sorts newest first by postDate, falling back to createdAt when postDate is missing.
     */
    private class NewsComparator implements Comparator<ParseObject> {

        @Override
        public int compare(ParseObject left, ParseObject right) {

            Date left_date = left.getDate("postDate");
            if (left_date == null) // fall back to the creation date
                left_date = left.getCreatedAt();

            Date right_date = right.getDate("postDate");
            if (right_date == null) // fall back to the creation date
                right_date = right.getCreatedAt();

            // Negating compareTo reverses the order. If left is newer, compareTo is positive and
            // the result negative, so left comes first.
            return left_date.compareTo(right_date) * -1;
        }
    }

}
