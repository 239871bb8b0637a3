/*
 * Test helpers that run the app under Robolectric and take it through the same steps a person or a
 * page would. Work the app posts to the main thread runs only when idle drains the paused main
 * looper, so every action helper ends with idle. waitFor adds polling for work that the app's own
 * threads do. download chains the other helpers into one full catch, name and confirm sequence and
 * then reads the new task's id back from the database.
 */
package downloader.paige.com.idownloader.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import downloader.paige.com.idownloader.MainActivity;
import downloader.paige.com.idownloader.R;
import downloader.paige.com.idownloader.database.BaseDAO;
import downloader.paige.com.idownloader.database.DatabaseHelper;
import downloader.paige.com.idownloader.models.MyTouchWebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the app as its user and its host do: menu actions, page script, taps and dialogs. */
public class AppDriver {

    public static MainActivity start() {
        // setup takes the activity through create, start and resume, so the browser fragment is
        // committed and visible once idle runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void menu(MainActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /** Waits for what the app's own threads do, running the main thread's messages meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the final assert reports the
        // timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Types address into the address bar and presses Go. */
    public static void go(MainActivity activity, String address) {
        AutoCompleteTextView bar = activity.findViewById(R.id.address_bar);
        bar.setText(address);
        // Calls the editor listener with no KeyEvent, which MainActivity treats as a press, so the
        // typed address is loaded.
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    public static int iconResource(MainActivity activity) {
        ImageView icon = activity.findViewById(R.id.dl_image);
        // The resource the icon's drawable was created from, so tests can tell the two icon states
        // apart.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    public static MyTouchWebView webView(MainActivity activity) {
        return activity.findViewById(R.id.frag_webView);
    }

    /** The object that the browser registered for the page's catcher script. */
    public static ContentWebFragment.MyJavaScriptInterface pageScript(MainActivity activity) {
        // Null when no object is registered under that name.
        return (ContentWebFragment.MyJavaScriptInterface)
                shadowOf(webView(activity)).getJavascriptInterface("DmfaJavascriptCatcher");
    }

    /** Catches link, taps the download icon, types name and presses OK; returns the download id. */
    public static long download(MainActivity activity, String link, String name) throws InterruptedException {
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Counted first, because earlier downloads in the same test have already registered
        // receivers for this intent.
        int before = shadowOf(activity.getApplication()).getReceiversForIntent(complete).size();
        pageScript(activity).interceptPlay(link);
        idle();
        activity.findViewById(R.id.dl_image).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download thread registers its completion receiver last.
        waitFor(() -> shadowOf(activity.getApplication()).getReceiversForIntent(complete).size() > before);
        List<Map> tasks = BaseDAO.queryAllFileInfo(new DatabaseHelper(activity).getReadableDatabase());
        // The newest row is taken as this download; refer_id is kept as text and parsed back into
        // the download id.
        return Long.parseLong((String) tasks.get(tasks.size() - 1).get("refer_id"));
    }
}
