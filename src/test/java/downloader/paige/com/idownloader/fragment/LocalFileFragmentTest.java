/*
 * Robolectric tests that open the video list through MainActivity's menu and check how it lists,
 * refreshes, plays, renames and deletes files, how it shows the empty view, and how FileComparator
 * orders files. Each test makes empty files in one storage folder with video(). It then reads the
 * list rows back through names(), or drives the long-press dialogs through edit(). The start,
 * menu, idle and waitFor helpers come from the static import of AppDriver.
 */
package downloader.paige.com.idownloader.fragment;

import static downloader.paige.com.idownloader.fragment.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import downloader.paige.com.idownloader.MainActivity;
import downloader.paige.com.idownloader.R;
import downloader.paige.com.idownloader.adapter.FileComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalFileFragmentTest {
    /**
     * Every file a test makes goes here, and the video list is expected to show this folder's
     * contents.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "TTT");

    @Test
    public void listsPlaysDeletesAndRenamesTheVideos() throws Exception {
        // The test keeps this file to check the play intent and, later, that renaming removed it.
        File clip = video("clip.mp4");
        video("Beta.mp4");
        MainActivity activity = start();
        menu(activity, R.id.action_videos);
        assertEquals("My Videos", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Beta.mp4", "clip.mp4"), names(activity));

        video("alpha.mp4");
        LocalFileFragment fragment = (LocalFileFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        fragment.onRefresh();
        // Names are ordered ignoring case: in plain String order "Beta" would come before "alpha",
        // because 'B' is 66 and 'a' is 97.
        assertEquals(Arrays.asList("alpha.mp4", "Beta.mp4", "clip.mp4"), names(activity));
        // Calling onRefresh directly must still turn off the swipe spinner once the list is
        // reloaded.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.my_videos_content)).isRefreshing());

        ListView list = activity.findViewById(R.id.local_videos);
        // Row 2 is clip.mp4 in the alpha, Beta, clip order above.
        list.performItemClick(null, 2, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("file://" + clip.getPath(), play.getData().toString());
        assertEquals("video/*", play.getType());

        // Item 1 of row 2 is Rename on clip.mp4, and the dialog it opens holds an EditText for the
        // new name.
        AlertDialog rename = edit(activity, 2, 1);
        ((EditText) shadowOf(rename).getView()).setText("renamed.mp4");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The disk and the list are only checked after idle() returns.
        idle();
        assertTrue(new File(folder, "renamed.mp4").isFile() && !clip.exists());
        // renamed.mp4 now sorts last, after alpha and Beta.
        assertEquals(Arrays.asList("alpha.mp4", "Beta.mp4", "renamed.mp4"), names(activity));

        // Row 0 is alpha.mp4 and item 0 is Delete; the negative button must leave the file on
        // disk.
        edit(activity, 0, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new File(folder, "alpha.mp4").exists());
        edit(activity, 0, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list after the confirmed delete is awaited rather than asserted at once.
        waitFor(() -> names(activity).equals(Arrays.asList("Beta.mp4", "renamed.mp4")));
        assertFalse(new File(folder, "alpha.mp4").exists());
    }

    @Test
    public void missingOrEmptyFolderShowsTheEmptyView() {
        MainActivity activity = start();
        menu(activity, R.id.action_videos);
        assertTrue(names(activity).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_fileview).getVisibility());

        // Asserting true here needs the folder to be absent when this test starts; switching to
        // the browser and back then rebuilds the list for an existing but empty folder.
        assertTrue(folder.mkdirs());
        menu(activity, R.id.action_browser);
        menu(activity, R.id.action_videos);
        assertTrue(names(activity).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_fileview).getVisibility());
    }

    @Test
    public void comparatorPutsFoldersFirstThenNamesIgnoringCase() throws Exception {
        File b = video("b.mp4");
        File a = video("A.mp4");
        File dir = new File(folder, "z");
        assertTrue(dir.mkdir());
        List<File> files = new ArrayList<>(Arrays.asList(b, dir, a));
        Collections.sort(files, new FileComparator());
        // Folder z comes first although its name sorts last, and A comes before b.
        assertEquals(Arrays.asList(dir, a, b), files);
    }

    private File video(String name) throws Exception {
        // The result is ignored because the folder may already exist.
        folder.mkdirs();
        File file = new File(folder, name);
        // A name that already exists fails the test here, so each name is used only once per test.
        assertTrue(file.createNewFile());
        return file;
    }

    private static List<String> names(MainActivity activity) {
        ListView list = activity.findViewById(R.id.local_videos);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The cast means the adapter's items are file names, not File objects.
            names.add((String) list.getItemAtPosition(i));
        }
        return names;
    }

    /** Long-presses a row and picks an item of its menu: 0 delete, 1 rename. */
    private static AlertDialog edit(MainActivity activity, int position, int item) {
        ListView list = activity.findViewById(R.id.local_videos);
        // The listener is called directly with a null row view, so it must find the row by
        // position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Delete this video", "Rename"), Arrays.asList(shadowOf(menu).getItems()));
        shadowOf(menu).clickOnItem(item);
        // This is the dialog opened by the chosen item (the delete confirmation or the rename
        // box), not the menu itself.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
