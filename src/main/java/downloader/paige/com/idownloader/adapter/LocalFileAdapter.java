/*
 * Shows each file name in the platform's one-line list row. setAdapterData replaces every row with
 * the given names in order, and by default the ArrayAdapter notifies its list after clear and
 * addAll.
 */
package downloader.paige.com.idownloader.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One row a file name. The paths stay with the fragment, which indexes them by list position.
 */
public class LocalFileAdapter extends ArrayAdapter<String> {

    public LocalFileAdapter(Context context, ArrayList<String> names, ArrayList<String> paths) {
        super(context, android.R.layout.simple_list_item_1, names);
    }

    public void setAdapterData(ArrayList<String> names, ArrayList<String> paths) {
        clear();
        addAll(names);
    }
}
