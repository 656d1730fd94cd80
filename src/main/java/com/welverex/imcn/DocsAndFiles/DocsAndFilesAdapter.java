/*
 * Backs the file list, keeping the full loaded list and a filtered view of it from which every
 * count, item and row is read. When the activity sets the list once it has loaded, both references
 * point at that same list. ItemFilter then builds a new list of matches from the full one and
 * swaps it in as the filtered view, leaving the full list untouched. Each row shows the file name
 * and an icon chosen by grouping the extension.
 */
package com.welverex.imcn.DocsAndFiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverex.imcn.R;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class DocsAndFilesAdapter extends BaseAdapter implements Filterable {

    /**
     * Caches a row's views in its tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView fileName;
        public ImageView fileImage;
    }

    private Context mContext;
    LayoutInflater mInflater;
    /**
     * Both point at the same list after setDocsAndFilessList; only ItemFilter replaces
     * filteredFilesList.
     */
    private List<ParseObject> originalFilesList, filteredFilesList;
    private ItemFilter mFilter = new ItemFilter();

    public DocsAndFilesAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This also clears any active filter, since the filtered view becomes the new full list.
     */
    public void setDocsAndFilessList(List<ParseObject> originalDocsAndFilessList) {
        originalFilesList = originalDocsAndFilessList;
        filteredFilesList = originalFilesList;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ParseObject file;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.docs_and_files_item, parent, false);

            holder = new ViewHolder();
            holder.fileName = (TextView)convertView.findViewById(R.id.file_name);
            holder.fileImage = (ImageView)convertView.findViewById(R.id.icon);

            convertView.setTag(holder);

        }else {
            // View already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        // position indexes the filtered list, matching getCount and getItem.
        file = filteredFilesList.get(position);
        String fileExt = file.getString("fileExt");

        holder.fileName.setText(file.getString("fileName"));

        // Group the extensions by the icon they share
        switch (fileExt){
            case "doc":
            case "docm":
            case "docx":
                fileExt = "doc";
                break;
            case "xls":
            case "xlsm":
            case "xlsx":
                fileExt = "xls";
                break;
            case "ppt":
            case "pptm":
            case "pptx":
            case "pps":
            case "ppsx":
                fileExt = "ppt";
                break;
            case "pdf":
            case "jpg":
            case "jpeg":
                break;
            default:
                fileExt = "";
        }

        switch (fileExt){
            case "doc":
                holder.fileImage.setImageResource(R.drawable.ic_description_black_24dp);
                break;
            case "xls":
                holder.fileImage.setImageResource(R.drawable.ic_grid_on_black_24dp);
                break;
            case "ppt":
                holder.fileImage.setImageResource(R.drawable.ic_laptop_black_24dp);
                break;
            case "pdf":
                holder.fileImage.setImageResource(R.drawable.ic_picture_as_pdf_black_24dp);
                break;
            case "jpg":
            case "jpeg":
                holder.fileImage.setImageResource(R.drawable.ic_photo_black_24dp);
                break;
            default:
                // No icon, rather than the one a recycled row last showed.
                holder.fileImage.setImageDrawable(null);
                break;
        }

        return convertView;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Zero before any list is set, so the list view shows nothing while loading.
        if(filteredFilesList != null)
            return filteredFilesList.size();
        else
            return 0;
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public ParseObject getItem(int position) {
        // null before a list is set; otherwise an out-of-range position throws from the list.
        if(filteredFilesList != null)
            return filteredFilesList.get(position);
        else
            return null;
    }

    // use the filter to filter the data
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Row ids are filtered positions, so they change whenever the filter changes.
        return position;
    }

    /**
     * Custom filter that keeps the files whose name contains
     * the search text
     */
    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing both sides makes matching case insensitive, so "Rep" keeps "Annual
            // Report". An empty string matches every name.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Always filters the full list, so a search can both narrow and widen;
            // setDocsAndFilessList must have run first.
            List<ParseObject> list = originalFilesList;

            int count = list.size();
            final ArrayList<ParseObject> nlist = new ArrayList<ParseObject>(count);

            ParseObject o;
            for (int i = 0; i < count; i++) {
                // A row that throws, for example one without a fileName, is logged and left out.
                try{
                    o = list.get(i);
                    if(o.getString("fileName").toLowerCase().contains(filterString)){
                        nlist.add(o);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter delivers results on the main thread, where replacing the list and notifying
            // the view take place.
            filteredFilesList = (ArrayList<ParseObject>) results.values;
            notifyDataSetChanged();
        }

    }
}
