/*
 * Robolectric tests of the download task screen. Tasks are started through the browser, and then
 * the DownloadManager shadow is set to report progress for them. Each row shows the file name, a
 * whole percent of bytes over total, and the size so far with that percent. Rows refresh on a
 * content change for their download and drop out on the completion broadcast, and the delete
 * button removes a task from both the system and the database.
 */
package downloader.paige.com.idownloader.fragment;

import static downloader.paige.com.idownloader.fragment.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import downloader.paige.com.idownloader.MainActivity;
import downloader.paige.com.idownloader.R;
import downloader.paige.com.idownloader.database.BaseDAO;
import downloader.paige.com.idownloader.database.DatabaseHelper;
import downloader.paige.com.idownloader.services.StringTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DLTaskFragmentTest {

    @Test
    public void listsTheUnfinishedDownloadsAndFollowsTheirProgress() throws Exception {
        MainActivity activity = start();
        long first = download(activity, "http://host/a.mp4", "first");
        long second = download(activity, "http://host/b.mp4", "second");
        // 384 of 1024 bytes is 37.5 percent, shown as 38; 100 of 1000 is exactly 10.
        report(activity, first, 384, 1024);
        report(activity, second, 100, 1000);
        menu(activity, R.id.action_tasks);
        assertEquals("Download Task", activity.getSupportActionBar().getTitle());
        assertRow(activity, 0, "first.mp4", 38, StringTools.computeFileSize(384) + "   (38/100)");
        assertRow(activity, 1, "second.mp4", 10, StringTools.computeFileSize(100) + "   (10/100)");
        // Leaving the screen and opening it again builds a new list, which must show the rows too.
        menu(activity, R.id.action_browser);
        menu(activity, R.id.action_tasks);
        assertRow(activity, 0, "first.mp4", 38, StringTools.computeFileSize(384) + "   (38/100)");

        report(activity, second, 500, 1000);
        // A content change on the download's URI is what makes the open list refresh to 50
        // percent.
        activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + second), null);
        idle();
        assertRow(activity, 1, "second.mp4", 50, StringTools.computeFileSize(500) + "   (50/100)");

        report(activity, first, 1024, 1024);
        // Completing the first task removes its row, so the second moves up to position 0.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first));
        idle();
        assertRow(activity, 0, "second.mp4", 50, StringTools.computeFileSize(500) + "   (50/100)");

        // Delete removes the download from the system and its row from the database, and the
        // empty-list view appears.
        row(activity, 0).findViewById(R.id.btn_delete_task).performClick();
        idle();
        assertFalse(manager(activity).query(new DownloadManager.Query().setFilterById(second)).moveToFirst());
        assertTrue(BaseDAO.queryAllFileInfo(new DatabaseHelper(activity).getReadableDatabase()).isEmpty());
        assertEquals(0, taskList(activity).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_taskview).getVisibility());
    }

    @Test
    public void leavesOutTasksWithoutARunningDownloadAndRoundsHalfToEven() throws Exception {
        MainActivity activity = start();
        long gone = download(activity, "http://host/a.mp4", "gone");
        long unknownSize = download(activity, "http://host/b.mp4", "unknown");
        long down = download(activity, "http://host/c.mp4", "down");
        long half = download(activity, "http://host/d.mp4", "half");
        // Once removed from the system, this task has no status left and gets no row; the task
        // with a total of -1 is left out as well.
        manager(activity).remove(gone);
        report(activity, unknownSize, 10, -1);
        report(activity, down, 365, 1000);
        report(activity, half, 375, 1000);
        menu(activity, R.id.action_tasks);
        assertEquals(2, taskList(activity).getCount());
        // 365/1000 is 36.5 and 375/1000 is 37.5, and rounding half to even gives 36 and 38.
        assertRow(activity, 0, "down.mp4", 36, StringTools.computeFileSize(365) + "   (36/100)");
        assertRow(activity, 1, "half.mp4", 38, StringTools.computeFileSize(375) + "   (38/100)");
    }

    @Test
    public void sizeTextAcrossUnits() {
        assertEquals("1023B", StringTools.computeFileSize(1023));
        assertEquals("1.00KB", StringTools.computeFileSize(1024));
        // One and a half MiB is 1572864 bytes, shown as 1.50MB.
        assertEquals("1.50MB", StringTools.computeFileSize(1024 * 1024 * 3 / 2));
        // 2L keeps the product a long, because 2147483648 is one past Integer.MAX_VALUE and would
        // overflow as an int.
        assertEquals("2.00GB", StringTools.computeFileSize(2L * 1024 * 1024 * 1024));
    }

    private static DownloadManager manager(MainActivity activity) {
        return (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** What the system's download service reports of a running download. */
    private static void report(MainActivity activity, long id, long bytes, long total) {
        // The request the shadow recorded for this id holds the values that later queries read.
        DownloadManager.Request request = shadowOf(manager(activity)).getRequest(id);
        shadowOf(request).setBytesSoFar(bytes);
        shadowOf(request).setTotalSize(total);
        // A running status makes the task count as an unfinished download.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
    }

    private static ListView taskList(MainActivity activity) {
        return activity.findViewById(R.id.dl_task_list);
    }

    private static View row(MainActivity activity, int position) {
        ListView list = taskList(activity);
        // A fresh row view from the adapter, so the checks read the adapter's current data rather
        // than what was last drawn.
        return list.getAdapter().getView(position, null, list);
    }

    private static void assertRow(MainActivity activity, int position, String name, int progress, String text) {
        View row = row(activity, position);
        assertEquals(name, ((TextView) row.findViewById(R.id.fileName)).getText().toString());
        assertEquals(progress, ((ProgressBar) row.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(text, ((TextView) row.findViewById(R.id.schedule_text)).getText().toString());
    }
}
