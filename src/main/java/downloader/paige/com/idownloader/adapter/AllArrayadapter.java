/*
 * Array adapter over a list of strings whose filter hands back the full list for any query, so
 * typed text hides no entries. The adapter then redraws or invalidates its views from that result.
 */
package downloader.paige.com.idownloader.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.List;

public class AllArrayadapter extends ArrayAdapter implements Filterable{
    List<String> data;
    public AllArrayadapter(Context context, int resource) {
        super(context, resource);
    }
    private Filter filter;
    public AllArrayadapter(Context context, int resource, List objects){
        super(context,resource,objects);
        data = objects;
    }

    @NonNull
    @Override
    public Filter getFilter() {

        // Created lazily and then reused, so every getFilter call returns the same filter object.
        if(filter == null){
            filter = new ArrayFilter();
        }
        return filter;
    }

    // Does not narrow anything: always returns the whole data list.
    private class ArrayFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults result = new FilterResults();
            result.values =  data;
            result.count = data.size();
            return result;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // An empty list has count 0, so it takes the invalidate branch instead of a plain
            // change notice.
            if(filterResults.count>0){
                data = (List<String>) filterResults.values;
                notifyDataSetChanged();
            }else
                notifyDataSetInvalidated();
        }
    }
}
