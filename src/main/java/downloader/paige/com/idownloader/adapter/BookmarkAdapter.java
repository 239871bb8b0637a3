/*
 * List adapter for saved bookmark sites, read from the favsite table through BaseDAO. Each row
 * shows a site name. Tapping the name passes the site's URL to the hosting activity's
 * fromFavourite. Tapping the action icon deletes that site by URL and then calls the activity's
 * updateBookmark. Rows come from a list that is loaded in the constructor and reloaded by
 * updateBookmarkList.
 */
package downloader.paige.com.idownloader.adapter;

import android.app.DownloadManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import downloader.paige.com.idownloader.MainActivity;
import downloader.paige.com.idownloader.R;
import downloader.paige.com.idownloader.database.BaseDAO;
import downloader.paige.com.idownloader.database.DatabaseHelper;

import java.util.List;
import java.util.Map;

public class BookmarkAdapter extends BaseAdapter {

    private List<Map> bmList;
    private MainActivity context;
    private DatabaseHelper database;
    private DownloadManager downloadManager;

    private LayoutInflater inflater;

    public BookmarkAdapter(MainActivity context) {
        this.context = context;
        this.database = new DatabaseHelper(context);
        this.inflater = LayoutInflater.from(context);
        bmList = BaseDAO.queryAllFavouriteSite(database.getReadableDatabase());
    }

    /**
     * Replaces the list from the database but does not call notifyDataSetChanged itself, so views
     * redraw only after a separate change notice.
     */
    public void updateBookmarkList() {
        bmList = BaseDAO.queryAllFavouriteSite(database.getReadableDatabase());
    }

    @Override
    public int getCount() {
        // Returns 0 when the query result is null, so the adapter then shows no rows.
        return bmList == null ? 0 : bmList.size();
    }

    @Override
    public Object getItem(int position) {
        return bmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each map holds the site_name and site_url column values for one favsite row.
        final Map o = bmList.get(position);
        final String siteName = String.valueOf(o.get("site_name"));
        final String siteUrl = String.valueOf(o.get("site_url"));

        ViewHolder holder;
        if (convertView == null) {
            // A view is inflated only for a new row. A recycled view keeps its holder in the tag,
            // so the lookups by id happen only here.
            convertView = inflater.inflate(R.layout.bookmark_item_layout, null);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.site_textView);
            holder.text.setText(siteName);
            holder.imageAction = convertView.findViewById(R.id.action_cancel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.text.setText(siteName);
        }
        // Bind listeners on every call so a recycled row acts on its current site.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG", "holder.text click event " + siteName);
                context.fromFavourite(siteUrl);
            }
        });
        holder.imageAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG", "holder.imageAction click event " + siteUrl);
                // Deletes every favsite row with this URL. The list held here changes only when
                // updateBookmarkList runs again.
                BaseDAO.deleteSite(database.getWritableDatabase(), siteUrl);
                context.updateBookmark();
            }
        });
        return convertView;
    }


    private class ViewHolder {
        private TextView text;
        private ImageView imageIcon;
        private ImageView imageAction;
    }

}
