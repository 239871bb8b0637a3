/*
 * List adapter for downloads still in progress. updateAdapterData reads the dl_task rows with
 * status 0 and asks the system DownloadManager for each one's bytes so far and total size. It
 * stores a rounded percent and the byte count in the row map, and keeps only rows that are not
 * complete. getView binds each kept row to a name, a progress bar, a size text and a delete
 * button. Deleting cancels the download, drops its database row, then rebuilds and redraws the
 * list.
 */
package downloader.paige.com.idownloader.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import downloader.paige.com.idownloader.R;
import downloader.paige.com.idownloader.database.BaseDAO;
import downloader.paige.com.idownloader.database.DatabaseHelper;
import downloader.paige.com.idownloader.services.StringTools;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadTaskAdapter extends BaseAdapter {

    private List<Map> nameList;
    private DatabaseHelper database;
    private DownloadManager downloadManager;

    private LayoutInflater inflater;

    /**
     * The download manager is set before updateAdapterData runs, because that method queries it
     * for each task. The list is built before any row is drawn.
     */
    public DownloadTaskAdapter(Context context) {
        this.database = new DatabaseHelper(context);
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        updateAdapterData();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return nameList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row map's text form, not the map itself.
        return nameList.get(position).toString();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Map o = nameList.get(position);
        // Falls back to 0 when the map has no progress entry; rows built by updateAdapterData
        // always have one.
        String prog = "0";
        if (o.get("progress") != null) {
            prog = String.valueOf(o.get("progress"));
        }
        String fileName = String.valueOf(o.get("file_name"));
        // The total entry holds the bytes downloaded so far, so this text shows that count, not
        // the full file size.
        String sizeText = StringTools.computeFileSize(Long.valueOf(String.valueOf(o.get("total"))));

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.frag_task_data, null);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.fileName);
            holder.pbar = convertView.findViewById(R.id.progress_bar);
            holder.delImage = convertView.findViewById(R.id.btn_delete_task);
            holder.scheduleText = convertView.findViewById(R.id.schedule_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Bound on every call so a recycled row shows and deletes its current task.
        holder.text.setText(fileName);
        holder.delImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BaseDAO stores the id as a string, so it is parsed back to a long here.
                long refer_id = Long.valueOf(String.valueOf(o.get("refer_id")));
                deleteTask(refer_id);
                // The list is rebuilt from the database and the download manager before the
                // notice, so the deleted task drops out of view.
                updateAdapterData();
                notifyDataSetChanged();
            }
        });
        holder.pbar.setProgress(Integer.valueOf(prog));
        holder.scheduleText.setText(sizeText + "   (" + prog + "/100)");
        return convertView;
    }

    // Keeps only the tasks whose download has not finished yet.
    public void updateAdapterData() {
        nameList = new ArrayList<>();
        List<Map> fileList = BaseDAO.queryAllFileInfo(database.getReadableDatabase());
        // Trace: 512 of 2048 bytes gives progress 25 and total 512, and the row is kept. 2048 of
        // 2048 is dropped as done. An unknown id yields -1 and -1 and is dropped, since -1 is not
        // below -1.
        for (Map o : fileList) {
            long refer_id = Long.valueOf(String.valueOf(o.get("refer_id")));
            int[] stat = getBytesAndStatus(refer_id);
            o.put("progress", format(stat[0], stat[1]));
            o.put("total", stat[0]);
            if (stat[0] < stat[1])
                nameList.add(o);
        }
    }

    private void deleteTask(long referId) {
        // Cancels the download first, then deletes the dl_task row.
        downloadManager.remove(referId);
        BaseDAO.deleteFileInfo(database.getWritableDatabase(), referId);
    }

    private String format(int x, int y) {
        // The pattern 0 rounds to a whole number with no decimals, so 1 of 3 gives 33.33, shown as
        // 33.
        NumberFormat formatter = new DecimalFormat("0");
        return formatter.format(100.0 * x / y);
    }

    public int[] getBytesAndStatus(long downloadId) {
        // The defaults, -1 for both sizes and 0 for status, stay in place when the id has no
        // download record.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                // The sizes are long columns, kept as int, so they must stay below 2^31 bytes.
                bytesAndStatus[0] = (int) c.getLong(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = (int) c.getLong(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // The cursor is closed even when a column lookup throws.
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    private class ViewHolder {
        private TextView text;
        private ProgressBar pbar;
        private TextView scheduleText;
        private ImageView delImage;
    }

}
