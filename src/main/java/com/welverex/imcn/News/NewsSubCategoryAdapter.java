/*
 * Supplies one button per Parse subcategory record to an AdapterView, labelled with the record's
 * "SubCatName". The list is given through setNewsSubCatList, and until then the adapter reports no
 * items. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.welverex.imcn.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.welverex.imcn.R;
import com.parse.ParseObject;

import java.util.List;

public class NewsSubCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<ParseObject> newsSubCategoryList;
    LayoutInflater mInflater;

    public NewsSubCategoryAdapter(Context c) {
        mContext = c;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the reference is stored; getCount, getItem and getView read the list on every call.
     */
    public void setNewsSubCatList(List<ParseObject> newsSubCategoryList){
        this.newsSubCategoryList = newsSubCategoryList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its button looked up once, while a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.news_sub_category_button, parent, false);
            holder = new ViewHolder();

            holder.subCatButton = (Button) convertView.findViewById(R.id.news_subcategory_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.subCatButton.setText(newsSubCategoryList.get(position).getString("SubCatName"));
        return convertView;
    }

    @Override
    public int getCount() {
        if (newsSubCategoryList != null) {
            return newsSubCategoryList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (newsSubCategoryList != null) {
            return newsSubCategoryList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private static class ViewHolder {
        public Button subCatButton;
    }
}
