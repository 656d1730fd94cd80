/*
 * Grid adapter over Parse media objects that keeps a full list and a filtered list. setMediaList
 * sets both to the same list; ItemFilter builds a new list from the full one, and publishResults
 * swaps it in as the filtered list and refreshes the grid. getView shows each filtered item's
 * thumbnail through the image loader in a square, center-cropped cell.
 */
package com.welverex.imcn.Media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private List<ParseObject> filteredMediaList;
    private List<ParseObject> originalMediaList;
    private ItemFilter mFilter = new ItemFilter();

    public MediaAdapter(Context c) {
        mContext = c;
    }

    public void setMediaList(List<ParseObject> list) {
        originalMediaList = list;
        // Until a filter result is published, the filtered list is the same object as the full
        // list.
        filteredMediaList = originalMediaList;
    }

    @Override
    public int getCount() {
        // Before setMediaList is called the grid is empty and getItem returns null.
        if (filteredMediaList != null)
            return filteredMediaList.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (filteredMediaList != null)
            return filteredMediaList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ImageView imageView;
        // A recycled view is reused as is; only new ones get scale type and padding set.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(0, 0, 0, 0);
        } else {
            imageView = (ImageView) convertView;
        }

        // make the cell square once its width is known
        imageView.post(new Runnable() {
            @Override
            public void run() {
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) imageView.getLayoutParams();
                lp.height = imageView.getWidth();
                imageView.setLayoutParams(lp);
                imageView.postInvalidate();
            }
        });

        ImageLoader imageLoader = ImageLoader.getInstance();

        ParseObject mediaItem = filteredMediaList.get(position);
        imageLoader.displayImage(mediaItem.getString("thumbnail"), imageView);
        return imageView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Any constraint containing "all" copies the whole list; others keep items whose
            // mediaType equals the constraint ignoring case, e.g. "video" keeps a "Video" item;
            // items with no mediaType are dropped.
            String filterString = constraint.toString();
            FilterResults results = new FilterResults();
            final List<ParseObject> list = originalMediaList;

            int count = list.size();
            final ArrayList<ParseObject> nlist;

            if (filterString.contains("all")) {
                nlist = new ArrayList<ParseObject>(list);
            }
            else {
                nlist = new ArrayList<ParseObject>(count);

                ParseObject mediaItem;
                for (int i = 0; i < count; i++) {
                    mediaItem = list.get(i);
                    if (filterString.equalsIgnoreCase(mediaItem.getString("mediaType")))
                        nlist.add(mediaItem);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredMediaList = (ArrayList<ParseObject>) results.values;
            notifyDataSetChanged();
        }

    }
}
